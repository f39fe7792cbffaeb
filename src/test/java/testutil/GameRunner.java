package testutil;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import app.game.GameScreen;
import app.game.MainGame;
import app.ludo.AppPrefs;
import app.profile.GameService;
import desktop.DesktopGameService;

import static org.junit.Assert.assertTrue;

/** The real MainGame on the headless harness, in a 480x800 window, up to its main menu. */
public final class GameRunner {
    public final MainGame game;
    public final GdxHarness harness;

    public GameRunner(String name) {
        this(name, new DesktopGameService());
    }

    public GameRunner(String name, GameService host) {
        game = new MainGame(host);
        harness = new GdxHarness(new ApplicationAdapter() {
            @Override
            public void create() {
                // The headless backend reports a 0x0 window; the game sizes its fonts from it.
                final Graphics base = Gdx.graphics;
                Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class[]{Graphics.class}, (p, m, a) -> {
                    String n = m.getName();
                    if (n.equals("getWidth") || n.equals("getBackBufferWidth")) return 480;
                    if (n.equals("getHeight") || n.equals("getBackBufferHeight")) return 800;
                    return m.invoke(base, a);
                });
                game.create();
            }

            @Override
            public void render() {
                game.render();
            }
        }, ".ludo-test/" + name + "-" + System.nanoTime());
        waitUntil(() -> game.menuScreen != null);
    }

    /** Opens the board as the game modes do: state 1 with the computer, 33 the tournament. */
    public GameScreen openBoard(int state) {
        run(() -> {
            game.setState(state);
            game.settings.loadActiveGame();
            game.setOverlayVisible(true, 2);
        });
        waitUntil(() -> game.boardScreen != null && game.getScreen() == game.boardScreen);
        return game.boardScreen;
    }

    /** Lets the game run until the condition holds (on the render thread), for at most 30 s. */
    public void waitUntil(BooleanSupplier condition) {
        waitUntil(30, condition::getAsBoolean);
    }

    /** The same with a time limit in seconds, for a condition that may throw. */
    public void waitUntil(int seconds, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!harness.call(condition)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            harness.waitFor(0.1f);
        }
    }

    public <T> T call(Callable<T> call) {
        return harness.call(call);
    }

    public void run(Runnable r) {
        harness.run(r);
    }

    public void waitFor(float seconds) {
        harness.waitFor(seconds);
    }

    public void exit() {
        harness.exit();
    }

    /** The game's preferences as a restarted program reads them back from their file. */
    public static Preferences savedPrefs() {
        try {
            Field file = HeadlessPreferences.class.getDeclaredField("file");
            file.setAccessible(true);
            return new HeadlessPreferences((FileHandle) file.get(AppPrefs.gamePrefs));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
