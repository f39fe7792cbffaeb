/*
 * Manages one RFCOMM link between two Android devices through three worker threads and a shared
 * state field. listen() starts an AcceptThread that blocks on a server socket, and connect()
 * starts a ConnectThread that dials a device. Whichever of them gets a socket calls connected(),
 * which stops the other workers and starts a ConnectedThread that reads newline-ended messages and
 * sends them. Public methods and state changes synchronize on this instance, and each state change
 * and event is posted to the handler, so callers react on the handler's thread rather than on the
 * workers.
 */
package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The RFCOMM link between two phones: one side listens, the other connects to it. Everything that
 * happens is posted to the handler: 1 state changed (arg1 = the new state), 2 a message read (obj =
 * its bytes, arg1 = length), 4 the peer's name ("device_name"), 5 a notice ("toast"), 6 the link was
 * lost.
 */
public class BluetoothConnection {
    /**
     * The four values of state; each change is posted as arg1 of a message with what = 1.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /**
     * The listening side registers its record under this name and UUID, and the dialing side looks
     * up the same UUID, so both phones must share it.
     */
    private static final String NAME = "ClassicLudo";
    private static final UUID LINK_UUID = UUID.fromString("6c1f6c2e-3d5a-4b7e-9a61-8d0f2b4c7e15");

    private final BluetoothAdapter adapter;
    private final Handler handler;
    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    /**
     * Written only by the constructor and setState; AcceptThread's loop also reads it to stop once
     * a link exists.
     */
    private int state;

    public BluetoothConnection(Context context, Handler handler) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.handler = handler;
        state = STATE_NONE;
    }

    /**
     * Synchronized so the stored value and the posted message come from the same update; the
     * handler gets what = 1, arg1 = new state, arg2 = -1.
     */
    private synchronized void setState(int state) {
        this.state = state;
        handler.obtainMessage(1, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Stops the dialing and connected workers but leaves any AcceptThread running; connected() and
     * reset() close that one themselves. It takes no lock itself and is called from synchronized
     * methods.
     */
    private void cancelThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    /** Waits for the other phone to connect. */
    public synchronized void listen() {
        cancelThreads();
        // An existing AcceptThread is kept, so calling listen() twice does not open a second
        // server socket.
        if (acceptThread == null) {
            acceptThread = new AcceptThread();
            acceptThread.start();
        }
        setState(STATE_LISTEN);
    }

    /** Connects to a phone that listens. */
    public synchronized void connect(BluetoothDevice device) {
        // Only a pending dial is dropped; a running AcceptThread stays, so a phone can listen and
        // dial at once and keep whichever link opens first.
        if (state == STATE_CONNECTING && connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        connectThread = new ConnectThread(device);
        connectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Called from a worker thread once a socket is open. It stops every other worker, the
     * AcceptThread included, so only one link exists, then posts what = 4 with the peer name
     * before the CONNECTED state.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        cancelThreads();
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();

        Message msg = handler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    /** Closes the link and stops listening. */
    public synchronized void reset() {
        cancelThreads();
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        setState(STATE_NONE);
    }

    /** Sends the bytes to the other phone; nothing is sent without a link. */
    public void write(byte[] out) {
        // The thread is read under the lock but the write runs outside it, so a slow send does not
        // block state changes; ConnectedThread.write adds the newline.
        ConnectedThread thread;
        synchronized (this) {
            if (state != STATE_CONNECTED) return;
            thread = connectedThread;
        }
        thread.write(out);
    }

    /**
     * Posts what = 5 with the notice under key "toast", then returns to NONE; it is called from
     * the ConnectThread without the lock, and setState takes it.
     */
    private void connectionFailed() {
        Message msg = handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", "Unable to connect device");
        msg.setData(bundle);
        handler.sendMessage(msg);
        setState(STATE_NONE);
    }

    /**
     * NONE is posted before what = 6, so the handler sees the state change first.
     */
    private void connectionLost() {
        setState(STATE_NONE);
        handler.obtainMessage(6).sendToTarget();
    }

    private class AcceptThread extends Thread {
        private final BluetoothServerSocket serverSocket;

        AcceptThread() {
            BluetoothServerSocket tmp = null;
            try {
                // If registering fails, serverSocket stays null and run() returns at once.
                tmp = adapter.listenUsingRfcommWithServiceRecord(NAME, LINK_UUID);
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = tmp;
        }

        public void run() {
            // Ends when accept() throws, which is how cancel() stops it: closing the server socket
            // breaks the blocked call.
            while (serverSocket != null && state != STATE_CONNECTED) {
                BluetoothSocket socket;
                try {
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    break;
                }
                synchronized (BluetoothConnection.this) {
                    // A socket is taken only while listening or dialing; in NONE or CONNECTED it
                    // is closed.
                    if (state == STATE_LISTEN || state == STATE_CONNECTING) {
                        connected(socket, socket.getRemoteDevice());
                    } else {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        void cancel() {
            try {
                if (serverSocket != null) serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothSocket socket;
        private final BluetoothDevice device;

        ConnectThread(BluetoothDevice device) {
            this.device = device;
            BluetoothSocket tmp = null;
            try {
                tmp = device.createRfcommSocketToServiceRecord(LINK_UUID);
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = tmp;
        }

        public void run() {
            // Discovery is stopped first, since an active scan slows a connection attempt.
            adapter.cancelDiscovery();
            try {
                // Blocks until the link opens or fails; catching Exception also covers a null
                // socket left by a failed create, which is then reported as a failed connection.
                socket.connect();
            } catch (Exception e) {
                cancel();
                connectionFailed();
                return;
            }
            synchronized (BluetoothConnection.this) {
                // Cleared under the lock before connected(), so its cancelThreads() does not close
                // the socket this thread just opened.
                connectThread = null;
            }
            connected(socket, device);
        }

        void cancel() {
            try {
                if (socket != null) socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream in;
        private final OutputStream out;
        /**
         * Set by cancel() before closing, so the read loop can tell a deliberate close from a lost
         * link.
         */
        private volatile boolean closed;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            in = tmpIn;
            out = tmpOut;
        }

        /** Each message ends with a newline; a partial line waits for the next read. */
        public void run() {
            // A read may hold several messages or part of one. Example: reads "ab" then "c\nd\n"
            // post "abc" (length 3) and then "d" (length 1), each as what = 2.
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            while (true) {
                try {
                    int bytes = in.read(buffer);
                    // End of stream takes the same lost-link path as a read error.
                    if (bytes < 0) throw new IOException("end of stream");
                    for (int i = 0; i < bytes; i++) {
                        if (buffer[i] != '\n') {
                            line.write(buffer[i]);
                        } else {
                            // toByteArray returns a new array, so reset() below does not change
                            // the posted bytes.
                            handler.obtainMessage(2, line.size(), -1, line.toByteArray()).sendToTarget();
                            line.reset();
                        }
                    }
                } catch (IOException e) {
                    if (!closed) connectionLost();
                    break;
                }
            }
        }

        void write(byte[] buffer) {
            try {
                // copyOf adds one zero byte, which becomes the '\n' the reader splits on; a
                // three-byte payload goes out as four bytes. The payload itself must not contain
                // '\n', or the receiver splits it in two.
                byte[] message = Arrays.copyOf(buffer, buffer.length + 1);
                message[buffer.length] = '\n';
                out.write(message);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        void cancel() {
            closed = true;
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
