package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;

import java.lang.reflect.Proxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.profile.TourPlayer;
import desktop.DesktopGameService;
import testutil.GdxHarness;

/** A tournament: each round ends with the loser out, the next round starts with those left. */
public class TournamentRoundsTest {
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
        }, ".ludo-test/TournamentRoundsTest-" + System.nanoTime());
        waitUntil(() -> game.loadingScreen != null);
        harness.run(() -> {
            game.setState(33);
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

    private static void finish(TourPlayer player) {
        harness.run(() -> {
            player.refreshPieces();
            player.tryFinish();
        });
    }

    /** Closes the out popup and waits until the next round's banner has lifted the round-end lock. */
    private static void nextRound() {
        harness.run(() -> screen.outPopup.hide());
        waitUntil(() -> !screen.tournamentController.isActive());
    }

    @Test
    public void roundsRunUntilTheChampion() {
        finish(screen.human);
        finish(screen.robot1);
        assertFalse(harness.call(() -> screen.tournamentController.isActive()));
        finish(screen.robot2);
        // Three of four are home: the last one is out, shown in the popup, and turns are held.
        assertTrue(harness.call(() -> screen.robot3.isDead()));
        assertTrue(harness.call(() -> screen.outPopup.shown));
        assertTrue(harness.call(() -> screen.tournamentController.isActive()));
        // The out mark is saved, so it survives leaving and coming back.
        assertTrue(harness.call(() -> new TourPlayer(screen, "Robot3").isDead()));

        nextRound();
        assertFalse(harness.call(() -> screen.human.isFinishedOrDead()));
        assertFalse(harness.call(() -> screen.robot2.isFinishedOrDead()));
        assertTrue(harness.call(() -> screen.robot3.isDead()));

        finish(screen.human);
        finish(screen.robot1);
        assertTrue(harness.call(() -> screen.robot2.isDead()));
        nextRound();

        finish(screen.human);
        assertTrue(harness.call(() -> screen.robot1.isDead()));
        harness.run(() -> screen.outPopup.hide());
        // Three are out: the human is the champion.
        waitUntil(() -> screen.resultWindow.isShowing());
        assertEquals(1, (int) harness.call(() -> screen.human.score));
        assertFalse(harness.call(() -> screen.human.isDead()));
    }
}
