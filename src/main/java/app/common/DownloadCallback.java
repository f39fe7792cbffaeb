package app.common;

/**
 * Result of a cloud file download: the bytes, then success; or the failure.
 */
public interface DownloadCallback {
    void onSuccess();

    void onData(byte[] data);

    void onFailure(Exception e);
}
