package app.game;

import static org.junit.Assert.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import app.ludo.AppPrefs;
import desktop.DesktopGameService;
import java.lang.reflect.Proxy;
import java.lang.reflect.Field;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testutil.GdxHarness;

/** The corner cards of a game against the computer: the avatar picked for a corner shows there and is saved; a cached picture file takes the player's corner. */
public class CornerAvatarTest {
    private static GdxHarness harness;
    private static MainGame game;

    @BeforeClass public static void start() {
        game = new MainGame(new DesktopGameService());
        harness = new GdxHarness(new ApplicationAdapter() {
            @Override public void create() { Gdx.graphics = phoneSized(Gdx.graphics); game.create(); }
            @Override public void render() { game.render(); }
        }, ".ludo-test/CornerAvatarTest-" + System.nanoTime());
        waitUntil(() -> game.loadingScreen != null && game.getScreen() == game.loadingScreen);
        harness.run(() -> { game.setState(1); game.settings.loadActiveGame(); game.setOverlayVisible(true, 2); });
    }

    @AfterClass public static void stop() throws InterruptedException {
        harness.exit();
        Thread.sleep(1000);
        // AppPrefs keeps the game's preferences for the whole test JVM: leave them as a fresh install has them.
        AppPrefs.gamePrefs.clear();
        AppPrefs.gamePrefs.flush();
    }

    @Test public void chosenAvatarShowsInTheCornerCardAndIsSaved() {
        waitUntil(() -> game.boardScreen != null && game.getScreen() == game.boardScreen);
        GameScreen screen = game.boardScreen;
        harness.run(() -> touch(screen.cornerFrame.getBottomLeft()));
        harness.waitFor(1f);
        harness.run(() -> touch(screen.stage.getRoot().findActor("f3")));
        assertEquals("f3", game.settings.humanImage);
        Object shown = harness.call(() -> ((TextureRegionDrawable) screen.cornerFrame.getBottomLeft().getImageDrawable()).getRegion());
        assertSame(screen.assets.getRegion("f3"), shown);
        assertEquals("f3", savedPrefs().getString("humanImage"));
    }

    @Test public void opponentsCornerTakesItsOwnAvatar() {
        waitUntil(() -> game.boardScreen != null && game.getScreen() == game.boardScreen);
        GameScreen screen = game.boardScreen;
        harness.run(() -> touch(screen.cornerFrame.getTopLeft()));
        harness.waitFor(1f);
        harness.run(() -> touch(screen.stage.getRoot().findActor("m2")));
        assertEquals("m2", game.settings.robot1Image);
        assertEquals("m2", savedPrefs().getString("robot1Image"));
        Object shown = harness.call(() -> ((TextureRegionDrawable) screen.cornerFrame.getTopLeft().getImageDrawable()).getRegion());
        assertSame(screen.assets.getRegion("m2"), shown);
    }

    @Test public void cachedPictureFileTakesThePlayersCorner() {
        waitUntil(() -> game.boardScreen != null && game.getScreen() == game.boardScreen);
        GameScreen screen = game.boardScreen;
        FileHandle cache = Gdx.files.local("profile/image.png");
        try {
            Gdx.files.internal("data1024_1024/bird.png").copyTo(cache);
            harness.run(() -> screen.cornerFrame.setCornerContent("Me", "null", screen.assets.getRegion("f1"), screen.assets.getRegion("profile_border"), 1, true));
            FileHandle shown = harness.call(() -> ((FileTextureData) ((TextureRegionDrawable) screen.cornerFrame.getBottomLeft().getImageDrawable())
                    .getRegion().getTexture().getTextureData()).getFileHandle());
            assertEquals(cache.path(), shown.path());
            // The opponent's corner never reads the player's cached picture.
            harness.run(() -> screen.cornerFrame.setCornerContent("Opponent", "null", screen.assets.getRegion("m1"), screen.assets.getRegion("profile_border"), 2, false));
            assertSame(screen.assets.getRegion("m1"), harness.call(() -> ((TextureRegionDrawable) screen.cornerFrame.getTopLeft().getImageDrawable()).getRegion()));
        } finally {
            cache.delete();
        }
    }

    @Test public void downloadedOpponentPictureBecomesATextureOnTheRenderThread() {
        byte[] png = Gdx.files.internal("data1024_1024/bird.png").readBytes();
        Thread[] loadedOn = {null};
        // Called from this thread, as the cloud download's thread calls it.
        game.homeScreen.setTextureFromBytes(new byte[0], () -> fail("an empty download is no picture"));
        game.homeScreen.setTextureFromBytes(png, () -> loadedOn[0] = Thread.currentThread());
        harness.waitFor(0.3f);
        assertSame(harness.call(Thread::currentThread), loadedOn[0]);
    }

    /** The headless backend reports a 0x0 screen; the game lays out for a phone held upright. */
    private static Graphics phoneSized(Graphics real) {
        return (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[]{Graphics.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getWidth": case "getBackBufferWidth": return 480;
                case "getHeight": case "getBackBufferHeight": return 800;
                default: return m.invoke(real, a);
            }
        });
    }

    private static void touch(Actor actor) {
        InputEvent event = new InputEvent();
        event.setType(InputEvent.Type.touchDown);
        event.setStage(actor.getStage());
        event.setPointer(0);
        event.setButton(0);
        actor.fire(event);
    }

    /** The game's preferences as a restarted program reads them back from their file. */
    private static Preferences savedPrefs() {
        try {
            Field file = HeadlessPreferences.class.getDeclaredField("file");
            file.setAccessible(true);
            return new HeadlessPreferences((FileHandle) file.get(AppPrefs.gamePrefs));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitUntil(java.util.function.BooleanSupplier ready) {
        for (int i = 0; i < 300 && !harness.call(ready::getAsBoolean); i++) harness.waitFor(0.1f);
        assertTrue(harness.call(ready::getAsBoolean));
    }
}
