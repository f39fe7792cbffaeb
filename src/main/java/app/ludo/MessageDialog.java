/*
 * Shows a modal popup message centred on the screen that grows from scale zero and shrinks back on
 * hide. init picks one of three layouts: message only, a row of three icons under a separator, or
 * a single icon with a corner close button. show sets the text, refits the message cell and
 * recentres the dialog. If the dialog is not already showing, show also plays a half-second
 * scale-up, and its end marks the dialog shown and may arm an auto-hide tween. hide plays the
 * reverse and then clears showing, shown and pending, so the next show animates again.
 */
package app.ludo;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

public class MessageDialog {

    private Button closeButton;
    private Dialog dialog;
    private Label messageLabel;
    private Image confirmIcon, closeIcon, toggleIcon;
    private Skin skin;
    private Stage stage;
    /**
     * Layout size from setSize; every cell width, icon size and padding in the build methods is a
     * fraction of these, so setSize has to run before init.
     */
    private float width;
    private ActionListener callback;
    /**
     * Back-buffer size captured once in init; show centres the dialog on these values.
     */
    private float screenWidth, screenHeight;
    /**
     * True for the icon layouts; it gates both tap-to-dismiss and auto-hide.
     */
    private boolean hasButtons;
    /**
     * True only from the end of the open animation to the end of the close animation; hide does
     * nothing while it is false.
     */
    private boolean shown;
    /**
     * Reset to false on each show; the toggle icon reports onAccept only when this is true,
     * otherwise onDecline.
     */
    private boolean toggled;
    private boolean dismissable;
    /**
     * Set as soon as show starts the open animation, so further show calls only swap the text and
     * position until hide finishes.
     */
    private boolean showing;
    /**
     * True while an auto-hide tween is queued or its hide is still running.
     */
    private boolean pending;
    private float height;
    /**
     * Unwrapped twin of messageLabel, used only to measure the natural pixel width of the text,
     * which the wrapping label cannot report.
     */
    private Label measureLabel;
    /**
     * The auto-hide tween is started on this manager, so it is set with setTweenManager before a
     * buttonless dialog opens.
     */
    private TweenManager tweenManager;
    /**
     * Only START hides the dialog; other callback types are ignored.
     */
    private TweenCallback autoHideCallback = new TweenCallback() {
        @Override
        public void onEvent(int triggerId, BaseTween<?> data) {
            if (triggerId == TweenCallback.START) hide();
        }
    };

    /**
     * At most 17 characters keeps the cell left-aligned at its measured width plus one pixel per
     * character, e.g. 5 characters measuring 60 pixels give 65. Longer text gets a centred,
     * wrapping cell of width/1.8 with padding 10, e.g. 600 for a width of 1080.
     */
    private void fitMessageCell (String text) {

        measureLabel.setText(text);
        measureLabel.pack();

        // The length is read from messageLabel, so its text must already be set; show sets it to
        // the same string just before calling here.
        int txtLen = messageLabel.getText().length;
        float pixels = measureLabel.getWidth();

        // If number of characters is less than or equals 17
        if (txtLen <= 17) {
            messageLabel.setAlignment(Align.left);
            dialog.getContentTable().getCell(messageLabel).width(pixels + txtLen);
            // Invalidating makes the table lay out again with the new cell width on the next pack.
            dialog.getContentTable().invalidate();
        }
        else {
            messageLabel.setAlignment(Align.center);
            dialog.getContentTable().getCell(messageLabel).width(width / 1.8f).pad(10f);
            dialog.getContentTable().invalidate();
        }
    }

    /**
     * Leaves hasButtons false, which lets a tap dismiss the dialog when dismissable and lets
     * scheduleAutoHide arm.
     */
    private void buildMessageOnly () {
        hasButtons = false;
        dialog.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false leaves the touch unclaimed; the hide has already started on
                // touch-down.
                if (dismissable && !hasButtons) hide();
                return false;
            }
        });
        // Same cell size and padding as the long-text case of fitMessageCell.
        dialog.getContentTable().add(messageLabel).width(width / 1.8f).pad(10f);
        dialog.pack();
        // Centring the origin makes the scale animations grow and shrink around the middle; scale
        // 0 keeps the dialog invisible until show scales it up.
        dialog.setOrigin(dialog.getWidth() / 2f, dialog.getHeight()  / 2f);
        dialog.setScale (0f, 0f);
    }

    /**
     * Builds a separator and a right-aligned row of three icons under the message. Each icon hides
     * the dialog first and then reports to callback: confirm gives onDecline, close gives
     * onAccept, and toggle chooses by toggled.
     */
    private void buildOkCancel () {

        // Example with width 1080: icons about 154 square, padding 36, and icon spacing
        // (1080/1.7)*0.075, about 47.6.
        float iconSize = width / 7f;
        float pad = width / 30f;

        // Mark it as having buttons
        hasButtons = true;

        // Create icons from skin
        confirmIcon = new Image();
        closeIcon = new Image();
        toggleIcon = new Image();
        confirmIcon.setDrawable(skin.getDrawable("ok"));
        closeIcon.setDrawable(skin.getDrawable("close"));
        toggleIcon.setDrawable(skin.getDrawable("ok"));

        Table table = new Table();
        float paddingPercent = 0.075f;
        float horizontalSpacing = (width / 1.7f) * paddingPercent;

        // Set padding for all icons
        table.defaults().space(horizontalSpacing).pad(1).align(Align.right);

        // Create a separator line button
        Button line = new Button(skin, "line");
        line.setColor(Color.DARK_GRAY);

        // Add icons to the table
        table.add(confirmIcon).width(iconSize).height(iconSize);
        table.add(toggleIcon).width(iconSize).height(iconSize);
        table.add(closeIcon).width(iconSize).height(iconSize);

        // Add the separator line and the icon table
        dialog.getButtonTable().add(line).height(height / 80f).fillX().expandX().padTop(pad);
        dialog.getButtonTable().row();
        dialog.getButtonTable().add(table).width(width /1.8f).padTop(pad);

        // Add click listeners to icons
        confirmIcon.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // hide runs before the callback, so showing is still true while the callback runs;
                // a show called from inside it only changes the text of the closing dialog.
                hide();
                if (callback != null) callback.onDecline();
                return false;
            }
        });

        toggleIcon.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                if (callback != null) {
                    if (!toggled) callback.onDecline();
                    else callback.onAccept();
                }
                return false;
            }
        });

        closeIcon.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                if (callback != null) callback.onAccept();
                return false;
            }
        });

        // Add the message label to the dialog's content table
        dialog.getContentTable().add(messageLabel).width(width / 1.8f).pad(pad);

        // Initialize dialog appearance
        dialog.pack();
        dialog.setOrigin(dialog.getWidth() / 2f, dialog.getHeight()  / 2f);
        dialog.setScale(0f, 0f);
    }

    /**
     * Builds a corner close button above the message and a single centred confirm icon under a
     * separator. Confirm reports onDecline and the close button onAccept, both after hide.
     */
    private void buildWithClose() {

        float iconSize = width / 7f;
        float pad = width / 30f;

        // Mark it as having buttons
        hasButtons = true;

        // Create icons from skin
        confirmIcon = new Image();
        closeIcon = new Image();
        toggleIcon = new Image();
        confirmIcon.setDrawable(skin.getDrawable("ok"));
        closeButton = new Button(skin, "close");
        // Sized width/8 square, the same size its content cell is given below.
        closeButton.setSize(width / 8f, width / 8f);

        Table table = new Table();
        float paddingPercent = 0.075f;
        float horizontalSpacing = (width / 1.7f) * paddingPercent;

        // Set padding for all icons
        table.defaults().space(horizontalSpacing).pad(1).align(Align.right);

        // Create a separator line button
        Button line = new Button(skin, "line");
        line.setColor(Color.DARK_GRAY);

        // Add content to the dialog
        table.add(confirmIcon).width(iconSize).height(iconSize).align(Align.center);
        dialog.getButtonTable().add(line).height(height / 80f).fillX().expandX().padTop(pad);
        dialog.getButtonTable().row();
        dialog.getButtonTable().add(table).width(width /1.8f).padTop(pad);

        // Add click listeners to icons
        confirmIcon.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                if (callback != null) callback.onDecline();
                return false;
            }
        });

        closeButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                if (callback != null) callback.onAccept();
                return false;
            }
        });

        // Add the message label to the dialog's content table
        dialog.getContentTable().add(closeButton).width(width / 8f).height(width / 8f).align(Align.topRight);
        dialog.getContentTable().row();
        dialog.getContentTable().add(messageLabel).width(width / 1.8f).pad(pad);

        // Initialize dialog appearance, packed first (as the other types) so that the origin is
        // its centre
        dialog.setTransform(true);
        dialog.pack();
        dialog.setOrigin(dialog.getWidth() / 2f, dialog.getHeight()  / 2f);
        dialog.setScale(0f, 0f);
    }

    /**
     * Arms only for dialogs without buttons (message-only or an unknown type). pending blocks a second
     * arming until hide's finishing action clears it.
     */
    private void scheduleAutoHide () {
        if (!hasButtons && !pending) {
            pending = true;
            // START fires once the delay of 10 has passed on tweenManager's clock, and
            // autoHideCallback then calls hide.
            Tween.call(autoHideCallback).delay(10f)
                    .setCallbackTriggers(TweenCallback.START).start(tweenManager);
        }
    }

    /**
     * Calls made before shown is true, such as during the open animation, do nothing. The flags
     * are cleared only in the final run action, after the half-second shrink has completed.
     */
    public void hide () {
        if (shown) {
            ScaleToAction action = new ScaleToAction();
            action.setScale(0f, 0f);
            action.setDuration(0.5f);
            action.setInterpolation(Interpolation.smooth);
            dialog.hide(Actions.sequence(action, Actions.run(new Runnable() {
                @Override
                public void run() {
                    showing = false;
                    shown = false;
                    pending = false;
                }
            })));
        }
    }

    /**
     * A type other than 1, 2 or 3 adds no content and leaves hasButtons false.
     */
    public void init (Stage stage,
                      Skin skin,
                      Label.LabelStyle style,
                      int type) {

        // Screen dimensions
        screenWidth = Gdx.graphics.getBackBufferWidth();
        screenHeight = Gdx.graphics.getBackBufferHeight();

        // Initialize skin and stage
        this.skin = skin;
        this.stage = stage;

        // Initialize dialog
        dialog = new Dialog ("", skin);
        dialog.setModal(true);
        dialog.setMovable(false);
        dialog.setResizable(false);

        // Initialize labels
        messageLabel = new Label("Sam Placeholder", style);
        // Created without wrap so that, once packed, its width is the text's natural width.
        measureLabel = new Label ("", style);

        // Set message label properties
        messageLabel.getHeight();
        messageLabel.getWidth();
        messageLabel.setColor(Color.WHITE);
        // Wrapping lets the cell width chosen in fitMessageCell decide the line breaks.
        messageLabel.setWrap(true);
        dialog.setKeepWithinStage(true);

        // Build dialog based on type
        switch (type) {

            case 1:
                buildMessageOnly();
                break;

            case 2:
                buildOkCancel();
                break;
            case 3:
                buildWithClose();
                break;
        }

    }

    /**
     * init must have run first, since the dialog is created there.
     */
    public void setBackground (NinePatch patch) {
        NinePatchDrawable drawable = new NinePatchDrawable (patch);
        dialog.setBackground (drawable);
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    public void setTweenManager (TweenManager tweenManager) {
        this.tweenManager = tweenManager;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Text, cell width and centre position change on every call; the grow animation and its end
     * action run only when not already showing. Example: a 1080x1920 back buffer and a 600x300
     * dialog place it at (240, 810).
     */
    public void show (String message) {

        toggled = false;

        // Show and pack dialog
        messageLabel.setText(message);
        fitMessageCell(message);
        dialog.pack();
        dialog.setPosition(screenWidth * 0.5f - dialog.getWidth() * 0.5f,
                screenHeight * 0.5f - dialog.getHeight() * 0.5f);

        if (!showing) {
            showing = true;

            ScaleToAction action = new ScaleToAction();
            action.setScale(1f, 1f);
            action.setDuration(0.5f);
            action.setInterpolation(Interpolation.smooth);

            // Dialog open sequence
            showing = true;
            dialog.show(stage, Actions.sequence(action,
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            shown = true;
                            // Auto-hide is armed only after the dialog is fully open, and
                            // scheduleAutoHide skips dialogs that have buttons.
                            scheduleAutoHide();
                        }
                    })));
        }
    }
}
