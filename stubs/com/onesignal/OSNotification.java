package com.onesignal;

import org.json.JSONObject;

/** Stand-in for OneSignal's OSNotification. */
public class OSNotification {
    /**
     * Only data and body are kept; OneSignal's OSNotification also carries the title, launch URL
     * and more.
     */
    private final JSONObject additionalData;
    private final String body;

    public OSNotification(JSONObject additionalData, String body) {
        this.additionalData = additionalData;
        this.body = body;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }

    public String getBody() {
        return body;
    }
}
