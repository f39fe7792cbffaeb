package app.tracking;

import android.os.Bundle;

/** Stand-in for Firebase Analytics' AnalyticsConnector (not served): logEvent with an origin. */
public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);
}
