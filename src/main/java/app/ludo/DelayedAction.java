package app.ludo;

public class DelayedAction {

    private float delayFrames;
    private float elapsedFrames;
    private boolean running;
    private Callback callback;

    // The delay is counted in update() calls, at 50 per second.
    public void schedule(float seconds, Callback callback) {
        elapsedFrames = 0;
        delayFrames = 50.0f * seconds;
        this.callback = callback;
        running = true;
    }

    public void update() {
        if (!running)
            return;

        elapsedFrames++;
        // Fires once when the count reaches or passes the target, which may be fractional or zero.
        // A new schedule() call restarts the count.
        if (elapsedFrames >= delayFrames) {
            running = false;
            elapsedFrames++;
            if (callback != null) {
                callback.call();
            }
        }
    }

    public interface Callback {

        void call();
    }
}
