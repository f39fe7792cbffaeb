package app.callbacks;

import com.badlogic.gdx.graphics.Texture;

/**
 * Receives a downloaded or loaded picture, or the reason it could not be had.
 */
public interface ImageCallback {
    void onLoaded(Texture texture);

    void onError(String errorMessage);
}
