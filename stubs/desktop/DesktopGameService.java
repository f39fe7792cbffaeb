package desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

import app.game.PublishCallback;
import app.ludo.ActionListener;
import app.ludo.PairListener;
import app.network.BluetoothListener;
import app.profile.Action;
import app.profile.GameService;

/**
 * Stand-in for the phone's host (AndroidGame and its Google, Facebook, Firebase, ads, push and
 * Bluetooth services) on the desktop: never signed in, no ads and no reward earned, purchases
 * unpaid, no Bluetooth, no push messages; the cloud storage is the local folder storage/. What the desktop can do it does: it
 * reports the network, opens the store page, copies shared text to the clipboard, gives a lasting
 * player id and the locale's country, and runs work on the render thread.
 */
public class DesktopGameService implements GameService {
    /** Stand-in for the cloud storage: a folder under the working directory. */
    private static final FileHandle STORAGE = new FileHandle("storage");
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.telbelio.classicludofree";

    /** Whether a network interface other than loopback is up. */
    @Override
    public boolean isNetworkAvailable() {
        try {
            for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (n.isUp() && !n.isLoopback()) return true;
            }
        } catch (SocketException e) {
        }
        return false;
    }

    @Override
    public void flush() {
    }

    @Override
    public void load() {
    }

    @Override
    public void setLevel(int level) {
    }

    @Override
    public void loadPlayerScore(PairListener listener) {
    }

    /** Bluetooth send: there is no link. */
    @Override
    public void sendBluetoothMessage(String message) {
    }

    /** Facebook sign-in: not available. */
    @Override
    public void signInWithFacebook(Action action) {
    }

    /** Rewarded ad: none is shown, so the reward is never earned. */
    @Override
    public void setListener(Action action) {
    }

    /** Push messages: none arrive. */
    @Override
    public void setPushListener(PublishCallback listener) {
    }

    /** Bluetooth available. */
    @Override
    public boolean isBluetoothAvailable() {
        return false;
    }

    /** Store page of the app. */
    @Override
    public String getStoreUrl() {
        return STORE_URL;
    }

    /** Score submission: not signed in, so no rank comes back. */
    @Override
    public void submitLeaderboardScore(int score, PairListener listener) {
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
    }

    @Override
    public void setMusicEnabled(boolean enabled) {
    }

    @Override
    public boolean isSignedIn() {
        return false;
    }

    /** Link of the published info: none. */
    @Override
    public String getPublicInfoAddress() {
        return null;
    }

    @Override
    public String getUserId() {
        return null;
    }

    /** Install hash: the desktop does not check it. */
    @Override
    public String getToken() {
        return "";
    }

    /** Bottom inset: none. */
    @Override
    public float getBottomInset() {
        return 0;
    }

    @Override
    public void showAchievements() {
    }

    @Override
    public void joinBluetoothGame() {
    }

    @Override
    public void hostBluetoothGame() {
    }

    @Override
    public void cancelBluetoothGame() {
    }

    /** Published info: none. */
    @Override
    public String getPublicInfo() {
        return null;
    }

    /** Share: the text goes to the clipboard. */
    @Override
    public void shareText(String text) {
        Gdx.app.getClipboard().setContents(text);
    }

    /** Cloud upload into the local storage folder; onDecline is success, as on the phone. */
    @Override
    public void uploadData(String target, String name, String type, byte[] data, String tag, ActionListener actionListener) {
        STORAGE.child(target).child(name).child(type).writeBytes(data, false);
        actionListener.onDecline();
    }

    /** Purchase record check in the local storage folder: found is onDecline, not found onAccept. */
    @Override
    public void submitScore(String board, String name, String score, ActionListener callback) {
        if (STORAGE.child(board).child(name).child(score).exists()) callback.onDecline();
        else callback.onAccept();
    }

    /** Bluetooth connect: there is no link. */
    @Override
    public void connectBluetoothDevice(String address, String name) {
    }

    /** Feedback: the store page, where a review is left. */
    @Override
    public void requestReview() {
        Gdx.net.openURI(STORE_URL);
    }

    /** Native message dialog: the desktop logs the message. */
    @Override
    public void showMessageDialog(String title, String message, ActionListener listener) {
        Gdx.app.log(title, message);
    }

    @Override
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public void stopBluetoothDiscovery() {
    }

    /** Player id: 8 digits made on the first start and kept in this player's preferences. */
    @Override
    public String getInstallationId() {
        Preferences prefs = Gdx.app.getPreferences("desktopHost");
        if (!prefs.contains("installationId")) {
            prefs.putString("installationId", String.valueOf(MathUtils.random(10000000, 99999999))).flush();
        }
        return prefs.getString("installationId");
    }

    /** Bluetooth start: not available. */
    @Override
    public void startBluetooth(BluetoothListener listener, Runnable enabledCallback, boolean discoverable) {
    }

    /** Board image download: nothing is bought here, so none is downloaded (onAccept). */
    @Override
    public void requestPurchase(String productId, String payload, ActionListener callback) {
        callback.onAccept();
    }

    @Override
    public void signOut() {
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        Gdx.app.postRunnable(runnable);
    }

    /** Sign in, then run: sign-in is not available. */
    @Override
    public void signIn(RunnableAction action) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void showLeaderboard() {
    }

    @Override
    public void showSplash() {
    }

    @Override
    public void hideSplash() {
    }

    /** Bluetooth close: there is no link. */
    @Override
    public void closeBluetooth() {
    }

    /** Facebook log-out: not signed in. */
    @Override
    public void logOutOfFacebook() {
    }

    /** Count of the published info: none. */
    @Override
    public int getPublicInfoCount() {
        return 0;
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public boolean isTablet() {
        return false;
    }

    /** Top edge of the usable area: the whole window height. */
    @Override
    public float getUsableHeight() {
        return Gdx.graphics.getBackBufferHeight();
    }

    /** New session. */
    @Override
    public boolean isNewSession() {
        return true;
    }

    /** Version current: no newer version is known here. */
    @Override
    public boolean isVersionCurrent() {
        return true;
    }

    /** Facebook session. */
    @Override
    public boolean isFacebookLoggedIn() {
        return false;
    }
}
