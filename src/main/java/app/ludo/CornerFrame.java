/*
 * Lays out four ProfileCard corners in a square root table centred on the back buffer and forwards
 * text, images, visibility and the selection listener to them. init must run before any other
 * method, because it creates the cards every other method uses. Positions 1 to 4 mean bottom-left,
 * top-left, top-right and bottom-right, and the switch-based methods ignore any other number.
 * Bottom cards write the name at text index 0 and top cards at index 1.
 */
package app.ludo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import app.callbacks.CornerSelectionListener;

public class CornerFrame{
    private float cornerSize, screenWidth, imageSize;
    private Table root;
    private ProfileCard bottomRight, topRight, topLeft, bottomLeft;
    private Label.LabelStyle titleStyle, textStyle;

    /**
     * Reads titleStyle, textStyle, imageSize and cornerSize, so it works only after init has set
     * them.
     */
    private ProfileCard createCorner(float x, float y, int align){
        ProfileCard card = new ProfileCard(titleStyle, textStyle, imageSize);
        card.setSize(cornerSize, cornerSize);
        card.setPosition(x, y);
        card.setAlignment(align);
        return card;
    }

    public ProfileCard getBottomLeft(){
        return bottomLeft;
    }

    public ProfileCard getTopLeft(){
        return topLeft;
    }

    public ProfileCard getTopRight(){
        return topRight;
    }

    public ProfileCard getBottomRight(){
        return bottomRight;
    }

    /**
     * A repeated call builds a new root and four new cards and drops the references to the old
     * ones. It does not remove an old root already added to a stage.
     */
    public void init(float frameSize, Skin skin, Label.LabelStyle titleStyle, Label.LabelStyle textStyle){
        this.titleStyle = titleStyle;
        this.textStyle = textStyle;
        screenWidth = Gdx.graphics.getBackBufferWidth();
        // Taken from the size before the 2% shrink below. With frameSize 1000: corners 395, images
        // 120, root 980.
        cornerSize = frameSize*0.395f;
        imageSize = frameSize*0.12f;
        float screenHeight = Gdx.graphics.getBackBufferHeight();
        frameSize -= frameSize*0.02f;
        root = new Table();
        // The root itself takes no touches, but its children still do, so input reaches only the
        // corner cards.
        root.setTouchable(Touchable.childrenOnly);
        root.setSize(frameSize, frameSize);
        // Centred on the back buffer, not on a stage viewport.
        root.setPosition(screenWidth/2 - root.getWidth()/2, screenHeight/2 - root.getHeight()/2);

        bottomLeft = createCorner(0, 0, Align.bottom);
        // With frameSize 1000, the root is 980 and the corners are 395, so the top and right cards
        // start at 585 and the bottom and left ones at 0.
        topLeft = createCorner(0, root.getHeight()-cornerSize, Align.top);
        topRight = createCorner(root.getWidth()-cornerSize, root.getHeight()-cornerSize, Align.top);
        bottomRight = createCorner(root.getWidth()-cornerSize, 0, Align.bottom);

        root.addActor(bottomLeft);
        root.addActor(topLeft);
        root.addActor(topRight);
        root.addActor(bottomRight);

        // positions: 1 bottom left, 2 top left, 3 top right, 4 bottom right
        bottomLeft.setItemId(1);
        topLeft.setItemId(2);
        topRight.setItemId(3);
        bottomRight.setItemId(4);
    }

    public void setSelectionListener(CornerSelectionListener listener){
        bottomLeft.setSelectionListener(listener);
        topLeft.setSelectionListener(listener);
        topRight.setSelectionListener(listener);
        bottomRight.setSelectionListener(listener);
    }

    public void addToStage(Stage stage){
        stage.addActor(root);
    }

    /**
     * Bottom corners use text index 0 and top corners index 1. An unknown position changes
     * nothing.
     */
    public void setCornerText(String text, int position){
        switch(position){
            case 1:
                bottomLeft.setTextAt(text, 0);
                break;
            case 2:
                topLeft.setTextAt(text, 1);
                break;
            case 3:
                topRight.setTextAt(text, 1);
                break;
            case 4:
                bottomRight.setTextAt(text, 0);
                break;
        }
    }

    /**
     * Sets the name, image and overlay for one corner. Only bottom-left passes true as setImage's
     * third argument, and all four pass localPlayer through unchanged.
     */
    public void setCornerContent(String name, String fbid, TextureRegion avatar
            , TextureRegion borderImage, int position, boolean localPlayer){
        switch(position){
            case 1:
                bottomLeft.setTextAt(name, 0);
                bottomLeft.setImage(avatar, fbid, true, localPlayer);
                bottomLeft.setOverlayImage(borderImage);
                break;
            case 2:
                topLeft.setTextAt(name, 1);
                topLeft.setImage(avatar, fbid, false, localPlayer);
                topLeft.setOverlayImage(borderImage);
                break;
            case 3:
                topRight.setTextAt(name, 1);
                topRight.setImage(avatar, fbid, false, localPlayer);
                topRight.setOverlayImage(borderImage);
                break;
            case 4:
                bottomRight.setTextAt(name, 0);
                bottomRight.setImage(avatar, fbid, false, localPlayer);
                bottomRight.setOverlayImage(borderImage);
                break;
        }
    }

    /**
     * Hides both the image stack and the labels. setImagesVisible and setNamesVisible each change
     * only one of the two.
     */
    public void hideCorner(int position){
        switch (position){
            case 1:
                bottomLeft.setStackVisible(false);
                bottomLeft.setLabelsVisible(false);
                break;
            case 2:
                topLeft.setStackVisible(false);
                topLeft.setLabelsVisible(false);
                break;
            case 3:
                topRight.setStackVisible(false);
                topRight.setLabelsVisible(false);
                break;
            case 4:
                bottomRight.setStackVisible(false);
                bottomRight.setLabelsVisible(false);
                break;
        }
    }
    /**
     * Changes the image stacks of all four corners and leaves their labels alone.
     */
    public void setImagesVisible(boolean visible){
        bottomLeft.setStackVisible(visible);
        topLeft.setStackVisible(visible);
        topRight.setStackVisible(visible);
        bottomRight.setStackVisible(visible);
    }
    public void setNamesVisible(boolean visible){
        bottomLeft.setLabelsVisible(visible);
        topLeft.setLabelsVisible(visible);
        topRight.setLabelsVisible(visible);
        bottomRight.setLabelsVisible(visible);
    }
}
