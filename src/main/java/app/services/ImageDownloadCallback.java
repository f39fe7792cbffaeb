/*
 * Receives the result of looking up a download URL and, on success, downloads the image to a local
 * file through ProfileImageLoader. Failure to get the URL calls onAccept on the listener straight
 * away; the download's own outcome is reported later through TextureLoadHandler. The listener may
 * be null, and then no call is made.
 */
package app.services;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import app.ludo.ActionListener;

import app.download.DownloadUrlCallback;

import app.profile.ProfileImageLoader;

class ImageDownloadCallback implements DownloadUrlCallback {
    /**
     * Joined directly to fileName without a separator, so it must end with one; for example
     * "boards/" and "red.png" give "boards/red.png".
     */
    final String folder;
    final String fileName;
    final ActionListener listener;

    ImageDownloadCallback(StorageUploader owner, String folder, String fileName, ActionListener listener) {
        this.folder = folder;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    public void onFailure(String errorCode, String errorMessage, int httpCode) {
        // A URL lookup failure is reported the same way as a failed image load, through onAccept.
        if (listener != null) listener.onAccept();
    }

    @Override
    public void onSuccess(String imageUrl) {
        // Gdx.files.local resolves the joined path against the app's local storage.
        FileHandle file = Gdx.files.local(folder + fileName);
        // Passing this lets the handler reach the listener once the download finishes.
        ProfileImageLoader.getInstance().downloadToFile(file, imageUrl, new TextureLoadHandler(this));
    }
}
