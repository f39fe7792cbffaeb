package app.game;

import app.profile.ActorSizes;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.equations.Quad;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

/**
 * Dialog for displaying the game rules/instructions.
 *
 * <p>Builds a scrollable rules table which contains formatted text
 * sections and exposes show/hide tweening similar to other dialogs.</p>
 */
public class RulesDialog {

    /** Reference to the main menu screen owning this dialog. */
    private MainMenuScreen screen;
    /** Tween manager for scheduling animations. */
    private TweenManager tweenManager;
    /** Root window used as modal dialog container. */
    private Window window;
    /** Cached screen width and height. */
    private float screenWidth, screenHeight;
    /** Whether the dialog is currently shown. */
    boolean shown;
    /**
     * Tween listener used for dialog show/hide callbacks.
     */
    private TweenCallback tweenListener = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> events) {
            
            
            // END comes from hide(), and COMPLETE from show().
            switch (type) {
                case TweenCallback.END:
                    // The window is sent to the back and hidden only after the shrink finishes, so
                    // the animation stays visible.
                    window.toBack();
                    window.setVisible(false);
                    break;
                case TweenCallback.COMPLETE:
                    screen.onDialogShown();
                    break;
            }
        }
    };

    /**
     * Creates a RulesDialog for the provided main menu screen.
     *
     * @param menu the MainMenuScreen instance
     */
    public RulesDialog(MainMenuScreen menu) {
        this.screen = menu;
        tweenManager = menu.tweenManager;
        float uiWidth = menu.game.getScaledWidth();
        float uiHeight = menu.game.getScaledHeight();
        screenWidth = uiWidth;
        screenHeight = uiHeight;
        Label.LabelStyle labelStyle = menu.primaryLabelStyle;
        final Color labelColor = Color.CYAN;
        window = new Window("", menu.skin,  "windowDark");
        // Transform is required for the scale tweens in show() and hide() to affect drawing.
        window.setTransform(true);
        // The window is sized to the whole menu so it covers it while the rules are open.
        window.setSize(menu.width, menu.height);
        float buttonSize = ActorSizes.toUnits(screenHeight);
        Table scrollContainer = new Table();
        Table content = new Table();
        
        content.setBackground(menu.patchDrawables.getDialogMain());
        NinePatch dialogBackground = menu.atlas.createPatch("smallB");
        dialogBackground.setColor(Color.GRAY);
        scrollContainer.setBackground(new NinePatchDrawable(dialogBackground));
        Actor closeButton = menu.createCloseButton();
        closeButton.setSize(buttonSize, buttonSize);

        // Headings are fixed text, centred, with no line. Bodies are localized, left-aligned and
        // followed by a line.
        scrollContainer.add(createRuleSection("Overview", labelStyle, false, Align.center, labelColor)).fillX();
        scrollContainer.row();
        scrollContainer.add(createRuleSection(getRuleText(1), labelStyle, true, Align.left, Color.WHITE)).fillX();
        scrollContainer.row();
        scrollContainer.add(createRuleSection("Movement of Piece", labelStyle, false, Align.center, labelColor)).fillX();
        scrollContainer.row();
        scrollContainer.add(createRuleSection(getRuleText(2), labelStyle, true, Align.left, Color.WHITE)).fillX();
        scrollContainer.row();
        scrollContainer.add(createRuleSection("Piece Capture", labelStyle, false, Align.center, labelColor)).fillX();
        scrollContainer.row();
        scrollContainer.add(createRuleSection(getRuleText(3), labelStyle, true, Align.left, Color.WHITE)).fillX();
        scrollContainer.row();
        scrollContainer.add(createRuleSection("Important Note", labelStyle, false, Align.center, labelColor)).fillX();
        scrollContainer.row();
        scrollContainer.add(createRuleSection(getRuleText(4), labelStyle, true, Align.left, Color.WHITE)).fillX();
        ScrollPane scrollPanel = new ScrollPane(scrollContainer, menu.scrollPaneStyle);
        scrollPanel.setFadeScrollBars(false);
        scrollPanel.setSmoothScrolling(true);
        scrollPanel.setFlickScroll(true);
        // Horizontal scrolling is off and vertical is on. Labels wrap at a fixed width, so only
        // vertical overflow should occur.
        scrollPanel.setScrollingDisabled(true, false); 

        Label titleLabel = new Label(menu.game.formatText("rules"), labelStyle);
        titleLabel.setColor(labelColor);
        titleLabel.setAlignment(Align.center);
        
        // The scroll area is 65% of the UI height inside content that is 80%, which leaves room
        // for the title and close button. A height of 1280 gives 832 of 1024.
        content.top().add(scrollPanel).height(screenHeight * 0.65f);
        content.pack();
        // The width comes from pack, and the height is then fixed, so the title and close button
        // positions below use the final height.
        content.setSize(content.getWidth(), screenHeight * 0.8f);
        content.setPosition(menu.width / 2f - content.getWidth() / 2f, menu.height / 2f - content.getHeight() / 2f);
        closeButton.setPosition(content.getWidth() - ActorSizes.scaledWidth(closeButton),  content.getHeight() - ActorSizes.extendedHeight(closeButton));
        titleLabel.setPosition((content.getWidth() / 2) - (titleLabel.getWidth() / 2), content.getHeight() - ActorSizes.paddedHeight(titleLabel));
        content.addActor(titleLabel);
        content.addActor(closeButton);
        window.addActor(content);
        // The origin is set after the size so it is the window's centre. The scale starts at (0,
        // 1), collapsed horizontally until show().
        window.setOrigin(window.getWidth() / 2f, window.getHeight() / 2f);
        window.setScale(0f, 1f);

        window.setVisible(false);
        menu.stage.addActor(window);
        closeButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                return true;
            }
        });
    }

    /**
     * Returns formatted rule text for the requested rule index.
     *
     * @param ruleIndex the index of the rule to return
     * @return the rule text or empty string
     */
    private String getRuleText(int ruleIndex) {
        String text;
        switch (ruleIndex) {
            case 1: text = screen.game.formatText("mInfo1"); break;
            case 2: text = screen.game.formatText("mInfo2"); break;
            case 3: text = screen.game.formatText("mInfo3"); break;
            case 4: text = screen.game.formatText("mInfo4"); break;
            // Any index outside 1..4 yields an empty body section.
            default: text = "";
        }
        return text;
    }

    /**
     * Helper to create a styled section used inside the rules scroll pane.
     *
     * @param text the section text
     * @param style label style to use
     * @param addLine whether to add a horizontal line under the text
     * @param align text alignment
     * @param color label color
     * @return a Table representing the section
     */
    private Table createRuleSection(String text, Label.LabelStyle style, boolean addLine, int align, Color color) {
        Label label = new Label(text, style);
        label.setWrap(true);
        label.setAlignment(align);
        label.setColor(color);

        Table section = new Table();
        // Text wraps at 65% of the UI width, with 2 units of padding above and below.
        section.add(label).width(screenWidth * 0.65f).padTop(2).padBottom(2);

        if (addLine) {
            section.row();
            Button line = new Button(screen.skin, "line");
            // The divider height is the UI height / 80; for example, a height of 1280 gives 16.
            section.add(line).height(screenHeight / 80f).fillX().pad(0);
        }

        return section;
    }

    /**
     * Hides the rules dialog.
     */
    void hide() {
        // There is no shown check, so each call schedules another shrink tween. shown is cleared
        // at once.
        shown = false;
        Tween.to(window, 3, 0.3f)
            .target(0f, 1f)
            .ease(Quad.IN)                    
            .setCallbackTriggers(TweenCallback.END)
            .setCallback(tweenListener)
            .start(tweenManager);
    
    }

    /**
     * Shows the rules dialog.
     */
    public void show() {
        shown = true;
        // A shrink still running from hide() is dropped, so its end does not hide the window.
        tweenManager.killTarget(window);
        // The window is made visible and brought to the front before the scale-up from 0 starts.
        window.setVisible(true);
        window.toFront();
        Tween.to(window, 3, 0.5f)
            .target(1f, 1f)
            .ease(Quad.IN)
            .setCallbackTriggers(TweenCallback.COMPLETE)
            .setCallback(tweenListener)
            .start(tweenManager);

    }

}
