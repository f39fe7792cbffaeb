package com.onesignal;

import android.content.Context;

/**
 * Stand-in for OneSignal (v4 API), with the names the code calls: M0 = initWithContext,
 * y1 = setAppId, z = addSubscriptionObserver. No push service here: nothing is ever delivered;
 * the handlers are kept.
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

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLevel) {
    }

    public static void M0(Context c) {
        context = c;
    }

    public static void y1(String id) {
        appId = id;
    }

    public static void z(OSSubscriptionObserver observer) {
        subscriptionObserver = observer;
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    public static void setNotificationWillShowInForegroundHandler(OSNotificationWillShowInForegroundHandler handler) {
        foregroundHandler = handler;
    }
}
