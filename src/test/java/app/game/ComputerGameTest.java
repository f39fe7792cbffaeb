/*
 * Opens a fresh board against the computer for each test and drives it through a GameRunner: the
 * computer's chase choice per level, restart, rotation to the last winner, the names dialog, exit,
 * and resuming a saved game. Buttons are found as the newest one matching a skin style or text and
 * touched as a finger would, then the runner waits briefly for the stage to react. The saved-game
 * flag is cleared before each runner exits, since the preferences are shared.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static testutil.Ui.last;
import static testutil.Ui.touch;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.ludo.SeedWidget;
import testutil.GameRunner;

/** A game against the computer: its level, the in-game menu, and a saved game offered again. */
public class ComputerGameTest {
    private GameRunner runner;
    private MainGame game;
    private GameScreen screen;

    @Before
    public void start() {
        runner = new GameRunner("ComputerGameTest");
        game = runner.game;
        // As the menu's "With computer" tile does without a saved game.
        screen = runner.openBoard(1);
    }

    @After
    public void stop() {
        // The game preferences are shared by the tests of this class: no saved game is left behind.
        runner.run(() -> game.settings.setActiveGame(false));
        runner.exit();
    }

    /** A touch on the newest button with the given skin style or text, as a finger gives it (the game's listeners act on touch down). */
    private void press(Stage stage, Button.ButtonStyle style, String text) {
        runner.run(() -> {
            // last picks the most recently added match, so a dialog shown on top wins over older
            // buttons; contentEquals compares the button's CharSequence text with the wanted
            // string.
            Button button = last(stage.getRoot(), Button.class, b -> b.getStyle() == style
                    || text != null && b instanceof TextButton && text.contentEquals(((TextButton) b).getText()));
            assertNotNull(text, button);
            touch(button);
        });
        // The 0.2-second wait lets the touch's listeners and any dialog transition run before the
        // next step.
        runner.waitFor(0.2f);
    }

    private void pressMenu(String key) {
        runner.run(() -> screen.gameMenu.show());
        runner.waitFor(0.2f);
        // The menu is shown first and given time to appear, then its entry is found by the
        // localised text for key.
        press(screen.stage, null, game.formatText(key));
    }

    private void pressOk() {
        press(screen.stage, screen.skin.get("ok", Button.ButtonStyle.class), null);
    }

    /**
     * Returns the n-th piece owned by player in screen.seeds order, counting from 0, or null when
     * the player owns n or fewer; n = 1 skips the first owned piece and returns the second.
     */
    private SeedWidget seedOf(app.profile.TourPlayer player, int n) {
        int found = 0;
        for (SeedWidget seed : screen.seeds) {
            if (seed.isOwnedBy(player) && found++ == n) return seed;
        }
        return null;
    }

    @Test
    public void onlyOnHardAndAdvancedTheComputerWeighsAnOpponentWithinReachOfItsPiece() {
        // A computer piece on the track with a human piece three squares ahead of it, and one
        // computer piece already home (a computer with none home never chases).
        boolean[] chase = new boolean[4];
        String[] levels = {"Easy", "Normal", "Hard", "Advanced"};
        runner.run(() -> {
            SeedWidget robot = seedOf(screen.robot1, 0);
            SeedWidget human = seedOf(screen.human, 0);
            robot.setState(1);
            robot.setIndex(10);
            seedOf(screen.robot1, 1).setState(3);
            human.setState(1);
            // Scans the 48 track points for the one at the robot's point three ahead and moves the
            // human there, so the human stands exactly three squares in front whatever index
            // numbering each piece uses.
            for (int i = 0; i < 48; i++) {
                if (human.getPoint(i).samePositionAs(robot.pointAhead(3))) human.setIndex(i);
            }
            assertTrue(robot.isPathClear(human, 3));
            for (int l = 0; l < 4; l++) {
                screen.settings.opponentLevel = levels[l];
                // The board stays the same and only the level changes between the four canChain(3)
                // calls.
                chase[l] = robot.canChain(3);
            }
            // With captures switched off no level weighs it.
            screen.settings.noCapture = true;
            // The level is still Advanced here, which chases, and the result is OR-ed into the
            // Easy entry, so assertFalse below fails if noCapture lets it chase.
            chase[0] |= robot.canChain(3);
        });
        assertFalse(chase[0]);
        assertFalse(chase[1]);
        assertTrue(chase[2]);
        assertTrue(chase[3]);
    }

    @Test
    public void restartFromTheMenuPutsEveryPieceBackInBase() {
        runner.run(() -> {
            seedOf(screen.human, 0).setState(1);
            seedOf(screen.human, 0).setIndex(12);
        });
        pressMenu("restart");
        pressOk();
        // The piece's return is awaited before reading its position, which is 0 in base.
        runner.waitUntil(() -> seedOf(screen.human, 0).isIdle());
        assertEquals(0, (int) runner.call(() -> seedOf(screen.human, 0).getPosition()));
        assertFalse(runner.call(() -> screen.isGameOver()));
    }

    @Test
    public void withRotateOnTheBoardTurnsToTheLastWinnerOnRestart() {
        runner.run(() -> {
            screen.settings.allowRotate = true;
            screen.setWinnerName("Human");
        });
        pressMenu("restart");
        pressOk();
        // With Human the last winner the board turns to -90 degrees and the human's primary link
        // is zone4; with Robot1 it is back at 0 and zone1.
        assertEquals(-90, (int) runner.call(() -> screen.getBoardAngle()));
        assertSame(screen.zone4, runner.call(() -> screen.human.getPrimaryLink()));

        runner.run(() -> screen.setWinnerName("Robot1"));
        pressMenu("restart");
        pressOk();
        assertEquals(0, (int) runner.call(() -> screen.getBoardAngle()));
        assertSame(screen.zone1, runner.call(() -> screen.human.getPrimaryLink()));
    }

    @Test
    public void changeNamesFromTheMenuOpensTheNamesDialog() {
        pressMenu("changeNames");
        assertTrue(runner.call(() -> screen.playerNamesDialog.isShowing()));
        assertFalse(runner.call(() -> screen.gameMenu.isShowing()));
        // The title sits at the top inside its panel.
        assertTrue(runner.call(() -> {
            com.badlogic.gdx.scenes.scene2d.ui.Label title = testutil.Ui.label(screen.stage.getRoot(), game.formatText("names"));
            // The title's top may not pass its parent's height, so it lies within the panel.
            return title.getTop() <= title.getParent().getHeight();
        }));
    }

    @Test
    public void exitFromTheMenuGoesBackToTheMainMenu() {
        pressMenu("exit");
        runner.waitUntil(() -> game.getScreen() == game.menuScreen);
    }

    @Test
    public void aGameLeftInTheMiddleIsResumedWithTheSameBoardPiecesAndTurn() {
        runner.run(() -> {
            seedOf(screen.human, 0).setState(1);
            seedOf(screen.human, 0).setIndex(9);
            seedOf(screen.robot1, 1).setState(1);
            seedOf(screen.robot1, 1).setIndex(20);
            // As a piece leaving base does (SeedWidget.startMove): the game counts as begun.
            screen.human.ensureStarted();
        });
        // Turn and board angle are recorded before leaving, to compare with the resumed game.
        int turn = runner.call(() -> screen.getTurnMode());
        int angle = runner.call(() -> screen.getBoardAngle());
        pressMenu("exit");
        runner.waitUntil(() -> game.getScreen() == game.menuScreen);
        runner.waitFor(1f);
        // From the menu, the "With computer" tile and then the OK button, matched by style in the
        // menu's skin, reopen the board with the saved game.
        press(game.menuScreen.stage, null, game.formatText("withComputer"));
        press(game.menuScreen.stage, game.menuScreen.skin.get("ok", Button.ButtonStyle.class), null);
        runner.waitUntil(() -> game.getScreen() == game.boardScreen);
        // Reassigned so seedOf reads the pieces of the resumed board screen.
        screen = game.boardScreen;
        // The test waits for the saved position 9 before checking the rest; the untouched second
        // human piece is still at 0.
        runner.waitUntil(() -> seedOf(screen.human, 0).getPosition() == 9);
        assertEquals(1, (int) runner.call(() -> seedOf(screen.human, 0).getState()));
        assertEquals(20, (int) runner.call(() -> seedOf(screen.robot1, 1).getPosition()));
        assertEquals(0, (int) runner.call(() -> seedOf(screen.human, 1).getPosition()));
        assertEquals(turn, (int) runner.call(() -> screen.getTurnMode()));
        assertEquals(angle, (int) runner.call(() -> screen.getBoardAngle()));
    }
}
