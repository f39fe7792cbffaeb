package app.analytics;

import android.os.Bundle;

import app.tracking.Analytics;

/**
 * Forwards all events to the analytics instance with the "clx" origin.
 */
public class ClxEventForwarder implements EventLogger {

    private final Analytics analytics;

    public ClxEventForwarder(Analytics analytics) {
        this.analytics = analytics;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        // Name and params pass through unchanged; nothing is filtered here.
        analytics.logEvent("clx", name, params);
    }
}
