package app.profile;

import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;

import app.ludo.ActionListener;
import app.ludo.PairListener;

import app.game.PublishCallback;
import app.network.BluetoothListener;

/**
 * Operations the game requests from its host: sign-in and identity, scores and records, uploads,
 * purchases, ads and splash, links, sound settings, and running work on the UI thread. Results of
 * the network and purchase calls come back through the ActionListener argument passed in. No
 * return value carries them.
 */
public interface GameService {
    boolean isDebug();

    void flush();

    void load();

    void setLevel(int level);

    void setCallback(PairListener listener);

    void logMessage(String message);

    void addListener(Action action);

    void setListener(Action action);

    void setStore(PublishCallback store);

    boolean isPremium();

    String getVersionName();

    void unlockAchievement(int id, PairListener paircallback);

    void setSoundEnabled(boolean enabled);

    void setMusicEnabled(boolean enabled);

    boolean isSignedIn();

    String getPlayerId();

    String getUserId();

    String getToken();

    float getProgress();

    void show();

    void pause();

    void resume();

    void hide();

    String getPlayerName();

    void openLink(String link);

    void uploadData(String target, String name, String type, byte[] data, String tag, ActionListener actionListener);

    void submitScore(String board, String name, String score, ActionListener callback);

    void openUrl(String url, String title);

    void requestReview();

    void fetchRecords(String board, String name, ActionListener callback);

    String getCountryCode();

    void clearCache();

    String getPlatformName();

    void showInterstitial(BluetoothListener listener, Runnable runnable, boolean force);

    void requestPurchase(String productId, String payload, ActionListener callback);

    void signOut();

    void runOnUiThread2(Runnable runnable);

    void runAction(RunnableAction action);

    void refresh();

    void showLeaderboard();

    void showSplash();

    void hideSplash();

    void showAds();

    void hideBanner();

    int getScore();

    boolean isFullscreen();

    boolean isTablet();

    float getVolume();

    boolean isReady();

    boolean isOnline();

    boolean isLoggedIn();
}
