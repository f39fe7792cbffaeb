package app.ludo;

import com.badlogic.gdx.Preferences;

import app.game.MainGame;

/**
 * Single shared instance. load() must run before any other method, since every other method reads
 * the game it sets.
 */
public class BoardStyleManager {

    private static BoardStyleManager instance;
    private int pendingStyle;

    private MainGame game;
    private int activeStyle = 29;

    private BoardStyleManager() {
    }

    public static BoardStyleManager getInstance() {
        if (instance == null) {
            instance = new BoardStyleManager();
        }
        return instance;
    }

    /**
     * The game's settings value is the fallback, and a stored "activeBoardStyle" overrides it. A
     * missing "newBoardStyle" reads as 0, which means no pending style.
     */
    public void load(MainGame game) {
        this.game = game;
        activeStyle = game.settings.boardStyle;

        Preferences prefs = AppPrefs.gamePrefs;
        if (prefs.contains("activeBoardStyle")) {
            activeStyle = prefs.getInteger("activeBoardStyle");
        }
        pendingStyle = prefs.getInteger("newBoardStyle");
    }

    /**
     * All three style checks return false in the tournament, whatever style is active.
     */
    public boolean isClassicStyle() {
        return activeStyle == 29 && !game.isTournament();
    }

    public boolean isModernStyle() {
        return activeStyle == 31 && !game.isTournament();
    }

    public boolean isRetroStyle() {
        return activeStyle == 30 && !game.isTournament();
    }

    /**
     * Switches only to a positive pending style that differs from the active one, and returns true
     * only then. The pending value is cleared to 0, in memory and stored, so a later call does
     * nothing. Angle and winner are reset, and the new style is written in the same flush.
     */
    public boolean applyPendingStyle() {
        if (pendingStyle > 0 && pendingStyle != activeStyle) {
            activeStyle = pendingStyle;
            pendingStyle = 0;
            game.settings.clearNormActiveGame();
            Preferences prefs = AppPrefs.gamePrefs;
            prefs.putInteger("newBoardStyle", 0);
            prefs.putInteger("boardAngle", 0);
            prefs.putString("winner", "null");
            prefs.putInteger("activeBoardStyle", activeStyle).flush();
            return true;
        }
        return false;
    }

    /**
     * Ignored while a game is running. The value is stored so the next load() picks it up.
     */
    public void setPendingStyle(int style) {
        if (game.isNetworkGame()) {
            return;
        }
        pendingStyle = style;
        AppPrefs.gamePrefs.putInteger("newBoardStyle", style).flush();
    }

    /**
     * Changes only the in-memory style. The stored style stays, so restoreActiveStyle() brings it
     * back.
     */
    public void resetToDefaultStyle() {
        activeStyle = game.settings.boardStyle;
    }

    public void restoreActiveStyle() {
        Preferences prefs = AppPrefs.gamePrefs;
        if (prefs.contains("activeBoardStyle")) {
            activeStyle = prefs.getInteger("activeBoardStyle");
        } else {
            activeStyle = game.settings.boardStyle;
        }
    }
}
