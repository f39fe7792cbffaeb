package com.onesignal;

/** Stand-in for OneSignal's OSNotificationOpenedResult. */
public class OSNotificationOpenedResult {
    /**
     * OneSignal's class also has getAction(), which is absent here.
     */
    private final OSNotification notification;

    public OSNotificationOpenedResult(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }
}
