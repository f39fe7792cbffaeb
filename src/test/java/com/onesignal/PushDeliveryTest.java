/*
 * Builds the game activity under Robolectric and calls OneSignal's opened and foreground handlers
 * directly with pushes made up here. One test checks that a push flagged onlineAuto reaches the
 * game's push listener and enables the session flag. The other checks that, when the game does not
 * take a foreground push, the push is passed to complete() unchanged.
 */
package com.onesignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telbelio.classicludofree.AndroidGame;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.game.PublishCallback;
import app.game.SessionFlag;

/** Plays OneSignal's part (in its package): a push reaches the game through PushManager. */
@RunWith(RobolectricTestRunner.class)
public class PushDeliveryTest {

    @Test
    public void autoStartPushReachesTheGame() throws Exception {
        // setup() takes the activity through creation. The handlers used below are read from
        // OneSignal after this, so they must have been set during that setup.
        AndroidGame game = Robolectric.buildActivity(AndroidGame.class).setup().get();
        List<String> got = new ArrayList<>();
        game.gameListener.gameService.setPushListener(new PublishCallback() {
            public void onReconnect(String id) { got.add("reconnect " + id); }
            public void onMessage(String message) { got.add("message " + message); }
        });
        // This checks the app id the game gave OneSignal during setup.
        assertEquals("YOUR_ONESIGNAL_APP_ID", OneSignal.appId);

        JSONObject data = new JSONObject().put("onlineAuto", "autoStart");
        OneSignal.openedHandler.notificationOpened(new OSNotificationOpenedResult(new OSNotification(data, "Your friend is waiting")));
        OneSignal.foregroundHandler.notificationWillShowInForeground(new OSNotificationReceivedEvent(new OSNotification(data, "Your friend is waiting")));
        // The opened push must give onReconnect with the flag's value, and the foreground push
        // must then give onMessage with the push body, in that order.
        assertEquals(List.of("reconnect autoStart", "message Your friend is waiting"), got);
        assertTrue(SessionFlag.getInstance().isEnabled());
    }

    @Test
    public void aForegroundPushTheGameDoesNotTakeIsShownAsItCame() throws Exception {
        AndroidGame game = Robolectric.buildActivity(AndroidGame.class).setup().get();
        // With the listener cleared, the push flagged onlineAuto also has no one to take it.
        game.gameListener.gameService.setPushListener(null);
        List<OSNotification> pushed = new ArrayList<>(), shown = new ArrayList<>();
        // Data without the flag, and the flag while no one listens.
        for (JSONObject data : new JSONObject[]{new JSONObject().put("gift", 1), new JSONObject().put("onlineAuto", "autoStart")}) {
            OSNotification push = new OSNotification(data, "Come back and play");
            pushed.add(push);
            // The event's complete() is overridden to record which notification is handed back for
            // display.
            OneSignal.foregroundHandler.notificationWillShowInForeground(new OSNotificationReceivedEvent(push) {
                public void complete(OSNotification toShow) { shown.add(toShow); }
            });
        }
        // List equality checks that each push was completed, in order, with the same notification
        // it arrived with.
        assertEquals(pushed, shown);
    }
}
