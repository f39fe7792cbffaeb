package app.game;

/**
 * The game-play hint dialog of the main menu. Nothing in the menu opens it, so it is never
 * showing and hide() has nothing to close.
 */
public class HelpDialog {
    public HelpDialog(MainMenuScreen screen) {
    }

    public boolean isShowing() {
        return false;
    }

    public void hide() {
    }
}
