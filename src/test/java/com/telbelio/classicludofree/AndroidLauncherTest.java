/*
 * These tests check what the launcher does once set up, which depends on the build tags and on
 * whether the game activity can be started. Tags are set before each launcher is built so the
 * check on start sees them: "test-keys" gives the rooted message and no game, "release-keys"
 * starts AndroidGame and finishes. A registered-activity check with the game activity removed
 * makes the start fail, and the loadError dialog is expected instead.
 */
package com.telbelio.classicludofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

/** The launcher's three outcomes: rooted device, game started, start failed. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    private static String dialogMessage() {
        // Reads the latest alert dialog; with no dialog shown, the cast value is null and getting
        // the message throws.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void rootedDeviceGetsTheErrorAndNoGame() {
        ShadowBuild.setTags("test-keys");
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        assertEquals(launcher.getString(R.string.rootedInfo), dialogMessage());
        assertNull(shadowOf(launcher).getNextStartedActivity());
        // The launcher stays open so the error dialog remains on screen.
        assertFalse(launcher.isFinishing());
    }

    @Test
    public void startsTheGameAndFinishes() {
        ShadowBuild.setTags("release-keys");
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AndroidGame.class.getName(), started.getComponent().getClassName());
        // Finishing the launcher leaves only the game on the back stack.
        assertTrue(launcher.isFinishing());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void startFailureShowsTheLoadError() {
        ShadowBuild.setTags("release-keys");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removeActivity(new ComponentName(RuntimeEnvironment.getApplication(), AndroidGame.class));
        // With checkActivities on, starting an activity that is not registered throws, so the game
        // cannot start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        assertEquals(launcher.getString(R.string.loadError), dialogMessage());
        assertFalse(launcher.isFinishing());
    }
}
