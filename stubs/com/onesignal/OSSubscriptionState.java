package com.onesignal;

/** Stand-in for OneSignal's OSSubscriptionState. */
public class OSSubscriptionState {
    /**
     * OneSignal's class also has getPushToken and isPushDisabled, absent here.
     */
    private final boolean subscribed;
    private final String userId;

    public OSSubscriptionState(boolean subscribed, String userId) {
        this.subscribed = subscribed;
        this.userId = userId;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public String getUserId() {
        return userId;
    }
}
