/*
 * Runs on the render thread after a cancelled file download and reports it to the callback, if
 * there is one.
 */
package app.profile;

class FileDownloadCancelledRunnable implements Runnable {
	final FileDownloadCallback owner;

	FileDownloadCancelledRunnable(FileDownloadCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.callback != null) {
			owner.callback.onError("Download cancelled");
		}
	}
}
