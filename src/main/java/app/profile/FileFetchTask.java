/*
 * Runnable that asks the manager's upload service for a file by name, passing a FileFetchCallback
 * that holds this task for its manager and callback.
 */
package app.profile;

import app.common.DownloadCallback;

class FileFetchTask
        implements Runnable {
    final CloudManager manager;
    final String fileName;
    final DownloadCallback callback;

    FileFetchTask(CloudManager manager, String fileName, DownloadCallback callback) {
        this.manager = manager;
        this.fileName = fileName;
        this.callback = callback;
    }

    public void run() {
        manager.uploadService.getFileByName(fileName, new FileFetchCallback(this));
    }
}
