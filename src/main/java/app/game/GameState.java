package app.game;

/**
 * Process-wide values held in statics. reset() sets them to the same state as before any setter
 * runs.
 */
public class GameState {
    private static int score, coins;
    private static boolean musicEnabled;

    public static int getScore() {
        return score;
    }

    public static int getCoins() {
        return coins;
    }

    public static boolean isMusicEnabled() {
        return musicEnabled;
    }

    public static void reset() {
        score = coins = 0;
        musicEnabled = false;
    }

    public static void setMusicEnabled(boolean musicEnabled) {
        GameState.musicEnabled = musicEnabled;
    }

    public static void setScore(int score) {
        GameState.score = score;
    }

    public static void setCoins(int coins) {
        GameState.coins = coins;
    }
}
