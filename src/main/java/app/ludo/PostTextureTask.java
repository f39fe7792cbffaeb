package app.ludo;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

/**
 * Runs on the render thread. It owns the pixmap and frees it after masking.
 */
class PostTextureTask implements Runnable {
    final ImageDownloadListener outer;
    final Pixmap pixmap;
    final int radius;

    PostTextureTask(ImageDownloadListener outer, Pixmap pixmap, int radius) {
        this.outer = outer;
        this.pixmap = pixmap;
        this.radius = radius;
    }

    @Override
    public void run() {
        Texture tex = outer.profileCard.createMaskedTexture(pixmap, radius, outer.save);
        tex.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        if (outer.callback != null)
            outer.callback.onLoaded(tex);
        // Disposal must follow masking, because createMaskedTexture reads from this pixmap.
        pixmap.dispose();
    }
}
