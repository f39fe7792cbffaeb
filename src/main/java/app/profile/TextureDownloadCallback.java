/*
 * Decodes a downloaded image, pads it into a centred square and posts a TextureReadyRunnable,
 * because the texture must be made on the render thread. Empty bodies and network errors call the
 * callback directly, without postRunnable.
 */
package app.profile;

import app.callbacks.ImageCallback;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;

class TextureDownloadCallback implements HttpResponseListener {
	final ProfileImageLoader loader;
	final boolean saveImage;
	final ImageCallback callback;

	TextureDownloadCallback(ProfileImageLoader loader, boolean saveImage, ImageCallback callback) {
		this.loader = loader;
		this.saveImage = saveImage;
		this.callback = callback;
	}

	@Override
	public void cancelled() {
		if (callback != null) {
			callback.onError("Download cancelled");
		}
	}

	@Override
	public void failed(Throwable t) {
		if (callback != null) {
			callback.onError("Download failed: " + t.getMessage());
		}
	}

	@Override
	public void handleHttpResponse(HttpResponse httpResponse) {
		byte[] content = httpResponse.getResult();
		if (content.length > 0) {
			final Pixmap pixmap = new Pixmap(content, 0, content.length);
			int width = pixmap.getWidth();
			int height = pixmap.getHeight();
			int maxDim = Math.max(pixmap.getWidth(), pixmap.getHeight());
			maxDim = MathUtils.nextPowerOfTwo(maxDim);

			// Non-square images are padded to the next power of two. For example, 300x200 gives
			// maxDim 512, radius (int)(512/2.13) = 240 and offsets x = 106, y = 156.
			int radius = (int) (maxDim / 2.13f);

			int x = (maxDim - width) / 2;
			int y = (maxDim - height) / 2;
			// Square images keep their size and get a full-width circle: 256x256 gives radius 128
			// at offset 0.
			if (width == height) {
				maxDim = width;
				radius = (int) (width / 2.0f);
				x = 0;
				y = 0;
			}
			// Squares under 200 pixels are dropped without any callback. A non-square 150x100
			// image still passes, because it rounds up to 256.
			if (maxDim < 200) {
				pixmap.dispose();
				return;
			}

			Pixmap newPixmap = new Pixmap(maxDim, maxDim, Pixmap.Format.RGBA8888);
			newPixmap.setColor(Color.WHITE);
			newPixmap.drawPixmap(pixmap, x, y, 0, 0, pixmap.getWidth(), pixmap.getHeight());
			pixmap.dispose();

			Gdx.app.postRunnable(new TextureReadyRunnable(this, newPixmap, radius));
		} else {
			if (callback != null) {
				callback.onError("Bad url submitted");
			}
		}
	}
}
