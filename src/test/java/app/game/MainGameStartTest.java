/*
 * Starts the game once for the class and checks the splash-to-menu flow and the install check.
 * waitForMenu polls the current screen on the render thread up to 100 times, 0.1 seconds apart,
 * about ten seconds, and returns the first MainMenuScreen that is not the given one, or else
 * whatever screen is current at the end so the caller's assertion fails.
 */
package app.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testutil.GameRunner;

/** The start: logo splash, then the main menu; leaving a game through the overlay builds the menu again. */
public class MainGameStartTest {
    private static GameRunner runner;
    private static MainGame game;

    @BeforeClass
    public static void start() {
        runner = new GameRunner("MainGameStartTest");
        game = runner.game;
    }

    @AfterClass
    public static void stop() {
        runner.exit();
    }

    /**
     * notThis lets a caller wait for a newly built menu after the old one; null accepts any menu.
     */
    private static Object waitForMenu(Object notThis) {
        for (int i = 0; i < 100; i++) {
            Object screen = runner.call(() -> game.getScreen());
            if (screen instanceof MainMenuScreen && screen != notThis) return screen;
            runner.waitFor(0.1f);
        }
        return runner.call(() -> game.getScreen());
    }

    @Test
    public void splashLeadsToTheMainMenu() {
        Object screen = waitForMenu(null);
        assertTrue(screen instanceof MainMenuScreen);
        assertSame(game.menuScreen, screen);
        assertNotNull(runner.call(() -> game.formatText("important")));
        // Back from a game: the overlay with action 1 reloads the menu assets and builds a new menu.
        runner.run(() -> game.setOverlayVisible(true, 1));
        Object again = waitForMenu(screen);
        assertTrue(again instanceof MainMenuScreen);
        // A new instance, not the earlier menu, shows the menu was rebuilt.
        assertNotSame(screen, again);
    }

    @Test
    public void installCheckExitsOnAndroidWhenTheHashDoesNotMatch() {
        final MainMenuScreen menu = (MainMenuScreen) waitForMenu(null);
        final AtomicBoolean exited = new AtomicBoolean();
        boolean desktopExit = runner.call(() -> {
            final Application base = Gdx.app;
            try {
                // The first proxy reports Android and records exit instead of quitting; every
                // other call goes to the real app.
                Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[]{Application.class}, (p, m, a) -> {
                    if (m.getName().equals("getType")) return Application.ApplicationType.Android;
                    if (m.getName().equals("exit")) { exited.set(true); return null; }
                    return m.invoke(base, a);
                });
                menu.show();
                // Read and cleared before the second show, so the two results stay apart.
                boolean androidExit = exited.getAndSet(false);
                // This proxy forwards getType to the real app, so show runs with the runner's own
                // platform type.
                Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[]{Application.class}, (p, m, a) -> {
                    if (m.getName().equals("exit")) { exited.set(true); return null; }
                    return m.invoke(base, a);
                });
                menu.show();
                // Asserted only after both shows, inside the try, so finally restores Gdx.app
                // whether it passes or fails.
                assertTrue("a rebuilt app has no matching install hash and exits on Android", androidExit);
                return exited.get();
            } finally {
                Gdx.app = base;
            }
        });
        assertFalse("the desktop skips the install check", desktopExit);
    }
}
