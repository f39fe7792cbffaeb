/*
 * Runs on the application thread after a download. It asks the listener's ProfileCard to mask the
 * canvas into a circular texture, caching it if requested, then sets linear filtering, reports the
 * texture and frees the canvas.
 */
package app.ludo;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

class PostTextureTask implements Runnable {
    final ImageDownloadListener listener;
    final Pixmap pixmap;
    final int radius;

    PostTextureTask(ImageDownloadListener listener, Pixmap pixmap, int radius) {
        this.listener = listener;
        this.pixmap = pixmap;
        this.radius = radius;
    }

    @Override
    public void run() {
        Texture tex = listener.profileCard.createMaskedTexture(pixmap, radius, listener.save);
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        if (listener.callback != null)
            listener.callback.onLoaded(tex);
        pixmap.dispose();
    }
}
