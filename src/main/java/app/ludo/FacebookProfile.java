/*
 * Holds a login profile's id and first name in static fields backed by the "com.launcher.info"
 * preferences, plus an opponent name kept only in memory, and writes all three into a JSON string.
 * loadProfile fills the fields from storage, saveProfile writes them together with the current
 * room id, and clearProfile removes them and the cached local image.
 */
package app.ludo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;

import app.network.RoomIdStore;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookProfile {


    /**
     * The preferences are opened when the class loads, so Gdx.app must already exist before any
     * member is used.
     */
    private static final Preferences prefs = Gdx.app.getPreferences("com.launcher.info");
    private static String fbId = "null";
    private static String fbFirstName = "null";
    private static String opponentName = "Opponent";




    public static void clearProfile() {
        FileHandle fileHandle = Gdx.files.local("profile/image.png");
        if (fileHandle.exists()) {
            fileHandle.delete();
        }
        // The string "null" marks an absent profile, and the getters also return it for null or
        // empty values.
        fbId = "null";
        fbFirstName = "null";
        prefs.remove("fb_id");
        prefs.remove("fb_firstName");
        prefs.flush();
    }

    public static String toJsonString() {
        JSONObject json = new JSONObject();
        try {
            json.put("key", 43)
                    .put("name", opponentName)
                    .put("fName", fbFirstName)
                    .put("fId", fbId)
                    .put("version", 3);
        } catch (JSONException e) {
            // A JSONException is only printed, and whatever pairs were already set are still
            // returned.
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String getFbId() {
        if (fbId == null || fbId.isEmpty()) {
            return "null";

        } else {
            return fbId;
        }
    }

    public static String getFbFirstName() {
        if (fbFirstName == null || fbFirstName.isEmpty()) {
            return "null";

        } else {
            return fbFirstName;
        }
    }

    public static void loadProfile() {
        // libGDX returns an empty string for a missing key, which the getters report as "null".
        fbId = prefs.getString("fb_id");
        fbFirstName = prefs.getString("fb_firstName");
        prefs.getString("roomId");
        prefs.getString("pushId");
    }

    public static void saveProfile(String firstName, String loginId) {
        String roomId = RoomIdStore.getInstance().getRoomId();
        fbId = loginId;
        fbFirstName = firstName;

        // The room id is written in the same flush as the profile.
        prefs.putString("fb_firstName", firstName)
                .putString("fb_id", loginId)
                .putString("roomId", roomId).flush();
    }

    public static void setOpponentName(String name) {
        opponentName = name;
    }
}
