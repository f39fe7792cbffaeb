package app.analytics;

import android.os.Bundle;

/** Stand-in for Crashlytics' analytics event logger (not served). */
public interface EventLogger {
    void logEvent(String name, Bundle params);
}
