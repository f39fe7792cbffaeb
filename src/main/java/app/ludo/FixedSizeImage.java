package app.ludo;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Keeps a size apart from the actor's own width and height. setFixedSize does not resize the
 * image, and both values stay 0 until it is called.
 */
public class FixedSizeImage extends Image {

    private float fixedWidth;
    private float fixedHeight;

    public FixedSizeImage(TextureRegion region) {
        TextureRegionDrawable drawable = new TextureRegionDrawable(region);
        setDrawable(drawable);
    }

    public float getFixedWidth() {
        return fixedWidth;
    }

    public float getFixedHeight() {
        return fixedHeight;
    }

    public void setFixedSize(float width, float height) {
        this.fixedWidth = width;
        this.fixedHeight = height;
    }
}
