package app.ludo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A delayed action fires once after its delay, counted in update() calls at 50 per second. */
public class DelayedActionTest {

    @Test
    public void delaysOfAFractionOfAFrameOrOfZeroFireOnce() {
        for (float seconds : new float[]{0.25f, 0f}) {
            DelayedAction action = new DelayedAction();
            int[] fired = {0};
            action.schedule(seconds, () -> fired[0]++);
            for (int i = 0; i < 20; i++) {
                action.update();
            }
            assertEquals(1, fired[0]);
        }
    }
}
