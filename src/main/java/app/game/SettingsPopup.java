/*
 * Builds and animates the options popup of the main menu: a full-screen window holding a centred
 * panel with four text buttons, a title and a close button. The constructor creates the window on
 * the menu's stage, builds the panel through buildPanel and leaves everything hidden. show and
 * hide check the open flag and slide the panel with tweens run by the menu's tween manager, and
 * the END callback of the hide tween hides the window. Each text button hides this popup and then
 * shows another dialog held by the menu, while the close button only hides it.
 */
package app.game;

import app.profile.ActorSizes;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import aurelienribon.tweenengine.equations.Back;

class SettingsPopup {
    private Window window;
    private Skin skin;
    private MainMenuScreen menu;
    /**
     * Scaled screen size from the game, used for button and panel sizes; centring uses menu.width
     * and menu.height instead.
     */
    private float width, height;
    private Table panel;
    /**
     * Set at the start of show and cleared at the start of hide, so a second call to either does
     * nothing while the flag already matches.
     */
    private boolean open;
    /**
     * Centred resting position of the panel, computed once after packing; panelX is the end point
     * of the show tween and panelY is the fixed second target value of every tween.
     */
    private float panelX, panelY;
    /**
     * One callback object shared by every show timeline instead of a new one per call.
     */
    private TweenCallback tweenListener = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> event) {
            // COMPLETE is the trigger mask set in show(), so the dialog sound plays only for that
            // event of the opening timeline.
            if (type == TweenCallback.COMPLETE) {
                menu.playDialogSound();
            }
        }
    };

    public SettingsPopup(MainMenuScreen screen) {
        menu = screen;
        skin = screen.skin;
        width = screen.game.getScaledWidth();
        height = screen.game.getScaledHeight();
        window = new Window("", skin, "windowDark");
        // The window covers the whole menu stage, so it lies over the menu while open.
        window.setSize(screen.width, screen.height);
        screen.stage.addActor(window);
        buildPanel();
        // Hidden until show; the panel's own visibility is set in show and in the hide callback.
        window.setVisible(false);
    }

    private void buildPanel() {
        // height of the button area as a fraction of the screen height
        final float MAX_HEIGHT_FILL = 0.5F;
        Actor settings, rules, config, close, changePlayerNames;
        panel = new Table();
        // Example: a scaled height of 1000 gives buttons 85 tall and a 500 tall cell for the
        // button block.
        final float BUTTON_HEIGHT = height * 0.085F;
        settings = menu.createTextButton(menu.game.formatText("settings"));
        rules = menu.createTextButton(menu.game.formatText("rules"));
        config = menu.createTextButton(menu.game.formatText("config"));
        changePlayerNames = menu.createTextButton(menu.game.formatText("changeNames"));
        close = menu.createCloseButton();
        Label title = new Label(menu.game.formatText("options"), menu.primaryLabelStyle);
        title.setColor(Color.CYAN);
        title.setAlignment(Align.top);
        Table buttonTable = new Table();
        Table table = new Table();
        NinePatch patch = menu.atlas.createPatch("pad");
        buttonTable.setBackground(new NinePatchDrawable(patch));
        // These defaults give every cell a width and height, but each add below overrides the
        // height with BUTTON_HEIGHT, so only the width, fill and bottom padding take effect.
        buttonTable.defaults().width(width / 1.8F).height(width / 6).
            fillX().padBottom(0.0017F * height);
        buttonTable.add(settings).height(BUTTON_HEIGHT);
        buttonTable.row();
        buttonTable.add(rules).height(BUTTON_HEIGHT);
        buttonTable.row();
        buttonTable.add(config).height(BUTTON_HEIGHT);
        buttonTable.row();
        buttonTable.add(changePlayerNames).height(BUTTON_HEIGHT);
        panel.setBackground(menu.patchDrawables.getDialogMini());
        table.add(buttonTable);
        panel.add(table).height(height * MAX_HEIGHT_FILL);
        // pack must run before the close button and title are placed, because both positions are
        // computed from the panel's packed width and height.
        panel.pack();
        float size = ActorSizes.toUnits(height);
        close.setSize(size, size);
        // Puts the close button in the top right corner, inset by the sizes ActorSizes derives
        // from it.
        close.setPosition(panel.getWidth() - ActorSizes.scaledWidth(close),
            panel.getHeight() - ActorSizes.extendedHeight(close));
        title.setPosition(panel.getWidth() / 2 - title.getWidth() / 2, panel.getHeight()
            - ActorSizes.paddedHeight(title));
        // Title and close are plain children, not table cells, so they keep these manual positions
        // and do not change the packed layout.
        panel.addActor(title);
        panel.addActor(close);
        // Centres the panel on the menu; a menu 720 wide and a panel 400 wide give panelX 160.
        panelX = menu.width * 0.5F - panel.getWidth() / 2;
        panelY = menu.height / 2.0F - panel.getHeight() / 2;
        panel.setPosition(panelX, panelY);
        window.addActor(panel);
        // Every listener acts on touchDown, so the switch happens on press; hide runs first, so
        // this popup starts sliding out as the next dialog opens.
        settings.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                menu.settingsWindow.show();
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        rules.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                menu.rulesDialog.show();
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        close.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        config.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                menu.settingsDialog.show();
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        changePlayerNames.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                menu.playerNamesDialog.show();
                return super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    /**
     * END matches the trigger set in hide(); the window is hidden only at that point, so the panel
     * stays drawn while it leaves.
     */
    private void onHideComplete(int channel, BaseTween e) {
        if (channel == TweenCallback.END) {
            window.toBack();
            panel.setVisible(false);
            window.setVisible(false);
        }
    }

    public void hide() {
        if (open) {
            open = false;
            // open is cleared before the tween starts, so a repeated hide while the panel leaves
            // starts no second tween; the panel moves toward (menu.width, panelY) over 0.5 seconds
            // with Back.INOUT easing.
            Tween.to(panel, 1, 0.5F)
                .target(menu.width, panelY)
                    .ease(Back.INOUT)
                        .setCallbackTriggers(TweenCallback.END)
                            .setCallback((channel, event) -> onHideComplete(channel, event))
                                .start(menu.tweenManager);
        }
    }

    public void show() {
        if (!open) {
            // The window is brought to the front and made visible before the timeline starts, so
            // the panel is drawn for the whole slide.
            window.toFront();
            open = true;
            panel.setVisible(true);
            window.setVisible(true);
            // The set tween jumps the panel to (-panel width, panelY) at once, then after a 0.2
            // second pause it moves to (panelX, panelY) in 0.5 seconds, and the callback fires on
            // COMPLETE.
            Timeline.createSequence()
                    .push(Tween.set(panel, 1)
                        .target(-panel.getWidth(), panelY))
                    .pushPause(0.2F)
                    .push(Tween.to(panel, 1, 0.5F).target(panelX, panelY))
                    .setCallbackTriggers(TweenCallback.COMPLETE)
                    .setCallback(tweenListener)
                    .start(menu.tweenManager);
        }
    }
}
