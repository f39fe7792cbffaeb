package com.onesignal;

/** Stand-in for OneSignal's OSNotificationReceivedEvent: c() = getNotification(); complete(n) would show n; there is no tray here. */
public class OSNotificationReceivedEvent {
    private final OSNotification notification;

    public OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification c() {
        return notification;
    }

    public void complete(OSNotification toShow) {
    }
}
