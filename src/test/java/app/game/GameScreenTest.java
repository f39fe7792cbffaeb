/*
 * Opens one board against the computer for the whole class and checks its starting state: player
 * levels, zone order, separate recent-roll and recent-move lists, a reused message dialog, and
 * resigning through a confirm dialog. press touches the newest button with a named skin style, so
 * the button of the dialog shown last is the one chosen.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static testutil.Ui.label;
import static testutil.Ui.last;
import static testutil.Ui.touch;

import com.badlogic.gdx.scenes.scene2d.ui.Button;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.ludo.ConfirmDialog;
import testutil.GameRunner;

/** The board screen opened from the menu for a game against the computer. */
public class GameScreenTest {
    private static GameRunner runner;
    private static GameScreen screen;

    @BeforeClass
    public static void start() {
        runner = new GameRunner("GameScreenTest");
        // As the menu's "With computer" tile does.
        screen = runner.openBoard(1);
    }

    @AfterClass
    public static void stop() {
        runner.exit();
    }

    /** Touches the newest button of the given skin style on the screen's stage. */
    private static void press(String styleName) {
        runner.run(() -> {
            Button.ButtonStyle style = screen.skin.get(styleName, Button.ButtonStyle.class);
            Button button = last(screen.stage.getRoot(), Button.class, b -> b.getStyle() == style);
            assertNotNull(styleName, button);
            touch(button);
        });
    }

    @Test
    public void opensTheBoardForTheHumanAndTheComputer() {
        // The human's level is 34 and the computer's 36; MatchEndTest compares getTurnMode with 34
        // for the human's turn.
        assertEquals(34, (int) runner.call(() -> screen.human.getLevel()));
        assertEquals(36, (int) runner.call(() -> screen.robot1.getLevel()));
        assertSame(screen.zone1, screen.zones.get(0));
        assertSame(screen.zone4, screen.zones.get(3));
    }

    @Test
    public void recentRollsAndRecentMovesAreCheckedInTheirOwnList() {
        runner.run(() -> {
            // Each value goes into one list only, and the four checks show neither list answers
            // for the other's value.
            screen.pushRecentRoll(7);
            screen.pushRecentMove(9);
        });
        assertTrue(runner.call(() -> screen.isRecentRoll(7)));
        assertFalse(runner.call(() -> screen.isRecentMove(7)));
        assertTrue(runner.call(() -> screen.isRecentMove(9)));
        assertFalse(runner.call(() -> screen.isRecentRoll(9)));
    }

    @Test
    public void aMessageDialogShownAgainHoldsOnlyItsNewMessage() {
        runner.run(() -> {
            ConfirmDialog dialog = new ConfirmDialog(screen);
            dialog.show("first", true, false, null);
            dialog.show("second", true, false, null);
        });
        // Showing the same dialog a second time replaces the first label, so only "second" is on
        // the stage; the ok press closes it so later tests start without it.
        assertNull(runner.call(() -> label(screen.stage.getRoot(), "first")));
        assertNotNull(runner.call(() -> label(screen.stage.getRoot(), "second")));
        press("ok");
    }

    @Test
    public void resignAsksFirstAndOnlyOkGivesTheComputerTheWin() {
        runner.run(() -> screen.confirmResign());
        runner.waitFor(0.2f);
        // Cancel leaves the game running with no point to the computer; only the ok of a second
        // confirm ends it with robot1 at score 1.
        press("cancel");
        assertFalse(runner.call(() -> screen.isGameOver()));
        assertEquals(0, (int) runner.call(() -> screen.robot1.score));

        runner.run(() -> screen.confirmResign());
        runner.waitFor(0.2f);
        press("ok");
        assertTrue(runner.call(() -> screen.isGameOver()));
        assertEquals(1, (int) runner.call(() -> screen.robot1.score));
    }
}
