/*
 * Drives BluetoothConnection on Robolectric's Bluetooth shadows and checks the handler messages it
 * posts. As the tests use them, message 1 carries the new state in arg1, message 2 carries the
 * bytes read in obj and their length in arg1, message 4 names the device, message 5 carries a
 * toast, and message 6 is posted when the link is lost. Each test checks the order of messages
 * along one path: host, joiner, framing, failed connect, and a write with no link.
 */
package bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** The RFCOMM link, on Robolectric's Bluetooth shadows; the messages are those BluetoothController reads. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothConnectionTest {
    /**
     * The main-looper handler fills this list, and await() takes messages out of it.
     */
    private final List<Message> messages = new ArrayList<>();
    private BluetoothConnection connection;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a Message once handleMessage returns, so the test stores a
                // copy.
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                messages.add(copy);
            }
        };
        connection = new BluetoothConnection(RuntimeEnvironment.getApplication(), handler);
    }

    /**
     * Each round runs the messages queued on the main looper and then sleeps 10 ms, for at most
     * 500 rounds, about five seconds. The first match is removed from the list, so a second await
     * for the same code finds a later message.
     */
    private Message await(int what) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                if (m.what == what) {
                    messages.remove(m);
                    return m;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + what + " in " + messages);
    }

    private BluetoothDevice phone(String name) {
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        return device;
    }

    /** The host's server socket, as the other phone finds it. */
    private BluetoothServerSocket serverSocket() throws Exception {
        // This reads private fields by name, acceptThread and then its serverSocket. Renaming
        // either field makes this lookup throw.
        Field accept = BluetoothConnection.class.getDeclaredField("acceptThread");
        accept.setAccessible(true);
        Object thread = accept.get(connection);
        Field socket = thread.getClass().getDeclaredField("serverSocket");
        socket.setAccessible(true);
        return (BluetoothServerSocket) socket.get(thread);
    }

    @Test
    public void hostListensThenTalksWithThePhoneThatConnects() throws Exception {
        connection.listen();
        assertEquals(BluetoothConnection.STATE_LISTEN, await(1).arg1);

        BluetoothSocket peer = shadowOf(serverSocket()).deviceConnected(phone("Ada's phone"));
        assertEquals("Ada's phone", await(4).getData().getString("device_name"));
        assertEquals(BluetoothConnection.STATE_CONNECTED, await(1).arg1);
        assertEquals(BluetoothConnection.STATE_CONNECTED, connection.getState());

        ShadowBluetoothSocket peerShadow = shadowOf(peer);
        OutputStream toHost = peerShadow.getInputStreamFeeder();
        // Each message the peer writes ends with a newline; the host hands it over without the
        // newline.
        toHost.write("{\"key\":43}\n".getBytes());
        toHost.flush();
        assertEquals("{\"key\":43}", text(await(2)));

        connection.write("{\"key\":8}".getBytes());
        InputStream fromHost = peerShadow.getOutputStreamSink();
        byte[] buf = new byte[64];
        int n = fromHost.read(buf);
        // write() adds the newline that ends the message.
        assertEquals("{\"key\":8}\n", new String(buf, 0, n));

        // Closing the peer's feeder ends the host's read, which must post a message 6 and bring
        // the state back to NONE.
        toHost.close();
        await(6);
        assertEquals(BluetoothConnection.STATE_NONE, connection.getState());
    }

    @Test
    public void joinerConnectsToTheChosenPhone() throws Exception {
        connection.connect(phone("Bola's phone"));
        assertEquals(BluetoothConnection.STATE_CONNECTING, await(1).arg1);
        assertEquals("Bola's phone", await(4).getData().getString("device_name"));
        assertEquals(BluetoothConnection.STATE_CONNECTED, await(1).arg1);

        connection.reset();
        assertEquals(BluetoothConnection.STATE_NONE, await(1).arg1);
        // reset() must bring the state to NONE without a message 6.
        assertTrue("a reset is not a lost link", messages.stream().noneMatch(m -> m.what == 6));
    }

    private String text(Message read) {
        return new String((byte[]) read.obj, 0, read.arg1);
    }

    @Test
    public void messagesArriveWholeAndInOrderHoweverTheyAreRead() throws Exception {
        connection.connect(phone("Bola's phone"));
        await(4);
        // Because Robolectric hands out one socket per device, this reaches the same socket that
        // connect() opened.
        OutputStream peer = shadowOf(phone("Bola's phone").createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder();
        peer.write("{\"key\":38,\"value\":3}\n{\"key\":38,\"value\":5}\n{\"key\":".getBytes());
        assertEquals("{\"key\":38,\"value\":3}", text(await(2)));
        assertEquals("{\"key\":38,\"value\":5}", text(await(2)));
        peer.write("43}\n".getBytes());
        assertEquals("{\"key\":43}", text(await(2)));
    }

    @Test
    public void failedConnectShowsANotice() throws Exception {
        BluetoothDevice device = phone("Chi's phone");
        // Robolectric hands out one socket per device; a closed one refuses to connect.
        device.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        connection.connect(device);
        assertEquals(BluetoothConnection.STATE_CONNECTING, await(1).arg1);
        // A connect that fails must post the toast before the state falls back to NONE.
        assertEquals("Unable to connect device", await(5).getData().getString("toast"));
        assertEquals(BluetoothConnection.STATE_NONE, await(1).arg1);
    }

    @Test
    public void writeWithoutALinkSendsNothing() {
        connection.write("x".getBytes());
        // With no link, write() must return without throwing and leave the state at NONE.
        assertEquals(BluetoothConnection.STATE_NONE, connection.getState());
    }
}
