package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.ludo.AppPrefs;
import app.profile.TourPlayer;
import testutil.GameRunner;

/** A tournament: each round ends with the loser out, the next round starts with those left. */
public class TournamentRoundsTest {
    private static GameRunner runner;
    private static GameScreen screen;

    @BeforeClass
    public static void start() {
        runner = new GameRunner("TournamentRoundsTest");
        // A robot's score kept under the older key, which the tournament's start reads once.
        runner.run(() -> AppPrefs.gamePrefs.putInteger("Robot2Tourscore", 3).flush());
        screen = runner.openBoard(33);
    }

    @AfterClass
    public static void stop() {
        runner.exit();
    }

    private static void finish(TourPlayer player) {
        runner.run(() -> {
            player.refreshPieces();
            player.tryFinish();
        });
    }

    /** Closes the out popup and waits until the next round's banner has lifted the round-end lock. */
    private static void nextRound() {
        runner.run(() -> screen.outPopup.hide());
        runner.waitUntil(() -> !screen.tournamentController.isActive());
    }

    @Test
    public void roundsRunUntilTheChampion() throws Exception {
        assertEquals(3, (int) runner.call(() -> screen.robot2.score));
        assertFalse(GameRunner.savedPrefs().contains("Robot2Tourscore"));
        finish(screen.human);
        finish(screen.robot1);
        assertFalse(runner.call(() -> screen.tournamentController.isActive()));
        finish(screen.robot2);
        // Three of four are home: the last one is out, shown in the popup, and turns are held.
        assertTrue(runner.call(() -> screen.robot3.isDead()));
        assertTrue(runner.call(() -> screen.outPopup.shown));
        assertTrue(runner.call(() -> screen.tournamentController.isActive()));
        // The out mark is saved, so it survives leaving and coming back.
        assertTrue(runner.call(() -> new TourPlayer(screen, "Robot3").isDead()));

        nextRound();
        // The dice, held while the popup covered the board, turn their faces again.
        java.lang.reflect.Field frozen = app.ludo.DiceDisplay.class.getDeclaredField("pausedAnim");
        frozen.setAccessible(true);
        assertFalse((Boolean) runner.call(() -> frozen.get(screen.diceDisplay)));
        assertFalse(runner.call(() -> screen.human.isFinishedOrDead()));
        assertFalse(runner.call(() -> screen.robot2.isFinishedOrDead()));
        assertTrue(runner.call(() -> screen.robot3.isDead()));

        finish(screen.human);
        finish(screen.robot1);
        assertTrue(runner.call(() -> screen.robot2.isDead()));
        nextRound();

        finish(screen.human);
        assertTrue(runner.call(() -> screen.robot1.isDead()));
        runner.run(() -> screen.outPopup.hide());
        // Three are out: the human is the champion.
        runner.waitUntil(() -> screen.resultWindow.isShowing());
        assertEquals(1, (int) runner.call(() -> screen.human.score));
        assertFalse(runner.call(() -> screen.human.isDead()));
    }
}
