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
 * player id and the locale's country, and runs work on the render thread. The meaning of
 * each scrambled GameService name is listed in the README.
 */
public class DesktopGameService implements GameService {
    /** Stand-in for the cloud storage: a folder under the working directory. */
    private static final FileHandle STORAGE = new FileHandle("storage");
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=com.telbelio.classicludofree";

    /** Whether a network interface other than loopback is up. */
    @Override
    public boolean isDebug() {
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
    public void setCallback(PairListener listener) {
    }

    /** Bluetooth send: there is no link. */
    @Override
    public void logMessage(String message) {
    }

    /** Facebook sign-in: not available. */
    @Override
    public void addListener(Action action) {
    }

    /** Rewarded ad: none is shown, so the reward is never earned. */
    @Override
    public void setListener(Action action) {
    }

    /** Push messages: none arrive. */
    @Override
    public void setStore(PublishCallback store) {
    }

    /** Bluetooth available. */
    @Override
    public boolean isPremium() {
        return false;
    }

    /** Store page of the app. */
    @Override
    public String getVersionName() {
        return STORE_URL;
    }

    /** Score submission: not signed in, so no rank comes back. */
    @Override
    public void unlockAchievement(int id, PairListener paircallback) {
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
    public String getPlayerId() {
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
    public float getProgress() {
        return 0;
    }

    @Override
    public void show() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    /** Published info: none. */
    @Override
    public String getPlayerName() {
        return null;
    }

    /** Share: the text goes to the clipboard. */
    @Override
    public void openLink(String link) {
        Gdx.app.getClipboard().setContents(link);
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
    public void openUrl(String url, String title) {
    }

    /** Feedback: the store page, where a review is left. */
    @Override
    public void requestReview() {
        Gdx.net.openURI(STORE_URL);
    }

    /** Native message dialog: the desktop logs the message. */
    @Override
    public void fetchRecords(String board, String name, ActionListener callback) {
        Gdx.app.log(board, name);
    }

    @Override
    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    @Override
    public void clearCache() {
    }

    /** Player id: 8 digits made on the first start and kept in this player's preferences. */
    @Override
    public String getPlatformName() {
        Preferences prefs = Gdx.app.getPreferences("desktopHost");
        if (!prefs.contains("installationId")) {
            prefs.putString("installationId", String.valueOf(MathUtils.random(10000000, 99999999))).flush();
        }
        return prefs.getString("installationId");
    }

    /** Bluetooth start: not available. */
    @Override
    public void showInterstitial(BluetoothListener listener, Runnable runnable, boolean force) {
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
    public void runOnUiThread2(Runnable runnable) {
        Gdx.app.postRunnable(runnable);
    }

    /** Sign in, then run: sign-in is not available. */
    @Override
    public void runAction(RunnableAction action) {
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
    public void showAds() {
    }

    /** Facebook log-out: not signed in. */
    @Override
    public void hideBanner() {
    }

    /** Count of the published info: none. */
    @Override
    public int getScore() {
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
    public float getVolume() {
        return Gdx.graphics.getBackBufferHeight();
    }

    /** New session. */
    @Override
    public boolean isReady() {
        return true;
    }

    /** Version current: no newer version is known here. */
    @Override
    public boolean isOnline() {
        return true;
    }

    /** Facebook session. */
    @Override
    public boolean isLoggedIn() {
        return false;
    }
}
