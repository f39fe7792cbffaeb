package app.setup;

/**
 * One-time set-up step that MainGame.initGame runs after the quotes are loaded. Nothing in this
 * build needs setting up there.
 */
public class Setup {
    public static void run() {
    }
}
