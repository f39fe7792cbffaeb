package com.onesignal;

/** Stand-in for OneSignal's OSSubscriptionObserver. */
public interface OSSubscriptionObserver {
    void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges);
}
