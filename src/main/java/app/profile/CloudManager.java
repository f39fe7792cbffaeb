/*
 * Singleton that fetches files stored in the App42 upload service and delivers their bytes to a
 * DownloadCallback. initialize must run first, because it sets up the SDK and the UploadService
 * that FileFetchTask uses. loadProfileFile posts a FileFetchTask to the render thread. That task's
 * lookup reports through FileFetchCallback, which passes the file's URL to downloadImageAsync.
 * downloadImageAsync reads the bytes on a new thread and hands success back to the render thread.
 */
package app.profile;

import app.common.AppConfig;
import app.common.DownloadCallback;
import com.badlogic.gdx.Gdx;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.shephertz.app42.paas.sdk.java.App42API;
import com.shephertz.app42.paas.sdk.java.App42Log;
import com.shephertz.app42.paas.sdk.java.upload.UploadService;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class CloudManager {
    private static final CloudManager instance = new CloudManager();
    UploadService uploadService;
    private boolean debug = false;

    private CloudManager() {
    }

    /**
     * Reads the whole response into memory in 64-byte chunks. It returns an empty array for a null
     * or empty address and null when opening or reading fails, and downloadImageAsync treats both
     * as failure.
     */
    private byte[] downloadBytes(String address) {
        if (address == null || address.equals("") || address.isEmpty()) return new byte[0];
        InputStream in = null;
        try {
            URL url = new URL(address);
            in = new BufferedInputStream(FirebasePerfUrlConnection.openStream(url));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[64];
            int n;
            while (-1 != (n = in.read(buf))) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            return out.toByteArray();
        } catch (IOException ex) {
            ex.printStackTrace();
            // A read that fails part way still closes the stream and its connection.
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    public static CloudManager getInstance() {
        return instance;
    }

    /**
     * A null or empty address does nothing, so the callback is never called. On success, onData
     * and onSuccess run on the render thread through postRunnable, but onFailure is called
     * directly on the background thread.
     */
    final void downloadImageAsync(final String address, final DownloadCallback callback) {
        if (address != null && !address.isEmpty()) {
            Thread bgThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final byte[] data = downloadBytes(address);
                    if (data != null && data.length != 0) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                callback.onData(data);
                                callback.onSuccess();
                            }
                        });
                    } else {
                        callback.onFailure(new Exception("Image download failed"));
                    }
                }
            });
            bgThread.start();
        }
    }

    /**
     * Logs only when debug is true, and nothing in this class sets it.
     */
    final void logError(String tag, String msg) {
        if (debug) Gdx.app.error(tag, msg);
    }

    /**
     * A null or empty name returns without calling the callback.
     */
    public void loadProfileFile(final String fileName, final DownloadCallback callback) {
        if (fileName == null || fileName.isEmpty()) return;
        Gdx.app.postRunnable(new FileFetchTask(this, fileName, callback));
    }

    /**
     * Must run before loadProfileFile, because FileFetchTask dereferences uploadService.
     */
    public void initialize() {
        App42API.initialize("YOUR_APP42_API_KEY", "YOUR_APP42_SECRET_KEY");

        if (debug) App42Log.setDebug(true);
        uploadService = App42API.buildUploadService();
        if (AppConfig.enabled) setUser(AppConfig.user);
    }

    /**
     * A null or empty user is ignored, which leaves any user set earlier in place.
     */
    public void setUser(String user) {
        if (user != null && !user.isEmpty()) {
            App42API.setLoggedInUser(user);
        }
    }
}
