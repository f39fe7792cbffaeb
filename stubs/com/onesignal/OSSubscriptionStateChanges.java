package com.onesignal;

/** Stand-in for OneSignal's OSSubscriptionStateChanges: a() = getFrom(), b() = getTo(). */
public class OSSubscriptionStateChanges {
    private final OSSubscriptionState from;
    private final OSSubscriptionState to;

    public OSSubscriptionStateChanges(OSSubscriptionState from, OSSubscriptionState to) {
        this.from = from;
        this.to = to;
    }

    public OSSubscriptionState a() {
        return from;
    }

    public OSSubscriptionState b() {
        return to;
    }
}
