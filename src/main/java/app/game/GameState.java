/*
 * Holds a pair of preset die values and a pending flag in static fields that every caller shares;
 * reset() sets both dice to zero and clears the flag.
 */
package app.game;

public class GameState {
    /**
     * Zero after reset(); the setters take any int without a range check.
     */
    private static int presetDieOne, presetDieTwo;
    private static boolean presetPending;

    public static int getPresetDieOne() {
        return presetDieOne;
    }

    public static int getPresetDieTwo() {
        return presetDieTwo;
    }

    public static boolean isPresetPending() {
        return presetPending;
    }

    public static void reset() {
        presetDieOne = presetDieTwo = 0;
        presetPending = false;
    }

    public static void setPresetPending(boolean presetPending) {
        GameState.presetPending = presetPending;
    }

    public static void setPresetDieOne(int presetDieOne) {
        GameState.presetDieOne = presetDieOne;
    }

    public static void setPresetDieTwo(int presetDieTwo) {
        GameState.presetDieTwo = presetDieTwo;
    }
}
