/*
 * Passes the outcome of an image download to the listener held by the ImageDownloadCallback that
 * created it: a loaded texture calls onDecline and an error calls onAccept, with no call when that
 * listener is null.
 */
package app.services;

import com.badlogic.gdx.graphics.Texture;

import app.callbacks.ImageCallback;

class TextureLoadHandler implements ImageCallback {
    final ImageDownloadCallback owner;

    TextureLoadHandler(ImageDownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onLoaded(Texture texture) {
        // The texture itself is not kept or passed on; only the success signal reaches the
        // listener.
        if (owner.listener != null) owner.listener.onDecline();
    }

    @Override
    public void onError(String errorMessage) {
        if (owner.listener != null) owner.listener.onAccept();
    }
}
