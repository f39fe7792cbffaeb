/*
 * Provides a picture picker. build creates a full-screen transparent window whose panel holds a
 * grid of eight pictures, a title label and an exit button. show(slot) records the slot and tweens
 * the window open. Tapping a picture passes that slot and the picture's region name to
 * context.setPlayerImage, then hides the window. build must run before show or hide, since both
 * use the window and the context it sets.
 */
package app.ludo;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import app.game.GameScreen;
import app.profile.ActorSizes;
import aurelienribon.tweenengine.Tween;

public class ProfilePicDialog{
    private Window window;
    private Table panel;
    private GameScreen context;

    /**
     * Set by show and read by the picture listeners at touch time, so one set of listeners serves
     * any slot.
     */
    private int slot;
    /**
     * Guards both directions, so repeated show or hide calls start no extra tweens.
     */
    private boolean showing;
    private float cellSize, cellPadding;

    /**
     * Adds regions prefix+"1" to prefix+"4", two per row. The stack's name carries the region name
     * to setPlayerImage.
     */
    private void addPicOptions(String prefix, Table table){
        // Four pictures per prefix with a row break after the 2nd and 4th, so the two prefixes
        // fill four rows of two.
        for(int i = 1; i < 5; ++i){
            final Stack stack = new Stack();
            Image border = new Image(context.assets.getRegion("profile_border"));
            Image pic = new Image(context.assets.getRegion(prefix + String.valueOf(i)));

            stack.setName(prefix+String.valueOf(i));
            stack.add(pic);
            stack.add(border);
            stack.addListener(new ClickListener(){
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    // Acts on touchDown, so the choice is made on press.
                    context.setPlayerImage(slot, stack.getName());
                    hide();
                    return super.touchDown(event, x, y, pointer, button);
                }
            });
            table.add(stack).width(cellSize).height(cellSize).pad(cellPadding);

            if(i == 2 || i == 4){
                table.row();
            }
        }
    }

    public void hide(){
        if(showing){
            showing = false;
            Tween.to(window, 3, 0.5f)
                    .target( 0, 0 )
                    .start(context.tweenManager);
        }
    }

    public void build(GameScreen context){
        this.context = context;
        float baseWidth = context.game.getScaledWidth();
        window = new Window("", context.skin, "transparent");
        window.setSize(context.screenWidth, context.screenHeight);
        context.stage.addActor(window);
        panel = new Table();
        Button ok;
        Actor exitButton;
        NinePatch ninePatch = context.assets.getPatch("dialog_mini");
        NinePatch padPatch = context.assets.getPatch("pad");
        // With a scaled width of 1000: cell padding 10, nine-patch scale 2.5 and cells 150 square.
        cellPadding = baseWidth*0.01f;
        float scale = baseWidth*0.0025f;

        ninePatch.scale(scale, scale);
        ninePatch.setColor(Color.CYAN);

        padPatch.scale(scale, scale);
        padPatch.setColor(Color.CYAN);

        Table picTable = new Table();
        picTable.setBackground(new NinePatchDrawable(padPatch));
        panel.setBackground(new NinePatchDrawable(ninePatch));

        cellSize = baseWidth*0.15f;

        addPicOptions("f", picTable);
        addPicOptions("m", picTable);

        panel.add(picTable);

        ok = new Button(context.skin, "ok");
        float exitSize = ActorSizes.toUnits(context.game.getScaledHeight());
        exitButton = new Button(context.skin, "exit");
        exitButton.setSize(exitSize, exitSize);
        Label message = new Label(context.game.formatText("profilePic"), context.mediumLabelStyle);
        message.setAlignment(Align.center);
        message.setColor(Color.YELLOW);
        // Packing first fixes the panel size that the message and exit positions depend on. Both
        // are added as loose actors afterwards, so they do not change the table layout.
        panel.pack();

        message.setSize(baseWidth*0.6f, message.getHeight());
        float topPad = message.getHeight()/2.5f;
        // With a scaled width of 1000, the title is 600 wide, centred across the panel, with a gap
        // of 40% of its height above it.
        message.setPosition(panel.getWidth()/2 - message.getWidth()/2, panel.getHeight()-(message.getHeight()+topPad));
        exitButton.setPosition(panel.getWidth()-ActorSizes.scaledWidth(exitButton)
                ,panel.getHeight()-ActorSizes.extendedHeight(exitButton));
        panel.addActor(message);
        panel.addActor(exitButton);

        panel.setPosition(context.screenWidth/2 - panel.getWidth()/2
                , context.screenHeight/2 - panel.getHeight()/2);
        window.addActor(panel);

        // The origin is at the window centre, and transforms are on, so tweens grow the window
        // from the middle. It starts at scale zero until show is called.
        window.setOrigin(window.getWidth()/2, window.getHeight()/2);
        window.setTransform(true);
        window.setScale(0, 0);

        exitButton.addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                hide();
                return super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    /**
     * The slot is stored only when the dialog is not already showing, so a second call while it is
     * open keeps the first slot.
     */
    public void show(int slot){
        if(!showing){
            showing = true;
            this.slot = slot;
            window.toFront();
            Tween.to(window, 3, 0.5f)
                    .target( 1, 1 )
                    .start(context.tweenManager);
        }
    }
}
