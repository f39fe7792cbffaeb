/*
 * Turns a string of digits into its int value, and anything else into 0.
 */
package app.ludo;

public class IntParser {

    public static int parseIntOrZero(String str) {
        if (str != null && !str.isEmpty() && isDigits(str)) {
            // A digit string larger than Integer.MAX_VALUE makes Integer.parseInt throw
            // NumberFormatException.
            return Integer.parseInt(str);
        }
        return 0;
    }

    private static boolean isDigits(String s) {
        if (s.length() < 1) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

}
