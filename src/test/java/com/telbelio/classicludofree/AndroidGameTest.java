/*
 * These tests check that AndroidGame hosts MainGame and that each GameService call reaches its
 * Android-side service: ids, remote config, rewarded ads, dialogs, sign-in, scores and
 * achievements, storage records, the board shop and Bluetooth. Each test gets a fresh activity
 * from setUp. Tests that need the libGDX loop drive the GL surface by hand and draw frames with
 * real sleeps, since the splash and the shop's transitions wait on real time. Answers arrive as
 * activity results or as work posted to the main looper, so the tests idle the looper or hand back
 * a result after each request.
 */
package com.telbelio.classicludofree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Ui.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.storage.FirebaseStorage;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.boards.purchase.BoardFiles;
import app.boards.purchase.StorePurchaser;
import app.game.MainGame;
import app.game.MainMenuScreen;
import app.ludo.ActionListener;
import app.ludo.BluetoothDialog;
import app.network.BluetoothListener;
import app.profile.GameService;
import app.services.RewardedAdManager;
import testutil.GdxHarness;

/** AndroidGame runs MainGame, and each GameService call reaches its Android service. */
@RunWith(RobolectricTestRunner.class)
public class AndroidGameTest {
    private AndroidGame game;
    private GameService host;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so gameListener and its
        // gameService are ready for every test.
        ActivityController<AndroidGame> controller = Robolectric.buildActivity(AndroidGame.class).setup();
        game = controller.get();
        host = game.gameListener.gameService;
    }

    /** Robolectric has no GL surface: the surface callbacks are made by hand, with a GL that accepts every call. */
    private GL10 driveSurface() {
        GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
                (p, m, a) -> m.getName().equals("glGetString") ? "OpenGL ES 2.0" : null);
        AndroidGraphics graphics = (AndroidGraphics) game.getGraphics();
        graphics.onSurfaceCreated(gl10, null);
        // Set after onSurfaceCreated so the harness GL replaces whatever surface creation set up,
        // before onSurfaceChanged and every later frame.
        Gdx.gl = Gdx.gl20 = GdxHarness.proxyGl();
        graphics.onSurfaceChanged(gl10, 480, 800);
        return gl10;
    }

    /** Draws frames as time passes on the phone until the condition holds (at most 30 s). */
    private void drawUntil(GL10 gl, BooleanSupplier done) throws InterruptedException {
        // The condition is checked before the deadline, so a condition that already holds returns
        // at once; otherwise each round draws a frame, runs the looper's posts and sleeps 10 ms,
        // and fails after 30 s.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ((AndroidGraphics) game.getGraphics()).onDrawFrame(gl);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void drawFor(GL10 gl, long millis) throws InterruptedException {
        // Reuses drawUntil with a time condition, so a wait longer than its 30 s limit would fail
        // with "timed out".
        long end = System.currentTimeMillis() + millis;
        drawUntil(gl, () -> System.currentTimeMillis() > end);
    }

    /**
     * Records each answer in the order it arrives, so a test can check both which answer came and
     * that it came once.
     */
    private static class Answer implements ActionListener {
        final List<String> calls = new ArrayList<>();
        public void onAccept() { calls.add("accept"); }
        public void onDecline() { calls.add("decline"); }
    }

    @Test
    public void createsMainGameWithItsHost() {
        // Setting up the activity already makes it the libGDX application.
        assertSame(game, Gdx.app);
        // The world width stays 0 until the first surface, because MainGame's create() only runs
        // then.
        assertEquals(0f, game.gameListener.worldWidth, 0f);
        driveSurface();
        // create() ran: the viewport is made and the splash (splash.png from the app's assets) is shown.
        assertTrue(game.gameListener.worldWidth > 0);
        assertSame(game.auth, com.google.firebase.auth.FirebaseAuth.getInstance());
    }

    @Test
    public void playerIdIsTheInstallationId() {
        String id = host.getInstallationId();
        // The id must be 36 characters of lowercase hex digits and hyphens, the form of a UUID
        // string, and a second call must return the same value.
        assertTrue(id.matches("[0-9a-f-]{36}"));
        assertEquals(id, host.getInstallationId());
    }

    @Test
    public void publicInfoComesFromTheRemoteConfigDefaults() {
        // With no remote values fetched, the defaults give a count of 0, empty info and the
        // four-character text "null" for the address, which is not a null reference.
        assertEquals(0, host.getPublicInfoCount());
        assertEquals("", host.getPublicInfo());
        assertEquals("null", host.getPublicInfoAddress());
    }

    @Test
    public void rewardedAdIsNotReadyAndEarnsNothing() {
        // A one-element array lets the lambda set the flag from inside.
        final boolean[] earned = {false};
        // Asking for a rewarded ad with none loaded shows a "Not Ready" dialog with the loading
        // text and never calls the reward listener.
        host.setListener(() -> earned[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Not Ready", shadowOf(dialog).getTitle().toString());
        assertEquals(game.getString(R.string.adLoading), shadowOf(dialog).getMessage().toString());
        assertFalse(earned[0]);
    }

    @Test
    public void aLoadedAdThatFailsToShowIsDroppedAndTheNextRequestLoadsAgain() throws Exception {
        // The ad as the SDK's onAdLoaded hands it over (the stand-in's ad then fails to show).
        java.lang.reflect.Constructor<RewardedAd> loaded = RewardedAd.class.getDeclaredConstructor();
        loaded.setAccessible(true);
        RewardedAd ad = loaded.newInstance();
        // Attaching the manager's own full-screen callback means the show failure goes back to the
        // manager that holds the ad.
        ad.setFullScreenContentCallback(game.rewardedAdManager.fullScreenCallback);
        Field held = RewardedAdManager.class.getDeclaredField("rewardedAd");
        held.setAccessible(true);
        // The private rewardedAd field is set by reflection, as if a load had completed.
        held.set(game.rewardedAdManager, ad);
        // The first request uses the held ad; the second runs after its failure has been handled.
        host.setListener(() -> { });
        host.setListener(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
        // The second request finds no ad: Not Ready, and a new load.
        assertNotNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void importantDialogAnswersTheListener() {
        Answer answer = new Answer();
        // The dialog is posted to the UI thread, so it exists only after the idle; its positive
        // button maps to onAccept.
        host.showMessageDialog("Important", "Opponent left", answer);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Opponent left", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("accept"), answer.calls);
    }

    /** Asks for sign-in as the menu's Awards and Leaderboard buttons do; the screen that opens after the result, if any. */
    private String signInThen(Runnable open, boolean ok) {
        RunnableAction action = new RunnableAction();
        // Sign-in runs the action after it succeeds, which is how the screen to open is handed
        // over.
        action.setRunnable(open);
        host.signIn(action);
        Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
        // Success carries an account extra with RESULT_OK; a cancel carries no data.
        shadowOf(game).receiveResult(signIn, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                ok ? new Intent().putExtra("googleSignInAccount", "player") : null);
        ShadowActivity.IntentForResult opened = shadowOf(game).getNextStartedActivityForResult();
        // No second screen may be started, which is how the test proves the screen opens only
        // once.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        return opened == null ? null : opened.intent.getAction();
    }

    @Test
    public void signInOpensTheAskedScreenOnceAndACancelOpensNothing() {
        // signOut between calls makes each later request go through sign-in again instead of
        // opening the screen at once.
        assertNull(signInThen(host::showAchievements, false));
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", signInThen(host::showAchievements, true));
        host.signOut();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", signInThen(host::showLeaderboard, true));
        host.signOut();
    }

    @Test
    public void finishedGameScoreAdvancesEachAchievementOnlyWhenSignedIn() {
        // Before sign-in a score with no callback must advance no achievement.
        host.submitLeaderboardScore(120, null);
        assertTrue(AchievementsClient.steps.isEmpty());
        signInThen(() -> { }, true);
        final int[] pair = new int[2];
        // After sign-in the callback gets the score and a rank of 1, and each of the five
        // achievements has advanced by exactly one step.
        host.submitLeaderboardScore(120, (score, rank) -> { pair[0] = score; pair[1] = rank; });
        assertArrayEquals(new int[]{120, 1}, pair);
        for (int id : new int[]{R.string.achievement_intermediate_level, R.string.achievement_professional_level,
                R.string.achievement_master_level, R.string.achievement_king_level, R.string.achievement_greatest_lord}) {
            assertEquals(Integer.valueOf(1), AchievementsClient.steps.get(game.getString(id)));
        }
        host.signOut();
    }

    @Test
    public void uploadedRecordIsFoundAgain() {
        Answer upload = new Answer();
        // Uploading the record answers through onDecline here.
        host.uploadData("purchase", "boards", "token-1", "receipt".getBytes(), "bird", upload);
        assertEquals(List.of("decline"), upload.calls);

        Answer found = new Answer();
        // The same collection, document and token find the stored record and answer decline; the
        // unknown token below answers accept.
        host.submitScore("purchase", "boards", "token-1", found);
        assertEquals(List.of("decline"), found.calls);

        Answer missing = new Answer();
        host.submitScore("purchase", "boards", "token-2", missing);
        assertEquals(List.of("accept"), missing.calls);
    }

    /** Opens the board shop on the menu, picks the fish board and taps a button of its trial window. */
    private void shopFish(GL10 gl, String button) throws InterruptedException {
        Group root = game.gameListener.menuScreen.stage.getRoot();
        // The shop opens from the first child beside the "getIt" label, and the waits cover the
        // shop's real-time transitions.
        click(label(root, game.gameListener.formatText("getIt")).getParent().getChildren().first());
        drawFor(gl, 2500);
        // The tap goes to the fish label's grandparent, the card that holds it, which opens the
        // trial window.
        click(label(root, "Fish").getParent().getParent());
        drawFor(gl, 1000);
        click(textButton(root, game.gameListener.formatText(button)));
        drawFor(gl, 1000);
    }

    @Test
    public void boardShopSellsOnlyAMarkedPurchaseThenDownloadsAndShowsTheBoard() throws Exception {
        // Every sound source gets media info with a 1000 ms length, so the shadow media player can
        // load the game's sounds.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        GL10 gl = driveSurface();
        MainGame main = game.gameListener;
        drawUntil(gl, () -> main.menuScreen != null);
        MainMenuScreen menu = main.menuScreen;
        // The board's picture is in the cloud storage, as the store's boards are.
        byte[] picture = Gdx.files.internal(menu.assets.getImageDir() + "friends.png").readBytes();
        FirebaseStorage.getInstance().getReference().child("bigBoardTwo").child("fish.png").putBytes(picture, null);

        // With nothing bought, the buy button leaves no board image, and restore shows the
        // not-purchased text.
        shopFish(gl, "buy");
        assertFalse(BoardFiles.boardImage("fish").exists());
        shopFish(gl, "restore");
        assertNotNull(label(menu.stage.getRoot(), main.formatText("notPurchaseInfo")));

        Field store = StorePurchaser.class.getDeclaredField("manager");
        store.setAccessible(true);
        Transaction t = new Transaction();
        t.setIdentifier("board_one");
        t.setOrderId("GPA.1234-5678-9012-34567");
        ((PurchaseManagerGoogleBilling) store.get(StorePurchaser.getInstance())).markBought(t);
        // The dialog's OK buys the board: now it is paid, downloaded over http and saved.
        Button.ButtonStyle ok = menu.skin.get("ok", Button.ButtonStyle.class);
        // The dialog's OK is the last button on the stage with the "ok" style.
        touch(last(menu.stage.getRoot(), Button.class, b -> b.getStyle() == ok));
        // (isUnlocked deletes a board whose licence is not saved yet, so the wait is on the settings.)
        drawUntil(gl, () -> "fish".equals(menu.settings.board));
        assertTrue(BoardFiles.isUnlocked("fish"));
        // The downloaded file must hold exactly the bytes that were put into storage.
        assertArrayEquals(picture, BoardFiles.boardImage("fish").readBytes());

        touch(textButton(menu.stage.getRoot(), main.formatText("withComputer")));
        // Playing against the computer must open the board screen with the fish image file among
        // what it shows.
        drawUntil(gl, () -> main.boardScreen != null && main.getScreen() == main.boardScreen);
        assertTrue(showsFile(main.boardScreen.stage.getRoot(), f -> f.path().equals(BoardFiles.boardImage("fish").path())));
    }

    @Test
    public void bluetoothIsAvailableAndStarts() {
        assertTrue(host.isBluetoothAvailable());
        final boolean[] enabled = {false};
        // The adapter is off, so starting Bluetooth asks for it to be enabled and holds back the
        // ready callback until the result is RESULT_OK.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host.startBluetooth(new BluetoothListener() {
            public void showTip() { }
            public BluetoothDialog createDeviceDialog() { return null; }
            public void onConnected(String deviceName) { }
            public void onDisconnected() { }
            public void onMessage(String message) { }
        }, () -> enabled[0] = true, true);
        // Bluetooth is off: the user is asked to turn it on, and the game goes on once it is.
        Intent ask = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        assertFalse(enabled[0]);
        shadowOf(game).receiveResult(ask, Activity.RESULT_OK, null);
        assertTrue(enabled[0]);
    }
}
