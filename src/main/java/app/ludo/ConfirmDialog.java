/*
 * Shows a confirmation dialog inside one full-screen window that the constructor creates and adds
 * to the screen's stage. Each show call builds a fresh dialog table holding a message, a caption,
 * a separator line, optional ok and cancel buttons and an exit button. It then replaces the
 * window's contents and opens it. showDialog and hideDialog tween the window through the shared
 * TweenManager, and the showing flag turns repeated opens or closes into no-ops. The setters store
 * values that take effect only on the next show call. The two constructors differ only in label
 * style and in where the window size comes from.
 */
package app.ludo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import aurelienribon.tweenengine.equations.Quad;
import app.game.GameScreen;
import app.game.MainGame;
import app.game.MainMenuScreen;
import app.profile.ActorSizes;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

public class ConfirmDialog{
    private MainGame game;
    private TweenManager animator;
    private Label.LabelStyle messageStyle, captionStyle;
    private Skin skin;
    private TextureAtlas atlas;
    private float baseSize, baseHeight, messageWidth;
    private Color labelColor, captionColor, backgroundColor;
    private Window window;
    private boolean transparent, cancellable;
    /**
     * Changes at the start of each animation, not at its end, so a close can begin while the open
     * tween is still running.
     */
    private boolean showing;
    private String caption = "";

    /**
     * Only END hides the window. showDialog registers COMPLETE, so on open this listener never
     * hides the window it just showed.
     */
    private TweenCallback hideListener = new TweenCallback() {
        @Override
        public void onEvent(int i, BaseTween<?> event) {
            switch(i){
                case TweenCallback.END:
                    window.setVisible(false);
                    break;
            }
        }
    };
    /**
     * Returns early when already closing or closed, so a second touch on a button starts no second
     * tween. hideListener makes the window invisible when the tween ends.
     */
    private void hideDialog() {
        if(!showing) return;
        showing = false;
        Tween.to(window, 3, 0.3f)
                .target( 0.0f, 1.0f ).ease(Quad.IN)
                .setCallbackTriggers(TweenCallback.END).setCallback(hideListener)
                .start(animator);
    }

    /**
     * The window is made visible before the tween starts so the opening animation is drawn.
     * toFront puts it above the other stage actors.
     */
    public  void showDialog(){
        if(showing) return;
        showing = true;
        window.toFront();
        window.setVisible(true);
        Tween.to(window, 3, 0.5f)
                .target( 1.0f, 1.0f ).ease(Quad.IN)
                .setCallbackTriggers(TweenCallback.COMPLETE).setCallback(hideListener)
                .start(animator);
    }

    /**
     * Each call builds a new dialog, puts it in the shared window in place of any earlier one and
     * opens it. Null colours leave the style's own colours in place.
     */
    public void show(String message, boolean showOk, boolean showCancel, final ActionListener listener){

        // This is the only place the window style changes. Calling setTransparent(false) later
        // does not bring back the constructor's style.
        if(transparent){
            Window.WindowStyle windowStyle = skin.get("transparent", Window.WindowStyle.class);
            window.setStyle(windowStyle);
        }

        // All sizes derive from the scaled width. With baseSize 1000: buttons 120, lineHeight
        // about 83.3, exitSize 100, textHeight about 91.7, messagePad 10, top pad 50.
        float buttonSize = 0.12f*baseSize, lineHeight = baseSize/12, exitSize = lineHeight*1.2f,
                textHeight = lineHeight*1.1f, messagePad = 0.01f*baseSize, messageTopBarPad = 0.05f*baseSize;

        Table dialog = new Table(), buttonTable = new Table();
        // TextureAtlas.createPatch returns a new NinePatch on each call, so this scaling does not
        // build up across show calls. A scaled width of 1000 gives a factor of 2.
        float padScale = game.getScaledWidth()*0.002f;
        NinePatch ninePatch = atlas.createPatch("dialog_mini");
        ninePatch.scale(padScale, padScale);
        dialog.setBackground(new NinePatchDrawable(ninePatch));
        Label messageLabel = new Label(message, messageStyle), captionLabel = new Label(caption, captionStyle);
        captionLabel.setAlignment(Align.center, Align.center);
        // The caption keeps its natural height but is stretched to 60% of the scaled width so
        // centre alignment spans that width.
        captionLabel.setSize(game.getScaledWidth()*0.6f, captionLabel.getHeight());
        messageLabel.setWrap(true);
        messageLabel.setAlignment(Align.center, Align.left);

        if(labelColor != null){
            messageLabel.setColor(labelColor);
        }

        if(backgroundColor != null){
            dialog.setColor(backgroundColor);
        }

        if(captionColor != null){
            captionLabel.setColor(captionColor);
        }

        Button okButton, cancelButton, exitButton, line;
        okButton = new Button(skin, "ok");
        cancelButton = new Button(skin, "cancel");
        exitButton = new Button(skin, "exit");
        exitButton.setSize(lineHeight, lineHeight);
        line = new Button(skin, "line");
        // With both buttons, each cell expands to split the row, putting ok on the left and cancel
        // on the right. With one button it is centred. With neither, the button table stays empty.
        if(showOk && showCancel){
            buttonTable.add(okButton).width(buttonSize)
                    .height(buttonSize).align(Align.left).pad(messagePad).expandX();
            buttonTable.add(cancelButton).width(buttonSize)
                    .height(buttonSize).align(Align.right).pad(messagePad).expandX();
        }else{
            if(showOk){
                buttonTable.add(okButton).width(buttonSize)
                        .height(buttonSize).align(Align.center);
            }

            if(showCancel){
                buttonTable.add(cancelButton).width(buttonSize)
                        .height(buttonSize).align(Align.center);
            }
        }

        dialog.add(messageLabel).width(messageWidth).padBottom(messagePad)
                .padTop(messageTopBarPad);
        dialog.row();
        dialog.add(line).expandX().fillX().height(baseHeight*0.015f).padBottom(messagePad)
                .padTop(messageTopBarPad);
        dialog.row();
        dialog.add(buttonTable).width(baseSize*0.52f);
        // Packing sizes the dialog to its three rows, and the centring and the positions of the
        // exit button and caption depend on that size.
        dialog.pack();
        dialog.setPosition(ActorSizes.screenWidth()/2-dialog.getWidth()/2, ActorSizes.screenHeight()/2-dialog.getHeight()/2);
        // The exit button is added to the window, not the dialog, so it is placed from the
        // dialog's right and top edges in window coordinates.
        exitButton.setPosition(dialog.getRight()-exitSize,
                dialog.getTop()-textHeight);
        // The caption label is added to the dialog, so these are dialog-local coordinates. Its top
        // sits 4 units below the dialog's top edge.
        captionLabel.setPosition(dialog.getWidth()/2-captionLabel.getWidth()/2,dialog.getHeight()-(captionLabel.getHeight()+
                4));
        dialog.addActor(captionLabel);
        // A later call replaces the earlier dialog and exit button; the window keeps its title.
        window.clearChildren();
        window.addActor(window.getTitleTable());
        window.addActor(dialog);
        window.addActor(exitButton);

        // Both buttons react on touchDown, so they act on press. Each hides the dialog first and
        // then calls the listener if there is one.
        cancelButton.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hideDialog();
                if(listener != null){
                    listener.onAccept();
                }
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        okButton.addListener(new InputListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hideDialog();
                if(listener != null){
                    listener.onDecline();
                }
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        // This one uses clicked, so it fires on release. It notifies the listener only when
        // setCancellable(true) was called.
        exitButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hideDialog();
                if(listener != null){
                    if(cancellable) listener.onAccept();
                }
            }
        });

        showDialog();
    }

    public void setBackgroundColor(Color color){
        backgroundColor = color;
    }

    public void setCancellable(boolean cancellable){
        this.cancellable = cancellable;
    }

    public void setTextColors(Color labelColor, Color captionColor){
        this.labelColor = labelColor;
        this.captionColor = captionColor;
    }

    public void setMessageWidth(float widthFactor){
        // The factor is applied to the scaled width right away: a factor of 0.65, the
        // constructors' default, gives 650 when baseSize is 1000.
        messageWidth = baseSize*widthFactor;
    }

    public void setMessageStyle(Label.LabelStyle style){
        messageStyle = style;
    }

    public void setCaption(String caption){
        this.caption = caption;
    }

    public void setTransparent(boolean transparent){
        this.transparent = transparent;
    }

    /**
     * The window starts invisible at scale zero with its origin at its centre, so showDialog's
     * tween grows it from the middle.
     */
    public ConfirmDialog(GameScreen context){
        game = context.game;
        animator = context.tweenManager;
        messageStyle = captionStyle = context.mediumLabelStyle;
        skin = context.skin;
        atlas = context.assets.gameAtlas;
        baseSize = game.getScaledWidth();
        baseHeight = context.game.getScaledHeight();
        messageWidth = baseSize*0.65f;
        window = new Window("", context.skin, "windowDark");
        window.setSize(context.screenWidth, context.screenHeight);
        context.stage.addActor(window);
        window.setTransform(true);
        window.setOrigin(window.getWidth()*0.5f, window.getHeight()*0.5f);
        window.setScale(0, 0);
        window.setVisible(false);
    }
    /**
     * Same setup as the game-screen constructor, but it uses the menu's primary label style and
     * its width and height fields.
     */
    public ConfirmDialog(MainMenuScreen context){
        game = context.game;
        animator = context.tweenManager;
        messageStyle = captionStyle = context.primaryLabelStyle;
        skin = context.skin;
        atlas = context.assets.gameAtlas;
        baseSize = game.getScaledWidth();
        baseHeight = context.game.getScaledHeight();
        messageWidth = baseSize*0.65f;
        window = new Window("", context.skin, "windowDark");
        window.setSize(context.width, context.height);
        context.stage.addActor(window);
        window.setTransform(true);
        window.setOrigin(window.getWidth()*0.5f, window.getHeight()*0.5f);
        window.setScale(0, 0);
        window.setVisible(false);
    }
}
