package com.onesignal;

import android.content.Context;

/**
 * Stand-in for OneSignal (v4 API). No push service here: nothing is ever delivered; the handlers
 * are kept.
 */
public class OneSignal {
    public enum LOG_LEVEL { NONE, FATAL, ERROR, WARN, INFO, DEBUG, VERBOSE }

    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public interface OSNotificationWillShowInForegroundHandler {
        void notificationWillShowInForeground(OSNotificationReceivedEvent event);
    }

    static Context context;
    static String appId;
    static OSSubscriptionObserver subscriptionObserver;
    static OSNotificationOpenedHandler openedHandler;
    static OSNotificationWillShowInForegroundHandler foregroundHandler;

    /**
     * Ignores both levels, so nothing changes; OneSignal sets its logcat and on-screen logging
     * from them.
     */
    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLevel) {
    }

    public static void initWithContext(Context c) {
        context = c;
    }

    public static void setAppId(String id) {
        appId = id;
    }

    public static void addSubscriptionObserver(OSSubscriptionObserver observer) {
        // Keeps only the last observer given, replacing any earlier one; OneSignal keeps every
        // observer added.
        subscriptionObserver = observer;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static void setNotificationWillShowInForegroundHandler(OSNotificationWillShowInForegroundHandler handler) {
        foregroundHandler = handler;
    }
}
