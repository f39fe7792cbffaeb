package com.onesignal;

/** Stand-in for OneSignal's OSNotificationReceivedEvent: complete(n) would show n; there is no tray here. */
public class OSNotificationReceivedEvent {
    private final OSNotification notification;

    public OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public void complete(OSNotification toShow) {
    }
}
