package com.onesignal;

import org.json.JSONObject;

/** Stand-in for OneSignal's OSNotification: d() = getAdditionalData(), f() = getBody(). */
public class OSNotification {
    private final JSONObject additionalData;
    private final String body;

    public OSNotification(JSONObject additionalData, String body) {
        this.additionalData = additionalData;
        this.body = body;
    }

    public JSONObject d() {
        return additionalData;
    }

    public String f() {
        return body;
    }
}
