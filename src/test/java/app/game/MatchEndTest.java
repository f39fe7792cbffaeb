/*
 * Shares one board against the computer between its tests and checks the end of a game: making the
 * computer finish ends it with one point, advances the quote index and shows the result window,
 * and closing that starts a next game where the human moves; pausing saves the winner and turn to
 * preferences.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.ludo.SeedWidget;
import testutil.GameRunner;

/** The end of a game against the computer: result, win dialog quote, next game, resign, save. */
public class MatchEndTest {
    private static GameRunner runner;
    private static MainGame game;
    private static GameScreen screen;

    @BeforeClass
    public static void start() {
        runner = new GameRunner("MatchEndTest");
        game = runner.game;
        screen = runner.openBoard(1);
    }

    @AfterClass
    public static void stop() {
        runner.exit();
    }

    /**
     * True only when every seed owned by player is done; a player owning no seeds counts as all
     * home.
     */
    private static boolean allHome(app.profile.TourPlayer player) {
        for (SeedWidget seed : screen.seeds) {
            if (seed.isOwnedBy(player) && !seed.isDone()) return false;
        }
        return true;
    }

    @Test
    public void aWinShowsTheQuoteAndTheResultAndClosingStartsTheNextGame() {
        int quote = runner.call(() -> game.preferences.getInteger("quoteIndex"));
        runner.run(() -> {
            screen.robot1.refreshPieces();
            // Both calls run together on the render thread; the assertions below show they end the
            // game with robot1 as winner.
            screen.robot1.tryFinish();
        });
        assertTrue(runner.call(() -> screen.isGameOver()));
        assertEquals(1, (int) runner.call(() -> screen.robot1.score));
        // The win dialog types the next quote, then the result window names the winner.
        assertEquals(quote + 1, (int) runner.call(() -> game.preferences.getInteger("quoteIndex")));
        assertTrue(runner.call(() -> screen.resultWindow.isShowing()));

        runner.run(() -> screen.resultWindow.hide());
        // Waits until a new game is running and the computer's pieces are no longer all home.
        runner.waitUntil(() -> !screen.isGameOver() && !allHome(screen.robot1));
        // The loser (the human) starts the next game.
        assertEquals(34, (int) runner.call(() -> screen.getTurnMode()));
    }

    @Test
    public void leavingTheScreenSavesTurnAndLastWinner() {
        runner.run(() -> screen.setWinnerName("Robot1"));
        // pause writes the winner and turn to the preferences; resume afterwards returns the
        // screen to play for any later test.
        runner.run(() -> screen.pause());
        assertEquals("Robot1", runner.call(() -> screen.prefs.getString("winner")));
        assertEquals((int) runner.call(() -> screen.getTurnMode()), (int) runner.call(() -> screen.prefs.getInteger("turn")));
        runner.run(() -> screen.resume());
    }
}
