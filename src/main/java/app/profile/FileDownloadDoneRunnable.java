/*
 * Reports a finished file download. A written file gives onLoaded with null, because no texture is
 * made. An empty response gives an error.
 */
package app.profile;

class FileDownloadDoneRunnable implements Runnable {
	final FileDownloadCallback owner;
	final boolean success;

	FileDownloadDoneRunnable(FileDownloadCallback owner, boolean success) {
		this.owner = owner;
		this.success = success;
	}

	@Override
	public void run() {

		if (success) {

			if (owner.callback != null) {
				owner.callback.onLoaded(null);
			}
		} else {
			if (owner.callback != null) {
				owner.callback.onError("Bad url submitted");
			}
		}
	}
}
