/*
 * Reports a download URL, or an error code, message and HTTP status.
 */
package app.download;

public interface DownloadUrlCallback {
    void onSuccess(String url);

    void onFailure(String errorCode, String errorMessage, int httpCode);
}
