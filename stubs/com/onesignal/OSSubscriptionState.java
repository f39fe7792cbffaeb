package com.onesignal;

/** Stand-in for OneSignal's OSSubscriptionState: f() = isSubscribed(), d() = getUserId(). */
public class OSSubscriptionState {
    private final boolean subscribed;
    private final String userId;

    public OSSubscriptionState(boolean subscribed, String userId) {
        this.subscribed = subscribed;
        this.userId = userId;
    }

    public boolean f() {
        return subscribed;
    }

    public String d() {
        return userId;
    }
}
