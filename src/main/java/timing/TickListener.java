package timing;

/**
 * Told by Ticker when it starts and at each step (onTick), and when it ends (onFinish).
 */
public interface TickListener {
    void onTick();

    void onFinish();
}
