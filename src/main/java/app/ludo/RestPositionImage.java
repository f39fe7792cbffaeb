package app.ludo;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

/**
 * Keeps a rest position apart from the actor's own position. setRestPosition does not move the
 * image, and both values stay 0 until it is called.
 */
public class RestPositionImage extends Image {

    private float restX;
    private float restY;

    public RestPositionImage(TextureRegion region) {
        TextureRegionDrawable drawable = new TextureRegionDrawable(region);
        setDrawable(drawable);
    }

    public float getRestX() {
        return restX;
    }

    public float getRestY() {
        return restY;
    }

    public void setRestPosition(float x, float y) {
        this.restX = x;
        this.restY = y;
    }
}
