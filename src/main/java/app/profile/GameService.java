/*
 * Declares, as one interface, the services the game calls on its host platform. These cover
 * sign-in and social login, leaderboards, achievements and score upload, purchases, Bluetooth
 * hosting, joining, discovery and messaging, sharing and review prompts, splash control, sound and
 * music switches, and device facts such as insets, usable height, tablet and fullscreen state.
 * Several calls take a listener, Action, RunnableAction or Runnable to hear back instead of
 * returning a value. runOnUiThread accepts work to schedule on the UI thread.
 */
package app.profile;

import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

import app.ludo.ActionListener;
import app.ludo.PairListener;

import app.game.PublishCallback;
import app.network.BluetoothListener;

public interface GameService {
    boolean isNetworkAvailable();

    void flush();

    void load();

    void setLevel(int level);

    void loadPlayerScore(PairListener listener);

    void sendBluetoothMessage(String message);

    void signInWithFacebook(Action action);

    void setListener(Action action);

    void setPushListener(PublishCallback listener);

    boolean isBluetoothAvailable();

    String getStoreUrl();

    void submitLeaderboardScore(int score, PairListener listener);

    void setSoundEnabled(boolean enabled);

    void setMusicEnabled(boolean enabled);

    boolean isSignedIn();

    String getPublicInfoAddress();

    String getUserId();

    String getToken();

    float getBottomInset();

    void showAchievements();

    void joinBluetoothGame();

    void hostBluetoothGame();

    void cancelBluetoothGame();

    String getPublicInfo();

    void shareText(String text);

    void uploadData(String target, String name, String type, byte[] data, String tag, ActionListener actionListener);

    void submitScore(String board, String name, String score, ActionListener callback);

    void connectBluetoothDevice(String address, String name);

    void requestReview();

    void showMessageDialog(String title, String message, ActionListener listener);

    String getCountryCode();

    void stopBluetoothDiscovery();

    String getInstallationId();

    void startBluetooth(BluetoothListener listener, Runnable enabledCallback, boolean discoverable);

    void requestPurchase(String productId, String payload, ActionListener callback);

    void signOut();

    void runOnUiThread(Runnable runnable);

    void signIn(RunnableAction action);

    void refresh();

    void showLeaderboard();

    void showSplash();

    void hideSplash();

    void closeBluetooth();

    void logOutOfFacebook();

    int getPublicInfoCount();

    boolean isFullscreen();

    boolean isTablet();

    float getUsableHeight();

    boolean isNewSession();

    boolean isVersionCurrent();

    boolean isFacebookLoggedIn();
}
