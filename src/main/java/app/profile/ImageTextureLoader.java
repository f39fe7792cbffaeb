package app.profile;

import app.game.MainGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public class ImageTextureLoader {
	private Texture texture;

	public ImageTextureLoader(MainGame app) {
	}

	public void setTextureFromBytes(byte[] content, final Runnable onLoaded) {

		// Null or empty content returns without calling onLoaded.
		if (content == null) return;
		if (content.length > 0) {
			final Pixmap pixmap = new Pixmap(content, 0, content.length);
			// The pixmap is decoded on the calling thread. The texture is created on the render
			// thread, which needs a GL context.
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					// The earlier picture and the decoded pixmap are no longer needed once the
					// texture holds the new one.
					if (texture != null) texture.dispose();
					texture = new Texture(pixmap);
					pixmap.dispose();
					if (onLoaded != null) {
						onLoaded.run();
					}
				}
			});
		}
	}
}
