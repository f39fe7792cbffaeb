package app.profile;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.game.GameScreen;
import app.ludo.DiceDisplay;
import app.ludo.SeedWidget;
import testutil.GameRunner;

/** A game against the computer goes on turn after turn: the human plays, the computer plays, the human rolls again. */
public class TurnFlowTest {
    /** What the die buttons and a tap on a marked piece do for the human (GameScreen's listeners). */
    private void playHuman(GameScreen screen) {
        TourPlayer human = screen.human;
        DiceDisplay dice = screen.diceDisplay;
        if (!human.isAtLevel() || dice.busy || !human.active) return;
        if (human.hasMove()) {
            for (SeedWidget seed : screen.seeds) {
                if (seed.isIndicatorVisible()) {
                    human.onPieceSelected(seed);
                    return;
                }
            }
        } else if (dice.getTotal() == 0) {
            human.onStart();
        } else if (dice.getDieOne() > 0 && !human.tryStartSeed(dice.getDieOne()) && !human.tryFirstHouse()) {
            human.selectGroup(dice.getDieOne(), 1);
        } else if (dice.getDieTwo() > 0 && !human.tryStartSeed(dice.getDieTwo()) && !human.tryFirstHouse()) {
            human.selectGroup(dice.getDieTwo(), 2);
        }
    }

    @Test
    public void theComputerPlaysAfterTheHumanAndTheHumanRollsAgain() {
        GameRunner runner = new GameRunner("TurnFlowTest");
        try {
            GameScreen screen = runner.openBoard(1);
            // The tutorial arrow forces a six on die one; a player past the tutorial has used die two.
            runner.run(() -> screen.dismissArrow(false));
            boolean computerHadTurn = false;
            boolean humanRolledAfterIt = false;
            for (int i = 0; i < 1200 && !humanRolledAfterIt; i++) {
                runner.waitFor(0.05f);
                boolean computerTurn = runner.call(() -> screen.robot1.isAtLevel());
                computerHadTurn |= computerTurn;
                if (computerHadTurn && !computerTurn) {
                    humanRolledAfterIt = runner.call(() -> screen.diceDisplay.getTotal() > 0 && screen.human.isAtLevel());
                }
                runner.run(() -> playHuman(screen));
            }
            assertTrue(computerHadTurn);
            assertTrue(humanRolledAfterIt);
        } finally {
            runner.exit();
        }
    }
}
