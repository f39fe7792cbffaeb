package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;

import java.lang.reflect.Proxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.ludo.SeedWidget;
import desktop.DesktopGameService;
import testutil.GdxHarness;

/** The end of a game against the computer: result, win dialog quote, next game, resign, save. */
public class MatchEndTest {
    private static MainGame game;
    private static GdxHarness harness;
    private static GameScreen screen;

    @BeforeClass
    public static void start() {
        game = new MainGame(new DesktopGameService());
        harness = new GdxHarness(new ApplicationAdapter() {
            @Override
            public void create() {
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
        }, ".ludo-test/MatchEndTest-" + System.nanoTime());
        waitUntil(() -> game.loadingScreen != null);
        harness.run(() -> {
            game.setState(1);
            game.settings.loadActiveGame();
            game.setOverlayVisible(true, 2);
        });
        waitUntil(() -> game.boardScreen != null && game.getScreen() == game.boardScreen);
        screen = game.boardScreen;
    }

    @AfterClass
    public static void stop() {
        harness.exit();
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 300 && !harness.call(condition::getAsBoolean); i++) {
            harness.waitFor(0.1f);
        }
        assertTrue(harness.call(condition::getAsBoolean));
    }

    private static boolean allHome(app.profile.TourPlayer player) {
        for (SeedWidget seed : screen.seeds) {
            if (seed.isOwnedBy(player) && !seed.isDone()) return false;
        }
        return true;
    }

    @Test
    public void aWinShowsTheQuoteAndTheResultAndClosingStartsTheNextGame() {
        int quote = harness.call(() -> game.preferences.getInteger("quoteIndex"));
        harness.run(() -> {
            screen.robot1.refreshPieces();
            screen.robot1.tryFinish();
        });
        assertTrue(harness.call(() -> screen.isGameOver()));
        assertEquals(1, (int) harness.call(() -> screen.robot1.score));
        // The win dialog types the next quote, then the result window names the winner.
        assertEquals(quote + 1, (int) harness.call(() -> game.preferences.getInteger("quoteIndex")));
        assertTrue(harness.call(() -> screen.resultWindow.isShowing()));

        harness.run(() -> screen.resultWindow.hide());
        waitUntil(() -> !screen.isGameOver() && !allHome(screen.robot1));
        // The loser (the human) starts the next game.
        assertEquals(34, (int) harness.call(() -> screen.getTurnMode()));
    }

    @Test
    public void leavingTheScreenSavesTurnAndLastWinner() {
        harness.run(() -> screen.setOpponentName("Robot1"));
        harness.run(() -> screen.pause());
        assertEquals("Robot1", harness.call(() -> screen.prefs.getString("winner")));
        assertEquals((int) harness.call(() -> screen.getTurnMode()), (int) harness.call(() -> screen.prefs.getInteger("turn")));
        harness.run(() -> screen.resume());
    }
}
