/*
 * Starts profile image downloads through libGDX networking and builds circular textures.
 * downloadProfileImage hands the response to TextureDownloadCallback, which pads the image and
 * later calls createCircleTexture on the render thread. downloadToFile hands the response to
 * FileDownloadCallback, which writes the raw bytes to the given file. A single eager instance
 * serves all callers and holds the local PNG path used for saving.
 */
package app.profile;

import app.callbacks.ImageCallback;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;

public class ProfileImageLoader {
	private FileHandle profileFile;
	private static final ProfileImageLoader INSTANCE = new ProfileImageLoader();

	// Private constructor prevents outside instantiation
	private ProfileImageLoader() {
		// The path is in libGDX local storage, and every saved circle overwrites this one file.
		profileFile = Gdx.files.local("profile/image.png");
	}

	// Public method to get the singleton instance
	public static ProfileImageLoader getInstance() {
		return INSTANCE;
	}

	public void downloadProfileImage(String imageUrl, final boolean saveImage, final ImageCallback imageCallback) {
		// A null or empty URL returns without sending a request or calling the callback.
		if (imageUrl == null || imageUrl.isEmpty()) {
			return;
		}
		HttpRequest request = new HttpRequest(Net.HttpMethods.GET);
		request.setUrl(imageUrl);
		Gdx.net.sendHttpRequest(request, new TextureDownloadCallback(this, saveImage, imageCallback));
	}

	public void downloadToFile(final FileHandle imageFile, String imageUrl, final ImageCallback imageCallback) {

		if (imageUrl == null || imageUrl.isEmpty()) {
			return;
		}
		HttpRequest request = new HttpRequest(Net.HttpMethods.GET);
		request.setUrl(imageUrl);
		Gdx.net.sendHttpRequest(request, new FileDownloadCallback(this, imageFile, imageCallback));
	}

	final Texture createCircleTexture(Pixmap pixmap, int radius, boolean saveImage) {
		Pixmap circularPixmap = new Pixmap(pixmap.getWidth(), pixmap.getHeight(), Pixmap.Format.RGBA8888);
		circularPixmap.setColor(new Color(1, 1, 1, 0)); // Transparent background
		circularPixmap.fill();

		circularPixmap.setColor(new Color(1, 1, 1, 1)); // White color for circle
		circularPixmap.fillCircle(pixmap.getWidth() / 2,
				pixmap.getHeight() / 2,
				radius);

		// Copy the source pixels that fall inside the white circle
		for (int w = 0; w < circularPixmap.getWidth(); w++) {
			for (int h = 0; h < circularPixmap.getHeight(); h++) {
				// getPixel returns RGBA8888, so the low byte is alpha. Only pixels inside the
				// opaque white circle take the source colour; the rest stay transparent.
				boolean colorIsWhite = ((circularPixmap.getPixel(w, h) & 0x000000FF)) == 255;
				if (colorIsWhite) {
					circularPixmap.drawPixel(w, h, pixmap.getPixel(w, h));
				}
			}
		}

		Texture texture = new Texture(circularPixmap, Pixmap.Format.RGBA8888, false);

		// The texture already holds the masked pixels; with saveImage the same pixels are also
		// written as a PNG before the pixmap is disposed.
		if (saveImage) {
			PixmapIO.writePNG(profileFile, circularPixmap);
		}
		circularPixmap.dispose();
		return texture;
	}
}
