/*
 * Checks two analytics pieces under Robolectric: an event receiver that turns events into
 * breadcrumb strings only once a handler is registered, and a forwarder that tags each logged
 * event with a fixed origin before handing it on.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBreadcrumbsTest {

    @Test
    public void eventsBecomeBreadcrumbsOnceAHandlerIsRegistered() throws Exception {
        AnalyticsBreadcrumbs receiver = new AnalyticsBreadcrumbs();
        List<String> crumbs = new ArrayList<>();
        Bundle params = new Bundle();
        params.putString("board", "bird");
        // Logged before any handler exists, so the single crumb asserted below shows this first
        // event is dropped and not held back for a later handler.
        receiver.onEvent("purchase", params);
        receiver.registerBreadcrumbHandler(crumbs::add);
        receiver.onEvent("purchase", params);

        assertEquals(1, crumbs.size());
        // The crumb is a four-character marker followed by a JSON body, which is why the JSON is
        // parsed from index 4.
        assertEquals("$A$:", crumbs.get(0).substring(0, 4));
        JSONObject json = new JSONObject(crumbs.get(0).substring(4));
        assertEquals("purchase", json.getString("name"));
        assertEquals("bird", json.getJSONObject("parameters").getString("board"));
    }

    @Test
    public void forwarderLogsWithTheClxOrigin() {
        List<String> logged = new ArrayList<>();
        Bundle params = new Bundle();
        new ClxEventForwarder((origin, name, p) -> logged.add(origin + ":" + name)).logEvent("crash", params);
        assertEquals(List.of("clx:crash"), logged);
    }
}
