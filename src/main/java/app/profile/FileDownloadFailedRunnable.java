/*
 * Reports a failed file download to the callback on the render thread; the Throwable is not passed
 * on.
 */
package app.profile;

class FileDownloadFailedRunnable implements Runnable {
	final FileDownloadCallback owner;

	FileDownloadFailedRunnable(FileDownloadCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.callback != null) {
			owner.callback.onError("Download failed");
		}
	}
}
