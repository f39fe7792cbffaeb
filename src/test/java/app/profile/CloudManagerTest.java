/*
 * Serves a temporary folder as the App42 upload folder through the "app42.files" system property
 * and asks the CloudManager for two profile pictures on the libGDX harness thread. One id has a
 * file in the folder and one has none. The test then polls until three callbacks have come in. The
 * file that exists must produce its bytes and then a success, in that order. The missing file must
 * produce exactly one callback, and it must be an exception.
 */
package app.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.common.DownloadCallback;
import com.badlogic.gdx.ApplicationAdapter;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import testutil.GdxHarness;

/** The opponent's picture: found by id in App42's upload folder, downloaded, handed over on the render thread; a missing one fails. */
public class CloudManagerTest {
    @Test
    public void opponentPictureIsFoundByIdAndDownloaded() throws Exception {
        Path folder = Files.createTempDirectory("app42");
        Files.write(folder.resolve("12345678"), new byte[]{7, 8, 9});
        // The property must be set before initialize() runs on the harness, because the manager
        // finds the folder through it; the file named "12345678" stands for the picture with that
        // id.
        System.setProperty("app42.files", folder.toString());
        GdxHarness harness = new GdxHarness(new ApplicationAdapter() {
        }, ".ludo-test/CloudManagerTest-" + System.nanoTime());
        List<Object> calls = new ArrayList<>();
        List<Object> missing = new ArrayList<>();
        harness.run(() -> {
            CloudManager.getInstance().initialize();
            CloudManager.getInstance().loadProfileFile("12345678", new DownloadCallback() {
                public void onSuccess() { calls.add("success"); }
                public void onData(byte[] data) { calls.add(data); }
                public void onFailure(Exception e) { calls.add(e); }
            });
            // A picture that isn't there is a failure the caller hears of.
            CloudManager.getInstance().loadProfileFile("87654321", new DownloadCallback() {
                public void onSuccess() { missing.add("success"); }
                public void onData(byte[] data) { missing.add(data); }
                public void onFailure(Exception e) { missing.add(e); }
            });
        });
        // The limit is 50 polls of 0.1 s, about five seconds. The counts are read through
        // harness.call because the callbacks fill the lists on the harness thread. Three is the
        // total expected: data and success for the first picture, plus one failure for the second.
        for (int i = 0; i < 50 && harness.call(() -> calls.size() + missing.size()) < 3; i++) harness.waitFor(0.1f);
        harness.exit();
        assertEquals(1, missing.size());
        assertTrue(missing.get(0) instanceof Exception);
        // The order is checked: onData comes before onSuccess, and each fires once.
        assertEquals(2, calls.size());
        assertArrayEquals(new byte[]{7, 8, 9}, (byte[]) calls.get(0));
        assertEquals("success", calls.get(1));
    }
}
