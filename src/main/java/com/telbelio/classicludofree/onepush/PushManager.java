package com.telbelio.classicludofree.onepush;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.telbelio.classicludofree.AndroidGame;

import org.json.JSONException;

import app.game.PublishCallback;
import app.game.SessionFlag;

/**
 * OneSignal manager for push notifications.
 */

public class PushManager implements OSSubscriptionObserver {

    private static PushManager instance = new PushManager();

    private String pushId;
    private Preferences prefs;

    private PublishCallback listener;

    private boolean debug = false;

    private PushManager() {
    }

    public static PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }

        return instance;
    }

    private void logError(String e) {
        if (debug) {
            Gdx.app.error("PushNotification", e);
        }
    }

    /**
     * Must run before any subscription change is delivered, because onOSSubscriptionChanged writes
     * to prefs.
     */
    public void init(AndroidGame game) {
        prefs = Gdx.app.getPreferences("com.launcher.info");

        // Restores the id saved by onOSSubscriptionChanged on an earlier run.
        pushId = prefs.getString("pushId");

        // Enable verbose OneSignal logging to debug issues if needed.
        if (debug) {
            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
        }

        // OneSignal Initialization
        OneSignal.initWithContext(game);

        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");

        // Add observer for subscription status
        OneSignal.addSubscriptionObserver(this);

        // OneSignal notification event listeners
        OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
            // This fires when a notification is opened by tapping on it.
            @Override
            public void notificationOpened(OSNotificationOpenedResult result) {
                OSNotification notification = result.getNotification();

                if (notification.getAdditionalData() != null) {
                    String onlineAuto = null;
                    try {
                        onlineAuto = notification.getAdditionalData().getString("onlineAuto");
                        // matches() needs the whole string to match, so the value must be exactly
                        // "autoStart".
                        if (onlineAuto != null && onlineAuto.matches("autoStart")) {
                            // The flag is set even when no listener is registered.
                            SessionFlag.getInstance().setEnabled(true);
                            if (listener != null) {
                                listener.onReconnect(onlineAuto);
                            }
                        }
                    } catch (JSONException e) {
                        // getString throws when the key is absent, so such notifications are
                        // ignored apart from this trace.
                        e.printStackTrace();
                    }
                }
            }
        });
        
        // Handles notifications received while the app is in the foreground.
        OneSignal.setNotificationWillShowInForegroundHandler(new OneSignal.OSNotificationWillShowInForegroundHandler() {
            @Override
            public void notificationWillShowInForeground(OSNotificationReceivedEvent event) {
                OSNotification notification = event.getNotification();

                // With additional data, the notification reaches the listener only when onlineAuto
                // is "autoStart" and a listener is set. Completing with null keeps OneSignal from
                // displaying it, and the listener gets notification.getBody() instead. Any other
                // notification is completed unchanged.
                if (notification.getBody() != null) {
                    if (notification.getAdditionalData() != null) {
                        //В поле additionalData должен быть параметр onlineAuto со значением autoStart
                        String onlineAuto = null;
                        try {
                            onlineAuto = notification.getAdditionalData().getString("onlineAuto");
                            if (onlineAuto != null && onlineAuto.matches("autoStart")) {
                                SessionFlag.getInstance().setEnabled(true);
                                if (listener != null) {
                                    event.complete(null);
                                    listener.onMessage(notification.getBody());
                                    return;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        event.complete(notification);
                    } else {
                        event.complete(notification);
                    }
                } else {
                    event.complete(notification);
                }
            }
        });
    }

    public void setListener(PublishCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        // The id is stored only when the first state is not subscribed and the second is. The
        // log call prints only when debug is on.
        if (!stateChanges.getFrom().isSubscribed() && stateChanges.getTo().isSubscribed()) {
            pushId = stateChanges.getTo().getUserId();
            logError("You've successfully subscribed to push notifications! " + pushId);

            // Flushing persists the id so that init restores it on the next launch.
            prefs.putString("pushId", pushId).flush();
        }
    }
}
