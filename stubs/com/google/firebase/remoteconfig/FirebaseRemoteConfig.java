package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config: no server here, so the values are the defaults of the
 * given XML (setDefaultsAsync); fetchAndActivate() succeeds with nothing new.
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private final Map<String, String> values = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Parses the XML on the calling thread, so the task is already done when returned; Firebase
     * applies the defaults in the background.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser xml = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String key = null, tag = null;
            for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                if (e == XmlPullParser.START_TAG) tag = xml.getName();
                else if (e == XmlPullParser.END_TAG) tag = null;
                else if (e == XmlPullParser.TEXT && "key".equals(tag)) key = xml.getText();
                else if (e == XmlPullParser.TEXT && "value".equals(tag)) values.put(key, xml.getText());
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }
}
