package app.download;

public interface DownloadCallback {
    void onSuccess(String url);

    void onFailure(String errorCode, String errorMessage, int httpCode);
}
