package app.analytics;

import android.os.Bundle;

/** Stand-in for Crashlytics' AnalyticsEventReceiver (not served). */
public interface AnalyticsEventReceiver {
    void onEvent(String name, Bundle params);
}
