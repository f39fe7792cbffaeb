/*
 * Handles the HTTP response for a download to a file. A non-empty body is written to the target
 * file. The outcome, whether done, failed or cancelled, is reported by posting a runnable to the
 * render thread, and that runnable calls the ImageCallback.
 */
package app.profile;

import app.callbacks.ImageCallback;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.files.FileHandle;

class FileDownloadCallback implements HttpResponseListener {
	final FileHandle target;
	final ImageCallback callback;

	FileDownloadCallback(ProfileImageLoader imgLoader, FileHandle target, ImageCallback callback) {
		this.target = target;
		this.callback = callback;
	}

	@Override
	public void cancelled() {
		Gdx.app.postRunnable(new FileDownloadCancelledRunnable(this));

	}

	@Override
	public void failed(Throwable t) {
		Gdx.app.postRunnable(new FileDownloadFailedRunnable(this));
	}

	@Override
	public void handleHttpResponse(HttpResponse httpResponse) {
		byte[] content = httpResponse.getResult();
		boolean done = false;
		if (content.length > 0) {
			// With append set to false, writeBytes replaces the file's contents. An empty body
			// leaves the file as it was and is reported as a failure.
			target.writeBytes(content, false);
			done = true;
		}
		Gdx.app.postRunnable(new FileDownloadDoneRunnable(this, done));
	}
}
