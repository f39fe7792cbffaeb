/*
 * Wraps a WarpClient whose five kinds of listener are all one dynamic proxy, which turns each
 * callback into an array holding the method name and its arguments and queues it in events. Tests
 * call client methods and then await() the callback by name. startRelay() picks a free local port,
 * sets "warp.port" to it and starts a WarpRelay on it. joinPublicMatch() plays the joining side of
 * the game's public-match handshake.
 */
package com.shephertz.app42.gaming.multiplayer.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.shephertz.app42.gaming.multiplayer.client.events.ConnectEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.ChatRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.ZoneRequestListener;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A second AppWarp client for tests: records every listener call as [method name, args...]. */
public class WarpPeer {
    public final WarpClient client = new WarpClient();
    /**
     * A thread-safe queue, because the client calls its listeners from its own threads while the
     * test thread waits in await().
     */
    public final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

    /** Starts a relay on a free port of this machine and points the clients' "warp.port" setting at it. */
    public static WarpRelay startRelay() throws IOException {
        int port;
        // Binding to port 0 makes the system choose a free port; the probe socket is closed before
        // the relay opens that port.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // The property is set before any client connects, so the clients reach this relay.
        System.setProperty("warp.port", String.valueOf(port));
        return new WarpRelay(port);
    }

    /** Room properties with the one "key" the game matches rooms by. */
    public static HashMap<String, Object> key(String value) {
        HashMap<String, Object> props = new HashMap<>();
        props.put("key", value);
        return props;
    }

    public WarpPeer() {
        // One proxy implements all five listener interfaces, so a single queue records every
        // callback in the order it arrived.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ConnectionRequestListener.class, ChatRequestListener.class, ZoneRequestListener.class,
                        RoomRequestListener.class, NotifyListener.class},
                (proxy, method, args) -> {
                    // For example, onConnectDone(event) becomes {"onConnectDone", event}, so a
                    // test reads the event at index 1. A call with no arguments gives an array of
                    // one element.
                    Object[] e = new Object[1 + (args == null ? 0 : args.length)];
                    e[0] = method.getName();
                    if (args != null) System.arraycopy(args, 0, e, 1, args.length);
                    events.add(e);
                    // Returning null is enough because every recorded callback is void.
                    return null;
                });
        client.addConnectionRequestListener((ConnectionRequestListener) listener);
        client.addChatRequestListener((ChatRequestListener) listener);
        client.addZoneRequestListener((ZoneRequestListener) listener);
        client.addRoomRequestListener((RoomRequestListener) listener);
        client.addNotificationListener((NotifyListener) listener);
    }

    public Object[] await(String name) throws InterruptedException {
        return await(name, 5);
    }

    /** The next event of that name within the given seconds; others before it are skipped. */
    public Object[] await(String name, int seconds) throws InterruptedException {
        // Waits until a deadline. Each poll waits at most 100 ms, so the deadline is checked again
        // at least that often.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            Object[] e = events.poll(100, TimeUnit.MILLISECONDS);
            // Events with other names are taken off the queue and dropped, so a later await cannot
            // find them.
            if (e != null && e[0].equals(name)) return e;
        }
        throw new AssertionError("no " + name);
    }

    public void connect(String name) throws InterruptedException {
        client.connectWithUserName(name);
        // The connect result and then the connection state must both be 0 before the test goes on.
        assertEquals(0, ((ConnectEvent) await("onConnectDone")[1]).getResult());
        assertEquals(0, client.getConnectionState());
    }

    /** Joins the public match a game opened (once it is there), subscribes and answers the game's availability check (42) with 20. */
    public RoomEvent joinPublicMatch() throws InterruptedException {
        RoomEvent joined = null;
        // Up to 30 tries, one second apart after each failed join, give the game time to open its
        // room.
        for (int i = 0; i < 30 && joined == null; i++) {
            client.joinRoomWithProperties(key("PUBLIC_STEP4"));
            RoomEvent e = (RoomEvent) await("onJoinRoomDone", 30)[1];
            if (e.getResult() == 0) joined = e; else Thread.sleep(1000);
        }
        assertNotNull(joined);
        // The room owner is expected to send a private update with key 42 before the joiner
        // subscribes. At index 1 is the sender, which must be the owner, and at index 2 are the
        // bytes, read as JSON.
        Object[] heartbeat = await("onPrivateUpdateReceived", 30);
        assertEquals(joined.getData().getRoomOwner(), heartbeat[1]);
        assertEquals(42, new JSONObject(new String((byte[]) heartbeat[2])).getInt("key"));
        client.subscribeRoom(joined.getData().getId());
        await("onSubscribeRoomDone", 30);
        // The answer goes only to the room owner, as a private update.
        client.sendPrivateUpdate(joined.getData().getRoomOwner(), "{\"key\":20}".getBytes());
        return joined;
    }
}
