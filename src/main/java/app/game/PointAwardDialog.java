package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

/**
 * Dialog that announces a win and the points awarded.
 *
 * <p>This dialog shows a small message with a thumb icon and a button
 * to continue. It animates its visibility with scale and fade tweens.</p>
 */
public class PointAwardDialog {
    /** Reference to the GameScreen owning this dialog. */
    private GameScreen screen;
    /** Tween manager used to schedule dialog animations. */
    private TweenManager tweenManager;
    /** Reusable StringBuilder for composing messages. */
    private com.badlogic.gdx.utils.StringBuilder messageBuilder;
    /** Root window used as modal dialog container. */
    private Window window;
    /** Label that displays the award message text. */
    private Label messageLabel;
    /** Whether the dialog is currently shown. */
    private boolean shown;
    /**
     * Callback of the show and hide animations.
     */
    private TweenCallback tweenListener = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> events) {
            
            switch (type) {
                // END comes from hide(), so the window is hidden and the winner's result shows
                // only after the close animation.
                case TweenCallback.END:
                    window.setVisible(false);
                    screen.showWinnerResult();
                    break;
                // COMPLETE comes from show(), so the net-fail window is closed once the award has
                // finished appearing.
                case TweenCallback.COMPLETE:
                    screen.closeNetFailWindow();
                    break;
            }
        }
    };

    /**
     * Creates a PointAwardDialog attached to the provided GameScreen.
     *
     * @param screen the GameScreen instance owning this dialog
     */
    PointAwardDialog(GameScreen screen) {
        this.screen = screen;
        tweenManager = screen.tweenManager;
        messageBuilder = new com.badlogic.gdx.utils.StringBuilder();
        float uiWidth = screen.game.getScaledWidth();
        float uiHeight = screen.game.getScaledHeight();
        float smallPad = uiWidth * 0.02f;
        
        window = new Window("", screen.assets.skin,  "windowDark");
        // The window covers the whole screen so the award sits over the board.
        window.setSize(screen.screenWidth, screen.screenHeight);
        screen.stage.addActor(window);
        Actor okButton = screen.buildOkButton();
        // The icon is a third of the UI width; for example, a width of 720 gives 240.
        float iconSize = uiWidth/3;
        float okButtonSize = uiWidth * 0.16F;
        final Table panel = new Table();
        NinePatch panelPatch = screen.assets.getPatch("dialog_mini");
        // The patch scale is 0.25% of the UI width; for example, a width of 720 scales the patch
        // by 1.8 on both axes.
        float patchScale = screen.game.getScaledWidth() * 0.0025f;
        panelPatch.scale(patchScale, patchScale);
        panelPatch.setColor(Color.GREEN);
        panel.setTouchable(Touchable.enabled);
        panel.setBackground(new NinePatchDrawable(panelPatch));
        Label title = new Label(screen.game.formatText("performWonder"), screen.mediumLabelStyle);
        title.setColor(Color.GREEN);
        title.setAlignment(Align.center);
        title.setWrap(true);
        Label headerLabel = new Label(screen.game.formatText("best"), screen.smallLabelStyle);
        headerLabel.setAlignment(Align.center);
        headerLabel.setColor(Color.YELLOW);
        Image messageImage = new Image(screen.assets.getRegion("tumbUp"));
        // This is the initial text only; updateMessage replaces it.
        messageLabel = new Label("Jordan beats computer hands down. Two points awarded to Jordan.", screen.mediumLabelStyle);
        messageLabel.setWrap(true);
        messageLabel.setAlignment(Align.left, Align.center);
        Table messageTable = new Table();
        NinePatch padPatch = screen.assets.getPatch("pad");
        padPatch.setColor(Color.CYAN);
        messageTable.setBackground(new NinePatchDrawable(padPatch));
        messageTable.add(messageImage).width(iconSize).height(iconSize);
        messageTable.row();
        messageTable.add(messageLabel).width(uiWidth * 0.64f).align(Align.center);
        panel.add(title).width(uiWidth * 0.64f).fillX();
        panel.row();
        panel.add(messageTable).fillY().expandY().padTop(smallPad).padBottom(smallPad);
        panel.row();
        panel.add(okButton).width(okButtonSize).height(okButtonSize).pad(uiWidth/50f);
        // pack gives the natural width, and then the height is forced to 70% of the UI height; the
        // centring below uses that final size.
        panel.pack();
        panel.setSize(panel.getWidth(), uiHeight * 0.7f);
        panel.setPosition(screen.screenWidth / 2f - panel.getWidth() / 2f, screen.screenHeight / 2f - panel.getHeight() / 2f);
        window.addActor(panel);
        headerLabel.setSize(uiWidth * 0.6f, headerLabel.getHeight());
        headerLabel.setPosition(panel.getWidth() / 2f - headerLabel.getWidth() / 2f, panel.getHeight() - headerLabel.getHeight());
        // The header is placed after the height is fixed, so it sits at the top edge of the final
        // dialog.
        panel.addActor(headerLabel);
        // scene2d applies a group's scale to drawing only when transform is on. A centred origin
        // makes the horizontal scale grow from the middle.
        window.setTransform(true);
        window.setOrigin(window.getWidth() / 2f, window.getHeight() / 2f);
        // The window starts at x scale 0 and alpha 0. show() passes (1, 1) and 1 to its tweens;
        // hide() passes (0, 1) and 0, which brings back this state.
        window.setScale(0f, 1f);
        Color color = window.getColor();
        window.setColor(color.r, color.g, color.b, 0f);
        window.setVisible(false);

        
        okButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                // Returning true claims the touch for this listener.
                return true;
            }
        });
    }

    /**
     * Hides the dialog with animation.
     */
    public void hide() {
        if (shown) {
            shown = false;
            // The window goes to the back right away, while show() brings it to the front before
            // animating.
            window.toBack();
            Timeline animation = Timeline.createSequence();
            Tween scaleTween = Tween.to(window, 3, 0.3f)
                .target(0f, 1f)
                .ease(Quad.IN);
            Tween fadeTween =  Tween.to(window, 4, 0.5f)
                .target(0f)
                .ease(Quad.IN);
            // The END passed here is the type tweenListener uses to hide the window and show the
            // winner's result.
            animation.beginParallel()
                .push(scaleTween)
                .push(fadeTween)
                .end()
                .setCallbackTriggers(TweenCallback.END)
                .setCallback(tweenListener)
                .start(tweenManager);
        }
    }

    /**
     * Returns whether the dialog is visible.
     *
     * @return true if shown
     */
    public boolean isShowing() {
        return shown;
    }

    /**
     * Shows the dialog with animation.
     */
    public void show() {
        if (!shown) {
            shown = true;
            window.setVisible(true);
            window.toFront();
            Timeline animation = Timeline.createSequence();
            Tween scaleTween = Tween.to(window, 3, 0.5f)
                .target(1f, 1f)
                .ease(Quad.IN);
            Tween fadeTween = Tween.to(window, 4, 0.5f)
                .target(1f)
                .ease(Quad.IN);
            animation.beginParallel()
                .push(scaleTween)
                .push(fadeTween)
                .end()
                .setCallbackTriggers(TweenCallback.COMPLETE)
                .setCallback(tweenListener)
                .start(tweenManager);
        }

    
    }

    /**
     * Updates the displayed message with the winner and loser names.
     *
     * @param winner name of the winning player
     * @param loser name of the losing player
     */
    void updateMessage(String winner, String loser) {
        String you = screen.game.formatText("you");
        String awardedTo = winner;
        // String.matches treats the localized "you" string as a regular expression that must match
        // the whole lowercased name. On a match, the name is shown lowercase.
        if(loser.toLowerCase().matches(you)) {
            loser = loser.toLowerCase();
        }
        if(winner.toLowerCase().matches(you)) {
            awardedTo = winner.toLowerCase();
            
        } 
        // Setting length to 0 clears the reused builder. Without it, each message would be
        // appended to the last one.
        messageBuilder.length = 0;
        // The result is winner, "beat", loser, "handsDown", "pointAward" and awardedTo, joined by
        // single spaces. The winner's first mention is always as given.
        messageBuilder.append(winner)
            .append(" ")
            .append(screen.game.formatText("beat"))
            .append(" ")
            .append(loser)
            .append(" ")
            .append(screen.game.formatText("handsDown"))
            .append(" ")
            .append(screen.game.formatText("pointAward"))
            .append(" ")
            .append(awardedTo);

        messageLabel.setText(messageBuilder);

    }

}
