package app.profile;

import com.badlogic.gdx.utils.Base64Coder;

/**
 * String helpers: a reversible text encoding for the board licence files, and lookups that have
 * no table in this build. value() does not decode its hidden strings: it returns the first
 * argument unchanged, so the install check compares against text no install hash matches.
 */
public class StringCodec {
    public static String encode(String text) {
        return Base64Coder.encodeString(text);
    }

    public static String decode(String text) {
        return Base64Coder.decodeString(text);
    }

    public static String value(String hidden, String key) {
        return hidden;
    }

    public static String toPlayerId(String id) {
        return id;
    }

    public static String lookupKey(String key) {
        return null;
    }

    public static String lookupText(String text) {
        return null;
    }
}
