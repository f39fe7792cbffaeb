/*
 * Turns each analytics event into a breadcrumb string for a registered handler.
 * registerBreadcrumbHandler stores the handler. onEvent then serializes the event as {"name": ...,
 * "parameters": {...}}, prefixes it with "$A$:" and passes it on. Events that arrive while no
 * handler is set are dropped.
 */
package app.analytics;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import app.breadcrumbs.BreadcrumbHandler;
import app.breadcrumbs.BreadcrumbSource;
import app.diagnostics.Logger;

/**
 * Forwards logged analytics events as breadcrumbs.
 */
public class AnalyticsBreadcrumbs implements AnalyticsEventReceiver, BreadcrumbSource {

    private BreadcrumbHandler breadcrumbHandler;

    /**
     * Copies every bundle key and value into a nested JSON object. JSONObject.put throws
     * JSONException for values it rejects, such as a non-finite double, and onEvent turns that
     * into a warning.
     */
    private static String serializeEvent(String name, Bundle params) throws JSONException {
        JSONObject json = new JSONObject();
        JSONObject jsonParams = new JSONObject();

        for (String s : params.keySet()) {
            jsonParams.put(s, params.get(s));
        }

        json.put("name", name);
        json.put("parameters", jsonParams);

        return json.toString();
    }

    @Override
    public void onEvent(String name, Bundle params) {
        if (breadcrumbHandler != null) {
            try {
                String message = "$A$:" + serializeEvent(name, params);
                breadcrumbHandler.handleBreadcrumb(message);
            } catch (JSONException e) {
                Logger.getLogger().w("Unable to serialize Firebase Analytics event to breadcrumb.");
            }
        }
    }

    @Override
    public void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler) {
        this.breadcrumbHandler = breadcrumbHandler;
        Logger.getLogger().d("Registered Firebase Analytics event receiver for breadcrumbs");
    }
}
