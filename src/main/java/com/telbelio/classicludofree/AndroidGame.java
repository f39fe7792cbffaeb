/*
 * Android activity that starts the game's services, runs the libGDX game MainGame, and gives it
 * phone features through the inner Host class. onCreate builds the services first, then
 * initializes the game, and only then creates the Bluetooth controller and push manager, since
 * those two need the Gdx.app that initialize() sets. Lifecycle callbacks are forwarded: resume to
 * the games service, activity and permission results to the Bluetooth controller, and saved state
 * to the cloud storage state. Host passes most GameService calls to one of these fields or to the
 * activity's own helpers, posting UI work to the main thread.
 */
package com.telbelio.classicludofree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.google.firebase.auth.FirebaseAuth;
import com.telbelio.classicludofree.onepush.PushManager;

import java.security.MessageDigest;
import java.util.Locale;

import app.boards.purchase.StorePurchaser;
import app.game.MainGame;
import app.game.PublishCallback;
import app.ludo.ActionListener;
import app.ludo.PairListener;
import app.network.BluetoothListener;
import app.profile.Action;
import app.profile.GameService;
import app.services.AdvertImages;
import app.services.CloudStorageState;
import app.services.GamesService;
import app.services.RewardedAdManager;
import app.services.StorageUploader;
import bluetooth.BluetoothController;

/**
 * The game's activity: it runs MainGame and gives it the phone's services through Host.
 */
public class AndroidGame extends AndroidApplication {

    public FirebaseAuth auth;
    public MainGame gameListener;

    GamesService gamesService;
    StorageUploader storageUploader;
    CloudStorageState cloudStorageState;
    RewardedAdManager rewardedAdManager;
    AdvertImages advertImages;
    RemoteConfigLoader remoteConfig;
    BluetoothController bluetoothController;

    /**
     * True until Host.isNewSession first reads it; a recreated activity is a new instance and
     * counts as a new session again.
     */
    private boolean newSession = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        auth = FirebaseAuth.getInstance();
        gamesService = new GamesService();
        gamesService.init(this);
        addAndroidEventListener(gamesService);
        storageUploader = new StorageUploader();
        storageUploader.init(this);
        cloudStorageState = new CloudStorageState();
        cloudStorageState.init(this);
        rewardedAdManager = new RewardedAdManager(this, "YOUR_AD_UNIT_ID");
        advertImages = new AdvertImages(this);
        remoteConfig = new RemoteConfigLoader(this);

        // Set up before MainGame is built and before initialize() starts the game.
        StorePurchaser.getInstance().init(new PurchaseManagerGoogleBilling(), PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE);
        gameListener = new MainGame(new Host());
        initialize(gameListener, new AndroidApplicationConfiguration());
        // Both need Gdx.app: the controller's timers and the push manager's preferences.
        bluetoothController = new BluetoothController(this, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                bluetoothController.handleMessage(msg);
            }
        });
        PushManager.getInstance().init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        gamesService.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code.
        bluetoothController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        bluetoothController.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored in the bundle so that onRestoreInstanceState can read it back after the activity
        // is recreated.
        cloudStorageState.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cloudStorageState.restoreState(savedInstanceState);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void showToast(final String text) {
        // Toasts are shown on the UI thread, so this can be called from the game's render thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AndroidGame.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showMessageDialog(final String title, final String message, final ActionListener listener) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(AndroidGame.this).setTitle(title).setMessage(message)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener may be null; the dialog then just closes.
                                if (listener != null) listener.onAccept();
                            }
                        }).show();
            }
        });
    }

    /**
     * Both runnables are run without a null check, so callers must pass both; dismissing the
     * dialog with back or a touch outside runs neither.
     */
    public void showOkCancelDialog(final String title, final String message, final Runnable ok, final Runnable cancel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(AndroidGame.this).setTitle(title).setMessage(message)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ok.run();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                cancel.run();
                            }
                        }).show();
            }
        });
    }

    private String getStoreUrl() {
        // Built from the package name, so it follows whatever id the app is installed under.
        return "https://play.google.com/store/apps/details?id=" + getPackageName();
    }

    /** SHA-1 of the signing certificate, Base64; empty when it can't be read. */
    private String getInstallHash() {
        try {
            // Only the first certificate is hashed; catching Exception also covers an empty
            // signatures array.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(info.signatures[0].toByteArray());
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    private int getVersionCode() {
        try {
            // 0 when the package can't be found, which isVersionCurrent then compares against.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * GameService for MainGame. It is a nested class because GameService.getUserId() (String)
     * clashes with Context.getUserId() (int).
     */
    class Host implements GameService {
        /** Network available. */
        @Override
        public boolean isNetworkAvailable() {
            return AndroidGame.this.isNetworkAvailable();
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

        /** Player's score and rank from the leaderboard. */
        @Override
        public void loadPlayerScore(PairListener listener) {
            gamesService.loadPlayerScore(listener);
        }

        /** Sends over the Bluetooth link. */
        @Override
        public void sendBluetoothMessage(String message) {
            bluetoothController.sendMessage(message);
        }

        /** Facebook sign-in: there is no Facebook SDK in the app. */
        @Override
        public void signInWithFacebook(Action action) {
        }

        /** Rewarded ad; the action runs when the reward is earned. */
        @Override
        public void setListener(Action action) {
            // Showing the ad and passing the action happen in one call; Host keeps no copy of the
            // action.
            rewardedAdManager.showAd(action);
        }

        /** Push notifications listener. */
        @Override
        public void setPushListener(PublishCallback listener) {
            // The PushManager singleton holds the callback, not Host.
            PushManager.getInstance().setListener(listener);
        }

        /** Bluetooth available. */
        @Override
        public boolean isBluetoothAvailable() {
            return bluetoothController.isAvailable();
        }

        /** Store page of the app. */
        @Override
        public String getStoreUrl() {
            return AndroidGame.this.getStoreUrl();
        }

        /** Leaderboard score submission; each achievement goes one step on. */
        @Override
        public void submitLeaderboardScore(int score, PairListener listener) {
            // Score and achievements get the same number: a score of 5 is submitted and also
            // passed to incrementAchievements.
            gamesService.submitScore(score, listener);
            gamesService.incrementAchievements(score);
        }

        @Override
        public void setSoundEnabled(boolean enabled) {
        }

        @Override
        public void setMusicEnabled(boolean enabled) {
        }

        @Override
        public boolean isSignedIn() {
            return gamesService.isSignedIn();
        }

        /** Link of the published info. */
        @Override
        public String getPublicInfoAddress() {
            return remoteConfig.getPublicAddress();
        }

        @Override
        public String getUserId() {
            // Always null here.
            return null;
        }

        /** Install hash. */
        @Override
        public String getToken() {
            // The token is the signing-certificate hash from getInstallHash, or empty when it
            // can't be read.
            return getInstallHash();
        }

        /** Bottom inset: none. */
        @Override
        public float getBottomInset() {
            return 0;
        }

        /** Achievements screen. */
        @Override
        public void showAchievements() {
            gamesService.showAchievements();
        }

        /** Bluetooth join: scans once location may be used. */
        @Override
        public void joinBluetoothGame() {
            // Posted to the UI thread; startScan runs inside the callback given to
            // ensureLocationPermission, so it waits for that check.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bluetoothController.ensureLocationPermission(new Runnable() {
                        @Override
                        public void run() {
                            bluetoothController.startScan();
                        }
                    });
                }
            });
        }

        /** Bluetooth host. */
        @Override
        public void hostBluetoothGame() {
            // Posted to the UI thread, so the game thread can call it directly.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bluetoothController.hostGame();
                }
            });
        }

        /** Bluetooth cancel: the link is closed. */
        @Override
        public void cancelBluetoothGame() {
            // Unlike closeBluetooth, this leaves the discovery receiver registered.
            bluetoothController.onShutdown();
        }

        /** Published info. */
        @Override
        public String getPublicInfo() {
            return remoteConfig.getPublicInfo();
        }

        /** Share the text. */
        @Override
        public void shareText(String text) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // A null chooser title lets the system use its default.
            startActivity(Intent.createChooser(intent, null));
        }

        /** Cloud upload. */
        @Override
        public void uploadData(String target, String name, String type, byte[] data, String tag, ActionListener actionListener) {
            // All arguments are passed on unchanged to uploadWhenSignedIn.
            storageUploader.uploadWhenSignedIn(target, name, type, data, tag, actionListener);
        }

        /** Purchase record check. */
        @Override
        public void submitScore(String board, String name, String score, ActionListener callback) {
            // board, name and score are passed as given to storageUploader.fetchUrlWhenSignedIn,
            // with the callback.
            storageUploader.fetchUrlWhenSignedIn(board, name, score, callback);
        }

        /** Bluetooth connect to the chosen device. */
        @Override
        public void connectBluetoothDevice(String address, String name) {
            // Both the address and the display name go to the controller.
            bluetoothController.connect(address, name);
        }

        /** Feedback: the store page, where a review is left. */
        @Override
        public void requestReview() {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrl())));
        }

        /** Native message dialog. */
        @Override
        public void showMessageDialog(String title, String message, ActionListener listener) {
            AndroidGame.this.showMessageDialog(title, message, listener);
        }

        @Override
        public String getCountryCode() {
            // Country of the default locale, as the locale reports it.
            return Locale.getDefault().getCountry();
        }

        /** Device list closed: no more discovery updates. */
        @Override
        public void stopBluetoothDiscovery() {
            bluetoothController.unregisterDiscoveryReceiver();
        }

        /** Installation id. */
        @Override
        public String getInstallationId() {
            // Computed by InstallationId with the activity as context.
            return InstallationId.getInstallationId(AndroidGame.this);
        }

        /** Bluetooth start. */
        @Override
        public void startBluetooth(BluetoothListener listener, Runnable enabledCallback, boolean discoverable) {
            // All three arguments are passed to the controller unchanged.
            bluetoothController.start(listener, enabledCallback, discoverable);
        }

        /** Board download. */
        @Override
        public void requestPurchase(String productId, String payload, ActionListener callback) {
            // productId and payload go straight to storageUploader.downloadImage with the
            // callback.
            storageUploader.downloadImage(productId, payload, callback);
        }

        @Override
        public void signOut() {
            gamesService.signOut();
        }

        @Override
        public void runOnUiThread(Runnable runnable) {
            // Activity.runOnUiThread runs the runnable at once when called on the UI thread and
            // posts it otherwise.
            AndroidGame.this.runOnUiThread(runnable);
        }

        /** Sign in, then run the action. */
        @Override
        public void signIn(RunnableAction action) {
            gamesService.signIn(action);
        }

        @Override
        public void refresh() {
        }

        @Override
        public void showLeaderboard() {
            gamesService.showLeaderboards();
        }

        @Override
        public void showSplash() {
        }

        @Override
        public void hideSplash() {
        }

        /** Bluetooth close. */
        @Override
        public void closeBluetooth() {
            // Unregisters the discovery receiver first, then shuts the link down.
            bluetoothController.unregisterDiscoveryReceiver();
            bluetoothController.onShutdown();
        }

        /** Facebook log-out: never logged in. */
        @Override
        public void logOutOfFacebook() {
        }

        /** Count of the published info. */
        @Override
        public int getPublicInfoCount() {
            // The remote config's count is returned as it stands.
            return remoteConfig.getShowPublicInfo();
        }

        @Override
        public boolean isFullscreen() {
            return false;
        }

        @Override
        public boolean isTablet() {
            // The mask takes the size bits out of screenLayout; LARGE (3) and XLARGE (4) count as
            // tablets, NORMAL (2) does not.
            return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        }

        /** Top edge of the usable area: the whole screen height. */
        @Override
        public float getUsableHeight() {
            // Full height in pixels, with nothing taken off for system bars.
            return Gdx.graphics.getHeight();
        }

        /** First menu of this session. */
        @Override
        public boolean isNewSession() {
            // True on the first call only, then false for the rest of this activity's life.
            boolean first = newSession;
            newSession = false;
            return first;
        }

        /** Version current: the remote config's version is not newer than this one. */
        @Override
        public boolean isVersionCurrent() {
            // True when the remote version is not above this build: remote 12 with local 12
            // passes, remote 13 fails; a local 0 from a failed lookup passes only when remote is 0
            // or less.
            return remoteConfig.getAppVersion() <= getVersionCode();
        }

        @Override
        public boolean isFacebookLoggedIn() {
            return false;
        }
    }
}
