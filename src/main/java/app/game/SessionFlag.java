/*
 * Holds one process-wide boolean that starts false; MultiplayerDialog.rejoin reads it and clears
 * it.
 */
package app.game;

public class SessionFlag {
    private static final SessionFlag instance = new SessionFlag();

    private boolean enabled;

    private SessionFlag() {}

    public static SessionFlag getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
