/*
 * Builds a chat panel of tappable message rows inside a full-screen window on the screen's stage.
 * Tapping a row sends it in online games and then hides the panel. show and hide animate the panel
 * through the screen's shared TweenManager. The panel starts at scale zero and the window starts
 * hidden, so nothing appears until show is called. active turns true only when the show timeline
 * ends and false as soon as hide is called, and updateStage acts on a stage only while it is true.
 */
package app.ludo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import app.game.GameScreen;
import app.game.MainGame;
import app.network.GameMessageSender;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

public class ChatWindow{
    private float width;
    private Label.LabelStyle labelStyle;
    private TweenManager animator;
    private GameScreen context;
    private MainGame game;
    private Table panel, messageList;
    private Label titleLabel;
    private Window window;
    private NinePatchDrawable itemBackground;
    /**
     * True only from the end of the show timeline until the next hide call; updateStage reads it.
     */
    private boolean active;

    public ChatWindow(GameScreen context){
        this.context = context;
        game = context.game;
        animator = context.tweenManager;
        labelStyle = context.mediumLabelStyle;
        width = context.screenWidth;

        // Both sizes scale with the screen width: with width 1000, pad is 20 and the close button
        // is 100 square.
        float pad = width/50, cancelButtonSize = width/10;

        window = new Window("", context.skin, "transparent");
        window.setSize(context.screenWidth, context.screenHeight);
        panel = new Table();
        messageList = new Table();
        Button line = new Button(context.skin, "line");
        Button cancelButton = new Button(context.skin, "close");
        titleLabel = new Label(context.game.formatText("chat"), context.mediumLabelStyle);
        titleLabel.setColor(Color.ORANGE);
        itemBackground = new NinePatchDrawable(context.assets.getPatch("fill"));

        // setScrollingDisabled(true, false) turns off horizontal scrolling only, so the message
        // list scrolls vertically.
        ScrollPane pane = new ScrollPane(messageList, context.scrollStyle);
        pane.setFadeScrollBars(false);
        pane.setSmoothScrolling(true);
        pane.setFlickScroll(true);
        pane.setScrollingDisabled(true,false);

        panel.add(titleLabel).align(Align.center).pad(pad);
        panel.row();
        panel.add(line).height(width/30).fillX().padBottom(1);
        panel.row();
        panel.add(pane).width(width/1.6f).pad(pad);

        // The panel is two thirds of the screen width, centred horizontally with its bottom at y
        // 0: with width 1500 it is 1000 wide at x 250.
        panel.setSize(width/1.5f, context.screenHeight/1.4f);
        panel.setPosition(width/2 - panel.getWidth()/2, 0);
        cancelButton.setSize(cancelButtonSize, cancelButtonSize);
        // The close button is added as a loose actor, not a cell, so these are panel-local
        // coordinates for the top-right corner.
        cancelButton.setPosition(panel.getWidth()-cancelButtonSize, panel.getHeight()-cancelButtonSize);
        panel.addActor(cancelButton);

        // The origin sits at the bottom centre. setTransform(true) is needed for the tweened
        // values to affect how the children are drawn.
        panel.setOrigin(panel.getWidth()/2, 0);
        panel.setTransform(true);
        panel.setScale(0, 0);

        window.addActor(panel);
        window.setVisible(false);
        context.stage.addActor(window);

        cancelButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                hide();
            }
        });
    }
    /**
     * Each call appends one row, and the same key may be added more than once. The row's name
     * keeps the raw key, and the label shows the formatted text.
     */
    public void addMessage(final String messageKey){
        final Table row = new Table();
        row.defaults().pad(width/50);
        row.setBackground(itemBackground);
        row.setColor(Color.CYAN);
        row.setName(messageKey);

        final Label label = new Label(game.formatText(messageKey), labelStyle);
        label.setWrap(true);
        label.setAlignment(Align.center);

        row.add(label).width(width/2);

        messageList.add(row).fillX().pad(2);
        messageList.row();
        // Packing recomputes the list size so the scroll pane sees the new row.
        messageList.pack();

        row.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The message is sent only in an online game. The panel closes either way.
                if(context.game.isOnlineGame()){
                    // Sends both the key stored in the row's name and the text that was displayed.
                    GameMessageSender.getInstance().sendChat(row.getName(), label.getText().toString());
                }
                hide();
            }
        });
    }
    /**
     * There is no guard, so repeated calls start overlapping tweens. The window is hidden only
     * when the tween ends, so it stays on screen while it animates.
     */
    public void hide(){
        active = false;
        Tween.to(panel, 3, 0.5f)
                .target( 1.0f, 0.0f )
                .setCallbackTriggers(TweenCallback.END).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> event) {
                switch(i){
                    case TweenCallback.END:
                        window.setVisible(false);
                        break;
                }
            }
        })
                .start(animator);
    }

    public void setBackground(Drawable drawable){
        panel.setBackground(drawable);
    }

    public void show(){
        window.toFront();
        window.setVisible(true);
        // Tween.set first snaps the panel to (1, 0), so every show starts from the same state even
        // if a hide tween left it elsewhere.
        Timeline.createSequence()
                .push(Tween.set(panel, 3)
                        .target( 1.0f, 0.0f )
                )
                .push( Tween.to(panel, 3, 0.5f)
                        .target( 1.0f, 1.0f )
                )
                .setCallbackTriggers(TweenCallback.END).setCallback(new TweenCallback() {
            @Override
            public void onEvent(int i, BaseTween<?> event) {
                switch(i){
                    case TweenCallback.END:
                        active = true;
                        break;
                }
            }
        })
                .start(animator);
    }
    /**
     * Skips stage.act() while the panel is opening, closed or closing.
     */
    public void updateStage(Stage stage){
        if(active) stage.act();
    }
}
