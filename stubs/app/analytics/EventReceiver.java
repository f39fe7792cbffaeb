package app.analytics;

import android.os.Bundle;

/** Stand-in for Crashlytics' analytics event receiver (not served). */
public interface EventReceiver {
    void onEvent(String name, Bundle params);
}
