package timing;

/**
 * Told by Ticker when it starts and at each step (onStart), and when it ends (onFinish).
 */
public interface TickListener {
    void onStart();

    void onFinish();
}
