/*
 * Receives the result of the App42 file lookup started by FileFetchTask and routes it through that
 * task's manager and the caller's callback.
 */
package app.profile;

import com.shephertz.app42.paas.sdk.java.App42CallBack;
import com.shephertz.app42.paas.sdk.java.upload.Upload;

class FileFetchCallback
        implements App42CallBack {
    final FileFetchTask task;

    FileFetchCallback(FileFetchTask task) {
        this.task = task;
    }

    /**
     * Logs only in debug, and tells the caller's callback.
     */
    public void onException(Exception ex) {
        task.manager.logError("Profile failed", ex.getMessage());
        task.callback.onFailure(ex);
    }

    /**
     * Only the first file's URL is used. If the list is empty, no download starts and the caller's
     * callback is never told.
     */
    public void onSuccess(Object response) {
        Upload upload = (Upload) response;
        String fileUrl = null;
        for (Upload.File uploadFile : upload.getFileList()) {
            fileUrl = uploadFile.url;
            break;
        }
        task.manager.logError("Profile", "successful");
        if (fileUrl != null) {
            task.manager.downloadImageAsync(fileUrl, task.callback);
        }
    }
}
