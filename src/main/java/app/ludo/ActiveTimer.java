/*
 * Wraps the libGDX Timer so callers can ask whether it was last started or stopped through this
 * object.
 */
package app.ludo;

import com.badlogic.gdx.utils.Timer;

public class ActiveTimer extends Timer {
    private boolean active;

    public boolean isActive() {
        return active;
    }

    @Override
    public void start() {
        active = true;
        super.start();
    }

    @Override
    public void stop() {
        active = false;
        super.stop();
    }
}
