package app.analytics;

import android.os.Bundle;

import app.tracking.AnalyticsConnector;

/**
 * Forwards all events to the analytics instance with the "clx" origin.
 */
public class ClxEventForwarder implements AnalyticsEventLogger {

    private final AnalyticsConnector analyticsConnector;

    public ClxEventForwarder(AnalyticsConnector analyticsConnector) {
        this.analyticsConnector = analyticsConnector;
    }

    @Override
    public void logEvent(String name, Bundle params) {
        // Name and params pass through unchanged; nothing is filtered here.
        analyticsConnector.logEvent("clx", name, params);
    }
}
