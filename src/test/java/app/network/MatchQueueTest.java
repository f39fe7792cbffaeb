package app.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.MainGame;
import aurelienribon.tweenengine.TweenManager;

import org.junit.Test;

/** The queue of the game's own rolls and moves, ticked as the board ticks it. */
public class MatchQueueTest {

    @Test
    public void resetDropsARollQueuedButNotYetTaken() {
        GameMessageSender.getInstance().setGame(new MainGame(null));
        MatchQueue queue = MatchQueue.getInstance();
        queue.init();
        PlayerState roll = new PlayerState();
        roll.setDice(3, 5);
        roll.setKind(16);
        queue.addOutgoing(roll);
        // The session ends before the next tick takes the roll.
        queue.reset();
        boolean[] empty = {false};
        queue.setCallback(() -> empty[0] = true);
        TweenManager ticks = new TweenManager();
        queue.start(ticks);
        ticks.update(0.6f);
        assertTrue(empty[0]);
        assertFalse(roll.isSent());
    }
}
