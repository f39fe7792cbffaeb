/*
 * Runs a single shared static tick sequence. start fires an immediate onTick, and each later tick
 * call advances elapsed by a fixed step; this fires onTick once per interval until count reaches
 * total, then onFinish once. configure sets the range first, and reset stops the sequence and
 * zeroes the counts.
 */
package app.ludo;

import timing.TickListener;

public class Ticker {

    private static int count, total;
    private static boolean running;
    private static float elapsed, interval;
    private static TickListener listener; 

    public static void configure (int start, int finish, float length) {
        count = start;
        total = finish;
        interval = length;
    }

    public static void setListener(TickListener l) {
        listener = l;
    }

    public static void start(boolean wait) {
        elapsed = 0f;
        if (listener != null) listener.onTick();
        // With wait false only the initial onTick fires, and tick stays inert.
        running = wait;
    }

    public static void reset() {
        running = false;
        elapsed = 0;
        total = 0;
        count = 0;
    }

    /**
     * Example: configure(0, 3, 1f) then start(true) gives onTick once at start, again at counts 1
     * and 2, and onFinish at 3.
     */
    public static void tick() {
        if (running) {

            if (elapsed >= interval) {

                count++;

                if (count < total){
                    if (listener != null) {
                        listener.onTick();
                    }

                }
                else {
                    running = false;
                    if (listener != null) listener.onFinish();
                }
                elapsed = 0;
            }
            else elapsed = (float) (elapsed + 0.1);
        }
    }

}
