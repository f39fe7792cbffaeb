/*
 * Edits four names, one human and three robots, in a dark full-screen window, and stores them in
 * GameSettings. Each constructor copies shared objects from a game screen or the main menu and
 * builds the whole UI once. show opens the window, hide closes it, and shown guards both. The exit
 * and Ok buttons both hide the window, copy each field whose text isn't symbols-only into
 * settings, save the names and run onDone. Ok also updates the notes on the screen's player actors
 * when a game screen is present. In a network game, show disables the three robot fields.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import app.profile.Action;
import app.profile.GameAssets;
import app.profile.GameSettings;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.equations.Quad;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

public class PlayerNamesDialog {
    /**
     * May be null; both buttons check it before calling.
     */
    private Action onDone;
    private MainGame game;
    private GameSettings settings;
    private GameAssets assets;
    private TweenManager tweenManager;
    private Label.LabelStyle labelStyle;
    private GameScreen screen;
    private float width;
    private float height;
    /**
     * These defaults are overwritten from settings in build before any field shows them.
     */
    private String robot1Name = "Player1";
    private String robot2Name = "Player2";
    private String robot3Name = "Player3";
    private boolean shown;
    private Stage stage;
    private Skin skin;
    private Window window;
    /**
     * Only the robot fields are kept as fields so show can disable them. The human field stays
     * local to build and is captured by the listeners.
     */
    private TextField robot1Field;
    private TextField robot2Field;
    private TextField robot3Field;
    // Hides the window once the closing tween reports its end event.
    private TweenCallback hideListener = new TweenCallback() {
        @Override
        public void onEvent(int step, BaseTween<?> event) {
            // Only END hides the window; every other step is ignored.
            if (step == TweenCallback.END) {
                PlayerNamesDialog.this.window.toBack();
                PlayerNamesDialog.this.window.setVisible(false);
            }
        }
    };

    /**
     * Game-screen variant: screen is kept, so Ok can also update the on-screen player notes.
     */
    public PlayerNamesDialog(GameScreen screen, Action onDone) {
        this.screen = screen;
        this.onDone = onDone;
        this.game = screen.game;
        this.settings = screen.settings;
        assets = screen.assets;
        skin = screen.skin;
        labelStyle = screen.mediumLabelStyle;
        width = game.getScaledWidth();
        height = game.getScaledHeight();
        stage = screen.stage;
        tweenManager = screen.tweenManager;
        // This runs before build because build reads settings.robot1Name into the field.
        screen.settings.applyDefaultRobot1Name();
        build();
    }

    /**
     * Leaves screen null, so hasScreen is false and Ok updates only the settings.
     */
    public PlayerNamesDialog(MainMenuScreen menu, Action onDone) {
        this.onDone = onDone;
        game = menu.game;
        settings = menu.settings;
        assets = menu.assets;
        skin = menu.skin;
        labelStyle = menu.primaryLabelStyle;
        width = game.getScaledWidth();
        height = game.getScaledHeight();
        stage = menu.stage;
        tweenManager = menu.tweenManager;
        build();
    }

    /**
     * Each field gets its own copy of the skin's text field style, with a purple "dropBack"
     * background and a 3-wide white cursor. Input is limited to 8 characters that the medium font
     * has glyphs for. "Enter name" shows as the hint while the field is empty.
     */
    private TextField createNameField() {
        Drawable cursor = new TextureRegionDrawable(assets.getRegion("splashWhite"));
        TextField.TextFieldStyle style = new TextField.TextFieldStyle(assets.skin.get(TextField.TextFieldStyle.class));
        style.font = game.mediumFont;
        NinePatch patch = assets.getPatch("dropBack");
        patch.setColor(Color.PURPLE);
        style.background = new NinePatchDrawable(patch);
        style.cursor = cursor;
        cursor.setMinWidth(3.0F);
        style.disabledFontColor = Color.GRAY;

        TextField field = new TextField("", style);
        field.setMessageText("Enter name");
        field.setMaxLength(8);
        field.setOnlyFontChars(true);
        field.setAlignment(Align.center);
        return field;
    }

    /**
     * Puts the label and the field side by side on a cyan pad. The field is 30% of the scaled
     * width wide and 6% of the scaled height tall.
     */
    private Table createRow(TextField field, String label) {
        float labelWidth = width * 0.3F;
        float labelHeight = height * 0.06F;
        Label labelActor = new Label(label, labelStyle);
        Table row = new Table();
        NinePatch background = assets.getPatch("pad");
        background.setColor(Color.CYAN);
        row.setBackground(new NinePatchDrawable(background));
        row.add(labelActor).expandX();
        row.add(field).width(labelWidth).height(labelHeight).expandX();
        row.pack();
        return row;
    }

    private void build() {
        // Horizontal centring uses the back-buffer width, while element sizes come from the scaled
        // width and height.
        float viewportWidth = Gdx.graphics.getBackBufferWidth();
        float rowHeight = height * 0.1F;
        float panelWidth = width * 0.6F;
        float iconSize = width * 0.14F;

        window = new Window("", assets.skin, "windowDark");
        window.setSize(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());

        Table formTable = new Table();
        // Every form cell gets padding of width / 80, e.g. 10 for a scaled width of 800.
        formTable.defaults().pad(width / 80.0F);
        Table contentTable = new Table();

        Button separator = new Button(assets.skin, "line");
        Actor okButton = new Button(skin, "ok");
        NinePatch background = assets.getPatch("dialog_mini");
        float bgScale = width * 0.002F;
        background.scale(bgScale, bgScale);
        background.setColor(Color.CYAN);
        contentTable.setBackground(new NinePatchDrawable(background));

        TextField humanField = createNameField();
        robot1Field = createNameField();
        robot2Field = createNameField();
        robot3Field = createNameField();

        Label title = new Label(game.formatText("names"), labelStyle);
        title.setAlignment(Align.center);
        title.setColor(Color.YELLOW);

        contentTable.add(separator).fillX().expandX();
        contentTable.row();

        // The four rows are each 60% of the scaled width wide and 10% of the scaled height tall,
        // and the Ok button is a square 14% of the width.
        formTable.top().add(createRow(humanField, "Human")).width(panelWidth).height(rowHeight).align(Align.center);
        formTable.row();
        formTable.top().add(createRow(robot1Field, game.formatText("player") + "1")).width(panelWidth).height(rowHeight).align(Align.center);
        formTable.row();
        formTable.add(createRow(robot2Field, game.formatText("player") + "2")).width(panelWidth).height(rowHeight).align(Align.center);
        formTable.row();
        formTable.add(createRow(robot3Field, game.formatText("player") + "3")).width(panelWidth).height(rowHeight).align(Align.center);
        formTable.row();
        formTable.add(okButton).width(iconSize).height(iconSize);

        contentTable.add(formTable).width(width * 0.65F).expandY().fillY();
        contentTable.pack();
        // The table's top sits 5 units below game.getLayoutOffset(). For example, an offset of 900
        // and a height of 600 give y = 295, so the top is at 895.
        contentTable.setPosition(viewportWidth / 2.0F - contentTable.getWidth() / 2.0F,
                game.getLayoutOffset() - (contentTable.getHeight() + 5.0F));

        title.setSize(width * 0.6F, title.getHeight());
        // Title coordinates are the content table's own, since the title is added as its child;
        // the title's top is 4 units below the table's top.
        title.setPosition(contentTable.getWidth() / 2.0F - title.getWidth() / 2.0F,
                contentTable.getHeight() - (title.getHeight() + 4.0F));
        contentTable.addActor(title);
        window.addActor(contentTable);

        Actor exitButton = new Button(assets.skin, "exit");
        float exitSize = width / 12.0F;
        exitButton.setSize(exitSize, exitSize);
        // The exit button is a child of the window, so it is placed at the content table's
        // top-right in window coordinates, fully inside that corner.
        exitButton.setPosition(contentTable.getRight() - exitSize, contentTable.getTop() - exitSize);
        window.addActor(exitButton);

        stage.addActor(window);
        // With the origin at the centre, the scale (0, 1) collapses the window to a vertical line.
        // show opens it to (1, 1), and hide closes it back to (0, 1), so it unfolds sideways.
        window.setOrigin(window.getWidth() / 2.0F, window.getHeight() / 2.0F);
        window.setScale(0.0F, 1.0F);

        // The fields are filled once here. Reopening shows whatever the fields last held, not
        // later settings changes.
        robot1Name = settings.robot1Name;
        robot2Name = settings.robot2Name;
        robot3Name = settings.robot3Name;

        humanField.setText(settings.playerName);
        robot1Field.setText(robot1Name);
        robot2Field.setText(robot2Name);
        robot3Field.setText(robot3Name);

        // Exit saves the names just as Ok does, but never touches the screen's player notes.
        // Returning false leaves the press unclaimed by this listener, so all the work happens on
        // press.
        exitButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                PlayerNamesDialog.this.hide();
                // Text that is only symbols is skipped, so that setting keeps its previous value.
                if (!PlayerNamesDialog.this.game.isSymbolsOnly(humanField.getText())) {
                    PlayerNamesDialog.this.settings.playerName = humanField.getText();
                }

                if (!PlayerNamesDialog.this.game.isSymbolsOnly(PlayerNamesDialog.this.robot1Field.getText())) {
                    PlayerNamesDialog.this.robot1Name = PlayerNamesDialog.this.robot1Field.getText();
                    PlayerNamesDialog.this.settings.robot1Name = PlayerNamesDialog.this.robot1Field.getText();
                }

                if (!PlayerNamesDialog.this.game.isSymbolsOnly(PlayerNamesDialog.this.robot2Field.getText())) {
                    PlayerNamesDialog.this.robot2Name = PlayerNamesDialog.this.robot2Field.getText();
                    PlayerNamesDialog.this.settings.robot2Name = PlayerNamesDialog.this.robot2Field.getText();
                }

                if (!PlayerNamesDialog.this.game.isSymbolsOnly(PlayerNamesDialog.this.robot3Field.getText())) {
                    PlayerNamesDialog.this.robot3Name = PlayerNamesDialog.this.robot3Field.getText();
                    PlayerNamesDialog.this.settings.robot3Name = PlayerNamesDialog.this.robot3Field.getText();
                }

                // Names are saved, and onDone runs, even when no field passed the check.
                PlayerNamesDialog.this.settings.saveNames();
                if (PlayerNamesDialog.this.onDone != null) {
                    PlayerNamesDialog.this.onDone.call();
                }

                return false;
            }
        });

        okButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                PlayerNamesDialog.this.hide();
                if (!PlayerNamesDialog.this.game.isSymbolsOnly(humanField.getText())) {
                    PlayerNamesDialog.this.settings.playerName = humanField.getText();
                    // Notes are updated only with a game screen and an existing player actor,
                    // because the menu constructor leaves screen null and the players may not
                    // exist yet.
                    if (PlayerNamesDialog.this.hasScreen() && PlayerNamesDialog.this.screen.human != null) {
                        PlayerNamesDialog.this.screen.human.setNote(PlayerNamesDialog.this.settings.playerName);
                    }
                }

                if (!PlayerNamesDialog.this.game.isSymbolsOnly(PlayerNamesDialog.this.robot1Field.getText())) {
                    PlayerNamesDialog.this.robot1Name = PlayerNamesDialog.this.robot1Field.getText();
                    PlayerNamesDialog.this.settings.robot1Name = PlayerNamesDialog.this.robot1Field.getText();
                    if (PlayerNamesDialog.this.hasScreen() && PlayerNamesDialog.this.screen.robot1 != null) {
                        PlayerNamesDialog.this.screen.robot1.setNote(PlayerNamesDialog.this.settings.robot1Name);
                    }
                }

                if (!PlayerNamesDialog.this.game.isSymbolsOnly(PlayerNamesDialog.this.robot2Field.getText())) {
                    PlayerNamesDialog.this.robot2Name = PlayerNamesDialog.this.robot2Field.getText();
                    PlayerNamesDialog.this.settings.robot2Name = PlayerNamesDialog.this.robot2Field.getText();
                    if (PlayerNamesDialog.this.hasScreen() && PlayerNamesDialog.this.screen.robot2 != null) {
                        PlayerNamesDialog.this.screen.robot2.setNote(PlayerNamesDialog.this.settings.robot2Name);
                    }
                }

                if (!PlayerNamesDialog.this.game.isSymbolsOnly(PlayerNamesDialog.this.robot3Field.getText())) {
                    PlayerNamesDialog.this.robot3Name = PlayerNamesDialog.this.robot3Field.getText();
                    PlayerNamesDialog.this.settings.robot3Name = PlayerNamesDialog.this.robot3Field.getText();
                    if (PlayerNamesDialog.this.hasScreen() && PlayerNamesDialog.this.screen.robot3 != null) {
                        PlayerNamesDialog.this.screen.robot3.setNote(PlayerNamesDialog.this.settings.robot3Name);
                    }
                }

                PlayerNamesDialog.this.settings.saveNames();
                if (PlayerNamesDialog.this.onDone != null) {
                    PlayerNamesDialog.this.onDone.call();
                }

                return false;
            }
        });

        window.setVisible(false);
    }

    /**
     * Hides the on-screen keyboard and clears focus before closing, so typing stops. It then folds
     * the window over 0.3 s, and hideListener hides it and sends it to the back when the fold
     * ends.
     */
    void hide() {
        if (shown) {
            Gdx.input.setOnscreenKeyboardVisible(false);
            stage.unfocusAll();
            shown = false;
            Tween.to(window, 3, 0.3F)
                    .target(0.0F, 1.0F)
                    .ease(Quad.IN)
                    .setCallbackTriggers(TweenCallback.END)
                    .setCallback(hideListener)
                    .start(tweenManager);
        }
    }

    public boolean hasScreen() {
        return screen != null;
    }

    public boolean isShowing() {
        return shown;
    }

    /**
     * Robot fields disabled here are never re-enabled in this class. The callback trigger is
     * COMPLETE, and hideListener acts only on END, so this callback never hides the window.
     */
    public void show() {
        if (!shown) {
            shown = true;
            if (game.isNetworkGame()) {
                robot1Field.setDisabled(true);
                robot2Field.setDisabled(true);
                robot3Field.setDisabled(true);
            }
            window.setVisible(true);
            window.toFront();
            Tween.to(window, 3, 0.5F)
                    .target(1.0F, 1.0F)
                    .ease(Quad.IN)
                    .setCallbackTriggers(TweenCallback.COMPLETE)
                    .setCallback(hideListener)
                    .start(tweenManager);
        }
    }
}
