package app.game;

import app.ludo.ActionListener;
import app.ludo.BoardStyleManager;
import app.ludo.ConfirmDialog;
import app.profile.ActorSizes;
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
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

/**
 * Dialog for selecting the game mode.
 *
 * <p>This dialog presents a small selection UI allowing the player to
 * choose how to play: tournament, against the computer, or multiplayer. It
 * handles showing/hiding the mode-selection window and executing the
 * corresponding navigation actions on the main menu.</p>
 */
public class GameModeDialog {

    /** The root table containing dialog UI elements. */
    private Table panel;
    /** X coordinate where the panel should be centered when visible. */
    private float centerX;
    /** Y coordinate where the panel should be centered when visible. */
    private float centerY;
    /** Whether the dialog is currently shown. */
    private boolean shown;

    /**
     * Callback of the show animation; notifies the screen on COMPLETE.
     */
    private TweenCallback tweenListener = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> events) {
            if (type == TweenCallback.COMPLETE) {
                screen.onDialogShown();
            }
        }
    };

    /** Screen scaled width and height cached for layout. */
    private float screenWidth, screenHeight;

    /** Skin used for the window. */
    private Skin skin;

    /** Modal window used as the dialog container. */
    private Window window;

    /** Reference to the main menu screen. */
    private MainMenuScreen screen;

    /**
     * Creates a GameModeDialog for the provided menu screen.
     *
     * @param menu the MainMenuScreen instance this dialog belongs to
     */
    GameModeDialog(MainMenuScreen menu) {
        screen = menu;
        skin = menu.skin;
        screenWidth = menu.game.getScaledWidth();
        screenHeight = menu.game.getScaledHeight();

        window = new Window("", skin,  "windowDark");
        // The window is sized to the whole screen so it covers the menu behind the panel while the
        // dialog is up.
        window.setSize(ActorSizes.screenWidth(), ActorSizes.screenHeight());
        menu.stage.addActor(window);
        
        // buildLayout reads skin, screenWidth, screenHeight and window, so it has to run after
        // they are set.
        buildLayout();

        // The dialog starts hidden, which matches shown being false, so the first show() call is
        // not skipped by its guard.
        window.setVisible(false);

    }

    /**
     * Builds the UI layout: menu panel, close button and handlers.
     */
    private void buildLayout() {
        // Each tile is 8.5% of the UI height; for example, a height of 1280 gives about 109 units.
        float buttonHeight = screenHeight * 0.085f;
        panel = new Table();

        Actor tournamentTile = screen.createTextButton(screen.game.formatText("tournament"));
        Actor computerTile = screen.createTextButton(screen.game.formatText("withComputer"));
        Actor multiplayerTile = screen.createTextButton(screen.game.formatText("multiplayer"));
        Actor closeButton = screen.createCloseButton();
        Label tileTitle = new Label(screen.game.formatText("start"), screen.primaryLabelStyle);
        tileTitle.setColor(Color.CYAN);
        tileTitle.setAlignment(Align.top);
        Table tilesLayout = new Table();
        Table tableContainer = new Table();
        NinePatch padPatch = screen.atlas.createPatch("pad");
        tilesLayout.setBackground(new NinePatchDrawable(padPatch));
        // These defaults apply to every tile cell. The width is the UI width / 1.7, so a width of
        // 720 gives about 424.
        tilesLayout.defaults().width(screenWidth / 1.7f).height(buttonHeight).fillX().padBottom(screenHeight * 0.005f);
        tilesLayout.add(computerTile).height(buttonHeight).padTop(screenHeight / 40f);
        tilesLayout.row();
        tilesLayout.add(tournamentTile).height(buttonHeight);
        tilesLayout.row();
        tilesLayout.add(multiplayerTile).height(buttonHeight);
        panel.setBackground(screen.patchDrawables.getDialogMain());
        tableContainer.add(tilesLayout);
        panel.add(tableContainer).height(screenHeight * 0.45f).padBottom(screenHeight / 40f);
        // pack has to come before the title and close button are placed, because their positions
        // are computed from the packed panel size.
        panel.pack();
        float closeButtonSize = ActorSizes.toUnits(screenHeight);
        closeButton.setSize(closeButtonSize, closeButtonSize);
        closeButton.setPosition(panel.getWidth() - ActorSizes.scaledWidth(closeButton),  panel.getHeight() - ActorSizes.extendedHeight(closeButton));
        tileTitle.setPosition((panel.getWidth() / 2) - (tileTitle.getWidth() / 2), panel.getHeight() - ActorSizes.paddedHeight(tileTitle));
        // The title and close button are added as free actors rather than cells, so they keep the
        // absolute positions set above and leave the tile layout unchanged.
        panel.addActor(tileTitle);
        panel.addActor(closeButton);
        // This is the centred resting spot. show() ends here, and hide() keeps the same Y while
        // moving the panel out.
        centerX = screen.width * 0.5f - panel.getWidth() / 2f;
        centerY = screen.height / 2f - panel.getHeight() / 2f;
        panel.setPosition(screen.width / 2f - panel.getWidth(), screen.height - panel.getHeight());
        window.addActor(panel);

        tournamentTile.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The mode is set and settings are reloaded before the saved-game check, so
                // isActiveGame reads the state loaded after the mode change.
                screen.game.setState(33);
                screen.settings.loadActiveGame();
                hide();
                if(screen.settings.isActiveGame()) {
                    showResumeDialog();
                } else {
                    screen.game.setOverlayVisible(true, 2);
                }
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        computerTile.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                screen.game.setState(1);
                screen.settings.loadActiveGame();
                hide();
                // When a pending board style is applied, a fresh game starts and the resume prompt
                // is skipped, even if a saved game exists.
                if(BoardStyleManager.getInstance().applyPendingStyle()) {
                    screen.game.setOverlayVisible(true, 2);
                } else if(screen.settings.isActiveGame()) {
                    showResumeDialog();
                } else {
                    screen.game.setOverlayVisible(true, 2);
                }
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        closeButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Closing only notifies the game and hides the panel; no mode is set.
                screen.game.onMenuToggle(false);
                hide();
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        multiplayerTile.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // The multiplayer tile sets no mode and does not check for a saved game.
                hide();
                screen.settings.buildSettingsJson();
                screen.multiplayerDialog.showMenu();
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
        // Only the type that hide() passes to setCallbackTriggers() finishes the hide; any other type
        // leaves the window up.
        if(type == TweenCallback.END) {
            // The window goes to the back and is hidden only in this callback, so the slide-out
            // stays visible while it runs.
            window.toBack();
            panel.setVisible(false);
            window.setVisible(false);
        }
    }


    /**
     * Shows the resume prompt; both answers start the game.
     */
    private void showResumeDialog() {

        ConfirmDialog messageDialog = new ConfirmDialog(screen);
                            
        messageDialog.setBackgroundColor(Color.CYAN); // Set the background color for the dialog
        messageDialog.setTextColors(null, Color.YELLOW); // Set the text color for the message and info text
        messageDialog.setMessageStyle(screen.primaryLabelStyle); //Set The style for dialog message
        
        messageDialog.setCaption(screen.game.formatText("resumeTitle"));

        // Accepting clears the saved-game flag before starting; declining starts without touching
        // it. Both paths use the same setOverlayVisible arguments.
        messageDialog.show(screen.game.formatText("resumeInfo"),true, true, new ActionListener() {
                @Override
                public void onAccept() {
                    screen.settings.setActiveGame(false);
                    screen.game.setOverlayVisible(true, 2);
                }

                @Override
                public void onDecline() {
                    screen.game.setOverlayVisible(true, 2);
                }
            }
        );
    }


    /**
     * Hides the mode selection dialog with a tween animation.
     */
    public void hide() {
        // shown is cleared at once, not when the tween ends, so a second hide() call before then
        // starts no second slide-out.
        if(shown) {
            shown = false;
            // The target X is screen.width, just past the right edge, at the same centerY. END is
            // the type onHideComplete checks.
            Tween.to(panel, 1, 0.5f)
                .target(screen.width, centerY)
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
    public boolean isShown() {
        return shown;
    }


    /**
     * Shows the mode selection dialog with a timeline animation.
     */
    public void show() {
        if(!shown) {
            // The window is brought to the front and made visible before any tween, so the panel
            // can be seen for the whole slide-in.
            window.toFront();
            shown = true;
            panel.setVisible(true);
            window.setVisible(true);
            // The first target is x = -panel width, fully left of the screen; the second is the
            // centred spot. COMPLETE is the type tweenListener turns into onDialogShown.
            Timeline.createSequence()
                .push(
                    Tween.set(panel, 1).target(-panel.getWidth(), centerY))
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
