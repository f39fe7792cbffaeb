/*
 * Shows a small music picker: three check boxes (off, flute, drum) on a panel over a dark
 * full-screen window, reporting the chosen index 0, 1 or 2 to the game screen. build must run once
 * before show or hide, because both tween the window it creates. The window is built at scale (0,
 * 0), and only show's tween to (1, 1) brings it up. hide tweens it back to (0, 0) but leaves it on
 * the stage and visible. The saved settings.musicId picks the box that starts checked.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import aurelienribon.tweenengine.Tween;

public class MusicDialog {
    private GameScreen screen;
    private Window window;

    public MusicDialog(GameScreen screen) {
        this.screen = screen;
    }

    /**
     * Only shrinks the window over 0.5 s. Visibility and draw order are left as they are.
     */
    private void hide() {
        Tween.to(window, 3, 0.5F).target(0.0F, 0.0F).start(this.screen.tweenManager);
    }

    public void build() {
        // Usable height is used only for padding. pad is a fiftieth of it, so 1000 gives 20.
        float topEdge = this.screen.game.gameService.getUsableHeight();
        float checkBoxSize = this.screen.game.getScaledWidth() * 0.12F;
        CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle(this.screen.skin.get("musicCheck", CheckBox.CheckBoxStyle.class));
        // The same size is set on the on and off images, so a box keeps its size when toggled. The
        // side is 12% of the scaled width, e.g. 60 for 500.
        checkBoxStyle.checkboxOn.setMinWidth(checkBoxSize);
        checkBoxStyle.checkboxOn.setMinHeight(checkBoxSize);
        checkBoxStyle.checkboxOff.setMinWidth(checkBoxSize);
        checkBoxStyle.checkboxOff.setMinHeight(checkBoxSize);
        float pad = topEdge / 50.0F;
        float exitButtonSize = this.screen.game.getScaledWidth() / 13.0F;
        Actor exitButton = new Button(this.screen.skin, "exit");
        exitButton.setSize(exitButtonSize, exitButtonSize);
        this.window = new Window("", this.screen.skin, "windowDark");
        this.window.setSize(this.screen.screenWidth, this.screen.screenHeight);
        // Only one music option can be checked at a time.
        ButtonGroup group = new ButtonGroup();
        CheckBox offBox = new CheckBox("", checkBoxStyle);
        CheckBox fluteBox = new CheckBox("", checkBoxStyle);
        CheckBox drumBox = new CheckBox("", checkBoxStyle);
        group.add(offBox);
        group.add(fluteBox);
        group.add(drumBox);
        group.setMaxCheckCount(1);
        Label titleLabel = new Label("Music", this.screen.smallLabelStyle);
        titleLabel.setAlignment(Align.center);
        titleLabel.setColor(Color.YELLOW);
        Label offLabel = new Label("Off", this.screen.smallLabelStyle);
        Label fluteLabel = new Label("Flute", this.screen.smallLabelStyle);
        Label drumLabel = new Label("Drum", this.screen.smallLabelStyle);
        offLabel.setAlignment(Align.left);
        fluteLabel.setAlignment(Align.left);
        drumLabel.setAlignment(Align.left);
        Table table = new Table();
        NinePatch panelPatch = this.screen.assets.getPatch("dialog_mini");
        // The panel patch scales with the screen: a scaled width of 500 gives scale 1.0, and 1000
        // gives 2.0.
        float scale = this.screen.game.getScaledWidth() * 0.002F;
        panelPatch.scale(scale, scale);
        panelPatch.setColor(Color.CYAN);
        table.setBackground(new NinePatchDrawable(panelPatch));
        table.add(offBox).padLeft(pad);
        table.left().add(offLabel).align(Align.left).padRight(pad);
        table.row();
        table.add(fluteBox).padLeft(pad);
        table.left().add(fluteLabel).align(Align.left).padRight(pad);
        table.row();
        table.add(drumBox).padLeft(pad);
        table.left().add(drumLabel).align(Align.left).padRight(pad);
        table.pack();
        // After pack the width stays as measured, but the height is fixed at 38% of the scaled
        // height, and the table is then centred on the screen.
        table.setSize(table.getWidth(), this.screen.game.getScaledHeight() * 0.38F);
        table.setPosition(this.screen.screenWidth / 2.0F - table.getWidth() / 2.0F, this.screen.screenHeight / 2.0F - table.getHeight() / 2.0F);
        // The exit button is a child of the window, not of the table, so it is placed from the
        // table's top-right corner, inset by exitButtonSize / 1.1 on each axis.
        exitButton.setPosition(table.getRight() - (exitButtonSize / 1.1F), table.getTop() - (exitButtonSize / 1.1F));
        titleLabel.setSize(table.getWidth() / 1.1F, titleLabel.getHeight());
        titleLabel.setPosition((table.getWidth() / 2.0F) - (titleLabel.getWidth() / 2.0F), table.getHeight() - titleLabel.getHeight());
        table.addActor(titleLabel);
        this.window.addActor(table);
        this.window.addActor(exitButton);
        // The origin is the window's centre and transform is on, so the show and hide tweens grow
        // and shrink it about the middle.
        this.window.setOrigin(this.window.getWidth() / 2.0F, this.window.getHeight() / 2.0F);
        this.window.setTransform(true);
        this.window.setPosition((this.screen.screenWidth / 2.0F) - (this.window.getWidth() / 2.0F), (this.screen.screenHeight / 2.0F) - (this.window.getHeight() / 2.0F));
        this.screen.stage.addActor(this.window);
        this.window.setScale(0.0F, 0.0F);
        // The saved choice is applied before any listener is attached, so restoring it doesn't
        // call setMusicChoice.
        switch (this.screen.settings.musicId) {
            case 0:
                offBox.setChecked(true);
                break;
            case 1:
                fluteBox.setChecked(true);
                break;
            case 2:
                drumBox.setChecked(true);
                break;
        }
        // A ChangeListener fires on both check and uncheck. The isChecked guard lets only the
        // newly checked box report its index.
        offBox.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                if (offBox.isChecked()) {
                    MusicDialog.this.screen.setMusicChoice(0);
                }
            }
        });
        fluteBox.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                if (fluteBox.isChecked()) {
                    MusicDialog.this.screen.setMusicChoice(1);
                }
            }
        });
        drumBox.addListener(new ChangeListener() {
            public void changed(ChangeEvent event, Actor actor) {
                if (drumBox.isChecked()) {
                    MusicDialog.this.screen.setMusicChoice(2);
                }
            }
        });
        // clicked fires on release over the button, unlike the press-based listeners elsewhere.
        exitButton.addListener(new ClickListener() {
            public void clicked(InputEvent event, float x, float y) {
                MusicDialog.this.hide();
            }
        });
    }

    /**
     * Has no shown flag, so each call brings the window to the front and restarts the grow tween
     * to (1, 1) over 0.5 s.
     */
    public void show() {
        this.window.toFront();
        Tween.to(this.window, 3, 0.5F).target(1.0F, 1.0F).start(this.screen.tweenManager);
    }
}
