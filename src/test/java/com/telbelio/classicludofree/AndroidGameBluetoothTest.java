/*
 * These tests drive the game's Bluetooth service through GameService under Robolectric, with a
 * shadow adapter, server socket and remote devices in place of real radios. Each test starts the
 * activity, turns the shadow adapter on and starts Bluetooth with a listener that turns every
 * callback into a string in calls. The tests then push link events from the shadows and wait until
 * the expected string shows up. Connection threads and the main looper write into calls while the
 * test thread reads it. Private fields of the controller and its connection are read by reflection
 * to reach the sockets.
 */
package com.telbelio.classicludofree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.ludo.BluetoothDialog;
import app.network.BluetoothBridge;
import app.network.BluetoothListener;
import app.profile.GameService;
import bluetooth.BluetoothConnection;
import testutil.GdxHarness;

/** Bluetooth play through the host: hosting, joining the chosen phone, messages in both directions, a lost link. */
@RunWith(RobolectricTestRunner.class)
public class AndroidGameBluetoothTest {
    /**
     * Connection threads append while the test thread calls contains, and a copy-on-write list
     * lets that read go on while another thread adds.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private AndroidGame game;
    private GameService host;

    /**
     * Each callback becomes a string, so onConnected with name N adds "hello N", which awaitCall
     * then looks for; createDeviceDialog gives no dialog.
     */
    private final BluetoothListener listener = new BluetoothListener() {
        public void showTip() { calls.add("tip"); }
        public BluetoothDialog createDeviceDialog() { return null; }
        public void onConnected(String deviceName) { calls.add("hello " + deviceName); }
        public void onDisconnected() { calls.add("disconnect"); }
        public void onMessage(String message) { calls.add("message " + message); }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so gameListener and its
        // gameService exist before the next line reads them.
        game = Robolectric.buildActivity(AndroidGame.class).setup().get();
        host = game.gameListener.gameService;
        // The adapter is on before startBluetooth, so no enable request is made and the first test
        // expects calls to hold only "ready".
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        host.startBluetooth(listener, () -> calls.add("ready"), true);
    }

    /**
     * Polls at most 500 times, idling the main looper and sleeping 10 ms each round, so it waits
     * about 5 s before failing with the whole list in the message.
     */
    private void awaitCall(String call) throws InterruptedException {
        for (int i = 0; i < 500 && !calls.contains(call); i++) {
            // Work that background threads post to the main looper only runs when the looper is
            // idled here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(call + " not in " + calls, calls.contains(call));
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field declared in a
        // superclass would throw NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Uses one fixed address on every call; the joiner test passes that same address to
     * connectBluetoothDevice.
     */
    private BluetoothDevice phone(String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void hostBecomesDiscoverableListensAndPlaysOverTheLink() throws Exception {
        assertEquals(List.of("ready"), calls);
        // Hosting asks the system for discoverability through an activity-for-result request,
        // which only appears after the looper is idled.
        host.hostBluetoothGame();
        shadowOf(Looper.getMainLooper()).idle();
        Intent ask = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, ask.getAction());
        // For a discoverable request Android returns the granted duration in seconds as the result
        // code, so 300 reads as accepted, where 0 would be a cancel.
        shadowOf(game).receiveResult(ask, 300, null);
        // The tip comes only after the discoverability result is handled.
        awaitCall("tip");

        Object connection = field(game.bluetoothController, "connection");
        // deviceConnected on the shadow server socket makes the accept thread's pending accept
        // return a socket for this device, and the host then reports the device's name.
        BluetoothServerSocket server = (BluetoothServerSocket) field(field(connection, "acceptThread"), "serverSocket");
        BluetoothSocket peer = shadowOf(server).deviceConnected(phone("Ada's phone"));
        awaitCall("hello Ada's phone");

        // Bytes written to the feeder are what the host reads from the peer; each message ends in
        // a newline, and the listener gets the text without it.
        OutputStream toHost = shadowOf(peer).getInputStreamFeeder();
        toHost.write("{\"key\":38,\"value\":3}\n".getBytes());
        toHost.flush();
        awaitCall("message {\"key\":38,\"value\":3}");

        // Sending appends a newline, so the peer's sink holds the message text followed by a
        // single newline.
        host.sendBluetoothMessage("{\"key\":8}");
        byte[] buf = new byte[64];
        int n = shadowOf(peer).getOutputStreamSink().read(buf);
        assertEquals("{\"key\":8}\n", new String(buf, 0, n));

        // Closing the feeder ends the host's input stream; its reader sees end of stream and
        // reports a lost link.
        toHost.close();
        awaitCall("disconnect");
    }

    @Test
    public void joinerConnectsToTheChosenPhone() throws Exception {
        // The connection is made in the background, so the device is named after the call and
        // awaitCall waits for the link.
        host.connectBluetoothDevice("00:11:22:33:44:55", "Bola's phone");
        BluetoothDevice device = phone("Bola's phone");
        awaitCall("hello Bola's phone");
        // The test relies on the shadow device handing back the socket that the connection opened,
        // whatever UUID is asked for.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        shadowOf(socket).getInputStreamFeeder().write("{\"key\":43}\n".getBytes());
        awaitCall("message {\"key\":43}");

        // A close asked for by the game must not reach onDisconnected, which is kept for a link
        // that drops.
        host.closeBluetooth();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("closing is not a lost link", !calls.contains("disconnect"));
    }
    /**
     * The device list is a scene2d actor on the menu, so this test runs MainGame up to its menu
     * before joining.
     */
    @Test
    public void joiningListsPairedAndFoundPhonesAndConnectsToTheTappedOne() throws Exception {
        // Run MainGame up to its menu, where the device list lives (surface driven by hand, sounds accepted).
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The proxy answers glGetString with a version string and null for every other call, which
        // is enough for the surface setup.
        GL10 gl10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class},
                (p, m, a) -> m.getName().equals("glGetString") ? "OpenGL ES 2.0" : null);
        AndroidGraphics graphics = (AndroidGraphics) game.getGraphics();
        graphics.onSurfaceCreated(gl10, null);
        // Assigned after onSurfaceCreated so the harness GL replaces whatever surface creation set
        // up, and every later draw goes to it.
        Gdx.gl = Gdx.gl20 = GdxHarness.proxyGl();
        graphics.onSurfaceChanged(gl10, 480, 800);
        // At most 400 frames, each followed by a looper idle and a 10 ms sleep, until the menu
        // screen exists.
        for (int i = 0; i < 400 && game.gameListener.menuScreen == null; i++) {
            graphics.onDrawFrame(gl10);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10); // the splash waits on real time
        }
        assertNotNull(game.gameListener.menuScreen);

        // Location permission is granted before joining, which starts device discovery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(smartPhone("00:11:22:33:44:01", "Ada's phone")));
        // The game's own bridge takes the place of the recording listener, so device events reach
        // the menu; only the ready callback is recorded.
        host.startBluetooth(new BluetoothBridge(game.gameListener), () -> calls.add("bridge ready"), true);
        assertTrue(calls.contains("bridge ready"));
        host.joinBluetoothGame();
        shadowOf(Looper.getMainLooper()).idle();
        // Joining is expected to start discovery on the adapter.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        // A found-device broadcast adds a second phone, the finished broadcast ends the search,
        // and the idle and frame let the menu build its rows.
        game.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, smartPhone("00:11:22:33:44:02", "Bola's phone")));
        game.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        graphics.onDrawFrame(gl10);

        // Each row is named by its address.
        Stage stage = game.gameListener.menuScreen.stage;
        // The paired phone is listed alongside the one found by discovery.
        assertNotNull(stage.getRoot().findActor("00:11:22:33:44:01"));
        Actor row = stage.getRoot().findActor("00:11:22:33:44:02");
        ((ClickListener) row.getListeners().get(0)).clicked(new InputEvent(), 0, 0);

        // The tapped row starts a connection in the background; the loop waits at most about 5 s
        // for STATE_CONNECTED.
        BluetoothConnection connection = (BluetoothConnection) field(game.bluetoothController, "connection");
        for (int i = 0; i < 500 && connection.getState() != BluetoothConnection.STATE_CONNECTED; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(BluetoothConnection.STATE_CONNECTED, connection.getState());
    }

    /**
     * Unlike phone, it takes the address as a parameter and also sets a smartphone device class.
     */
    private static BluetoothDevice smartPhone(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(new BluetoothClass(BluetoothClass.Device.PHONE_SMART));
        return device;
    }
}
