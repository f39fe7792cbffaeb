package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import app.profile.ActorSizes;
import aurelienribon.tweenengine.equations.Back;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

/**
 * Dialog that presents in-game menu options.
 *
 * This dialog displays a small set of action buttons (Change names, Restart,
 * Resign, Exit) and provides show/hide animations using tweens. It also
 * listens for tween completion events to perform final window actions.
 */
public class GameMenuDialog {

    /** The root table containing dialog UI elements. */
    private Table panel;
    /** X coordinate where the panel should be centered when visible. */
    private float centerX;
    /** Y coordinate where the panel should be centered when visible. */
    private float centerY;
    /** Whether the dialog is currently shown. */
    private boolean shown;

    /**
     * Callback of the show animation; it does nothing.
     */
    private TweenCallback tweenListener = new TweenCallback() {
        // Show completion triggers nothing here, unlike in GameModeDialog.
        @Override
        public void onEvent(int type, BaseTween<?> events) {
            
            
        }
    };

    /** Screen scaled width and height cached for layout. */
    private float screenWidth, screenHeight;

    /** Skin used for the window and the close button. */
    private Skin skin;

    /** Modal window used as the dialog container. */
    private Window window;

    /** Reference to the game screen. */
    private GameScreen screen;

    /**
     * Creates a GameMenuDialog for the provided game screen.
     * Builds the layout and sets up initial visibility.
     *
     * @param screen the GameScreen instance this dialog belongs to
     */
    GameMenuDialog(GameScreen screen) {
        this.screen = screen;
        skin = screen.skin;
        screenWidth = screen.game.getScaledWidth();
        screenHeight = screen.game.getScaledHeight();


        window = new Window("", skin,  "windowDark");
        // The window is sized to the whole screen so it covers the board while the menu is open.
        window.setSize(screen.screenWidth, screen.screenHeight);
        screen.stage.addActor(window);
        
        // buildLayout reads skin, screenWidth, screenHeight and window, so it has to run after
        // they are set.
        buildLayout();

        // The dialog starts hidden, which matches shown being false, so the first show() call is
        // not skipped.
        window.setVisible(false);

    }

    /**
     * Builds the UI layout: menu panel, close button and handlers.
     */
    private void buildLayout() {
        // Each tile is 8.5% of the UI height; for example, a height of 1280 gives about 109 units.
        float buttonHeight = screenHeight * 0.085f;
        panel = new Table();

        Actor restartTile = screen.buildPlainButton(screen.game.formatText("restart"));
        Actor changeNamesTile = screen.buildPlainButton(screen.game.formatText("changeNames"));
        Actor resignTile = screen.buildPlainButton(screen.game.formatText("resign"));
        Actor exitTile = screen.buildPlainButton(screen.game.formatText("exit"));
        Button closeButton = new Button(skin, "exit");
        Label tileTitle = new Label(screen.game.formatText("menu"), screen.mediumLabelStyle);
        tileTitle.setColor(Color.CYAN);
        tileTitle.setAlignment(Align.top);
        Table tilesLayout = new Table();
        Table tableContainer = new Table();
        NinePatch padPatch = screen.assets.getPatch("pad");
        tilesLayout.setBackground(new NinePatchDrawable(padPatch));
        // These defaults apply to every tile cell. The width is 53% of the UI width, so a width of
        // 720 gives about 382.
        tilesLayout.defaults().width(screenWidth * 0.53f).height(buttonHeight).fillX().padBottom(screenHeight * 0.005f);
        tilesLayout.add(changeNamesTile).height(buttonHeight).padTop(screenHeight / 40f);
        tilesLayout.row();
        tilesLayout.add(restartTile).height(buttonHeight);
        tilesLayout.row();
        tilesLayout.add(resignTile).height(buttonHeight);
        tilesLayout.row();
        tilesLayout.add(exitTile).height(buttonHeight);
        panel.setBackground(screen.patchDrawables.getPanel());
        tableContainer.add(tilesLayout);
        panel.add(tableContainer).height(screenHeight * 0.45f).padBottom(screenHeight / 40f);
        // pack has to come before the close button and title are placed, because their positions
        // use the packed panel size.
        panel.pack();
        float closeButtonSize = ActorSizes.toUnits(screenHeight);
        closeButton.setSize(closeButtonSize, closeButtonSize);
        closeButton.setPosition(panel.getWidth() - ActorSizes.scaledWidth(closeButton),  panel.getHeight() - ActorSizes.extendedHeight(closeButton));
        tileTitle.setPosition((panel.getWidth() / 2) - (tileTitle.getWidth() / 2), panel.getHeight() - ActorSizes.paddedHeight(tileTitle));
        // The title and close button are added as free actors rather than cells, so they keep the
        // positions set above and leave the tile layout unchanged.
        panel.addActor(tileTitle);
        panel.addActor(closeButton);
        // This is the centred resting spot. show() ends here, and hide() keeps the same Y.
        centerX = screen.screenWidth * 0.5f - panel.getWidth() / 2f;
        centerY = screen.screenHeight / 2f - panel.getHeight() / 2f;
        panel.setPosition(screen.screenWidth / 2f - panel.getWidth(), screen.screenHeight - panel.getHeight());
        window.addActor(panel);

        changeNamesTile.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Each tile hides the menu first and then calls its follow-up on the screen or
                // board controller.
                hide();
                screen.playerNamesDialog.show();
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        restartTile.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                // Restart, resign and exit are only asked for here; the screen's confirm methods
                // decide what follows.
                screen.confirmRestart();
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        resignTile.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                screen.confirmResign();
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        exitTile.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                screen.confirmQuit();
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        closeButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                return super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Callback invoked when the hide tween completes.
     *
     * @param type the tween type
     * @param events the callback events
     */
    private void onHideComplete(int type, BaseTween events) {
        // Only the type that hide() passes to setCallbackTriggers() finishes the hide.
        if(type == TweenCallback.END) {
            // The window is sent to the back and hidden only after the slide-out, so the motion
            // stays visible.
            window.toBack();
            panel.setVisible(false);
            window.setVisible(false);
        }
    }

    /**
     * Hides the dialog with a tween animation.
     */
    public void hide() {
        // shown is cleared at once, so a second hide() call before the tween ends starts no second
        // slide-out.
        if(shown) {
            shown = false;
            // The target X is screen.width, just past the right edge, at the same centerY. END is
            // the type onHideComplete checks.
            Tween.to(panel, 1, 0.5f)
                .target(screen.screenWidth, centerY)
                .ease(Back.INOUT)                    
                .setCallbackTriggers(TweenCallback.END)
                .setCallback((type, events) -> { onHideComplete(type, events); })
                .start(screen.tweenManager);
    
        }
    }

    /**
     * Returns true if the dialog is currently visible.
     *
     * @return true if visible
     */
    public boolean isShowing() {
        return shown;
    }

    /**
     * Shows the dialog with a timeline animation.
     */
    public void show() {
        if(!shown) {
            // The window is brought to the front and made visible before the tween, so the
            // slide-in can be seen.
            window.toFront();
            shown = true;
            panel.setVisible(true);
            window.setVisible(true);
            // The first target is x = -panel width, fully off the left edge; the second is the
            // centred spot. COMPLETE goes to the empty tweenListener.
            Timeline.createSequence()
                .push(Tween.set(panel, 1).target(-panel.getWidth(), centerY))
                .pushPause(0.2f)
                .push(Tween.to(panel, 1, 0.5f)
                    .target(centerX, centerY)
                )
                .setCallbackTriggers(TweenCallback.COMPLETE)
                .setCallback(tweenListener)
                .start(screen.tweenManager);
        }
    }       

}
