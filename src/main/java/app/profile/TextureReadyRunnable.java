/*
 * Finishes a texture download on the render thread, where a GL texture can be made. It masks the
 * padded pixmap to a circle, sets linear filtering and hands the texture to the callback.
 */
package app.profile;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

class TextureReadyRunnable implements Runnable {
	final TextureDownloadCallback owner;
	final Pixmap pixmap;
	final int radius;

	TextureReadyRunnable(TextureDownloadCallback owner, Pixmap pixmap, int radius) {
		this.owner = owner;
		this.pixmap = pixmap;
		this.radius = radius;
	}

	@Override
	public void run() {
		Texture texture = owner.loader.createCircleTexture(pixmap, radius, owner.saveImage);
		texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		if (owner.callback != null) {
			owner.callback.onLoaded(texture);
		}
	}
}
