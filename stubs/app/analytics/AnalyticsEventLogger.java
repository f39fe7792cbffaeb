package app.analytics;

import android.os.Bundle;

/** Stand-in for Crashlytics' AnalyticsEventLogger (not served). */
public interface AnalyticsEventLogger {
    void logEvent(String name, Bundle params);
}
