// Stand-in for the AppWarp Java SDK 2.3 client (com.shephertz.app42.gaming.multiplayer.client.WarpClient):
// the members the game calls, talking JSON lines over TCP to the WarpRelay server on this machine.
// The server address is the setting "warp.host" / "warp.port" (system properties, default 127.0.0.1:12346).
// Answers and notifications reach the listeners on the libGDX thread (Gdx.app.postRunnable).
package com.shephertz.app42.gaming.multiplayer.client;

import com.badlogic.gdx.Gdx;
import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.ConnectEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LiveUserInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomData;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.UpdateEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.ChatRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;
import com.shephertz.app42.gaming.multiplayer.client.listener.ZoneRequestListener;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each call sends one JSON request to the relay, and each relay event comes back as the matching
 * AppWarp listener call; unlike AppWarp, this client checks no keys, writes no trace, takes no
 * locks and removes no room properties.
 */
public class WarpClient {
    // Connection states as AppWarp numbers them (ConnectionState).
    private static final int CONNECTED = 0, CONNECTING = 1, DISCONNECTED = 2, RECOVERING = 4;
    // Result codes as AppWarp numbers them (WarpResponseResultCode).
    private static final byte CONNECTION_ERROR = 5, CONNECTION_ERROR_RECOVERABLE = 9;

    private static WarpClient instance;
    private static int recoveryAllowance;

    private final ArrayList<ConnectionRequestListener> connectionListeners = new ArrayList<>();
    private final ArrayList<ChatRequestListener> chatListeners = new ArrayList<>();
    private final ArrayList<ZoneRequestListener> zoneListeners = new ArrayList<>();
    private final ArrayList<RoomRequestListener> roomListeners = new ArrayList<>();
    private final ArrayList<NotifyListener> notifyListeners = new ArrayList<>();

    private volatile int state = DISCONNECTED;
    private volatile Socket socket;
    private PrintWriter out;
    private String userName;
    private long recoveryEnd;

    /**
     * Ignores both keys and returns 0 every time; AppWarp keeps them to identify the app to its
     * server.
     */
    public static byte initialize(String apiKey, String secretKey) {
        return 0;
    }

    public static void setRecoveryAllowance(int seconds) {
        recoveryAllowance = seconds;
    }

    /**
     * Empty body, so nothing is ever traced; AppWarp logs its traffic when tracing is enabled.
     */
    public static void enableTrace(boolean enable) {
    }

    WarpClient() {
    }

    public static synchronized WarpClient getInstance() throws Exception {
        if (instance == null) {
            instance = new WarpClient();
        }
        return instance;
    }

    public void addConnectionRequestListener(ConnectionRequestListener listener) {
        connectionListeners.add(listener);
    }

    public void addChatRequestListener(ChatRequestListener listener) {
        chatListeners.add(listener);
    }

    public void addZoneRequestListener(ZoneRequestListener listener) {
        zoneListeners.add(listener);
    }

    public void addRoomRequestListener(RoomRequestListener listener) {
        roomListeners.add(listener);
    }

    public void addNotificationListener(NotifyListener listener) {
        notifyListeners.add(listener);
    }

    public int getConnectionState() {
        return state;
    }

    public void connectWithUserName(final String name) {
        if (state != DISCONNECTED) {
            return;
        }
        userName = name;
        state = CONNECTING;
        Thread connecting = new Thread(new Runnable() {
            @Override
            public void run() {
                if (!open("connect")) {
                    state = DISCONNECTED;
                    final ConnectEvent event = new ConnectEvent(CONNECTION_ERROR);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            for (ConnectionRequestListener l : connectionListeners) l.onConnectDone(event);
                        }
                    });
                }
            }
        }, "warp-connect");
        connecting.setDaemon(true);
        connecting.start();
    }

    public void disconnect() {
        Socket s = socket;
        if (s == null) {
            return;
        }
        send(new JSONObject().put("op", "disconnect"));
    }

    public void setCustomUserData(String name, String data) {
        send(new JSONObject().put("op", "setCustomUserData").put("user", name).put("data", data));
    }

    public void getLiveUserInfo(String name) {
        send(new JSONObject().put("op", "getLiveUserInfo").put("user", name));
    }

    public void getUserStatus(String name) {
        send(new JSONObject().put("op", "getUserStatus").put("user", name));
    }

    public void createRoom(String name, String owner, int maxUsers, HashMap<String, Object> properties) {
        send(new JSONObject().put("op", "createRoom").put("name", name).put("owner", owner)
                .put("max", maxUsers).put("props", new JSONObject(properties == null ? new HashMap<String, Object>() : properties)));
    }

    public void deleteRoom(String roomId) {
        send(new JSONObject().put("op", "deleteRoom").put("id", roomId));
    }

    public void joinAndSubscribeRoom(String roomId) {
        send(new JSONObject().put("op", "joinAndSubscribeRoom").put("id", roomId));
    }

    public void leaveAndUnsubscribeRoom(String roomId) {
        send(new JSONObject().put("op", "leaveAndUnsubscribeRoom").put("id", roomId));
    }

    public void joinRoomWithProperties(HashMap<String, Object> properties) {
        send(new JSONObject().put("op", "joinRoomWithProperties").put("props", new JSONObject(properties)));
    }

    public void subscribeRoom(String roomId) {
        send(new JSONObject().put("op", "subscribeRoom").put("id", roomId));
    }

    /**
     * removeKeys is ignored, so no property is ever removed; AppWarp deletes the listed keys from
     * the room.
     */
    public void updateRoomProperties(String roomId, HashMap<String, Object> properties, String[] removeKeys) {
        send(new JSONObject().put("op", "updateRoomProperties").put("id", roomId).put("props", new JSONObject(properties)));
    }

    public void lockProperties(HashMap<String, Object> properties) {
        // The relay keeps no locks; the answer is success.
        post(new Runnable() {
            @Override
            public void run() {
                for (RoomRequestListener l : roomListeners) l.onLockPropertiesDone((byte) 0);
            }
        });
    }

    public void sendChat(String message) {
        send(new JSONObject().put("op", "sendChat").put("msg", message));
    }

    public void sendUpdatePeers(byte[] update) {
        send(new JSONObject().put("op", "sendUpdatePeers").put("data", new String(update, StandardCharsets.ISO_8859_1)));
    }

    public void sendPrivateUpdate(String toUser, byte[] update) {
        send(new JSONObject().put("op", "sendPrivateUpdate").put("to", toUser)
                .put("data", new String(update, StandardCharsets.ISO_8859_1)));
    }

    /** Opens the socket, says who we are ("connect" or "recover") and starts reading. */
    private boolean open(String op) {
        try {
            Socket s = new Socket(System.getProperty("warp.host", "127.0.0.1"),
                    Integer.parseInt(System.getProperty("warp.port", "12346")));
            final BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            synchronized (this) {
                socket = s;
                out = new PrintWriter(new java.io.OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            }
            send(new JSONObject().put("op", op).put("user", userName).put("recovery", recoveryAllowance));
            final Socket mine = s;
            Thread reading = new Thread(new Runnable() {
                @Override
                public void run() {
                    read(mine, in);
                }
            }, "warp-read");
            reading.setDaemon(true);
            reading.start();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private synchronized void send(JSONObject request) {
        if (out != null) {
            out.println(request.toString());
        }
    }

    private void read(Socket s, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (!handle(new JSONObject(line))) {
                    return;
                }
            }
        } catch (IOException e) {
            // the link is lost: recover below
        } finally {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
        // A link lost while recovering (the reconnect's socket opened, then failed) is recovered again.
        if (socket == s && (state == CONNECTED || state == RECOVERING)) {
            recover(s);
        }
    }

    /** Lost link: reconnect under the same name within the recovery allowance, as AppWarp does. */
    private void recover(Socket lost) {
        if (state == RECOVERING) {
            // Again within the first allowance, a second later.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        } else {
            recoveryEnd = System.currentTimeMillis() + recoveryAllowance * 1000L;
        }
        state = RECOVERING;
        while (System.currentTimeMillis() < recoveryEnd && socket == lost) {
            if (open("recover")) {
                return;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                break;
            }
        }
        closeLink();
        final ConnectEvent event = new ConnectEvent(CONNECTION_ERROR_RECOVERABLE);
        post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionRequestListener l : connectionListeners) l.onConnectDone(event);
            }
        });
    }

    private synchronized void closeLink() {
        state = DISCONNECTED;
        socket = null;
        out = null;
    }

    /** One event from the relay; false ends the link. */
    private boolean handle(final JSONObject ev) {
        final String type = ev.getString("ev");
        final byte result = (byte) ev.optInt("result", 0);
        final RoomData room = ev.has("id")
                ? new RoomData(ev.getString("id"), ev.optString("owner", null), ev.optString("name", null), ev.optInt("max")) : null;
        if (type.equals("connectDone")) {
            if (result == 0 || result == 8) {
                state = CONNECTED;
            } else {
                closeLink();
            }
        } else if (type.equals("disconnectDone")) {
            closeLink();
        }
        post(new Runnable() {
            @Override
            public void run() {
                dispatch(type, result, room, ev);
            }
        });
        return !type.equals("disconnectDone") && state != DISCONNECTED;
    }

    private void dispatch(String type, byte result, RoomData room, JSONObject ev) {
        RoomEvent roomEvent = new RoomEvent(room, result);
        String user = ev.optString("user", null);
        LiveUserInfoEvent info = new LiveUserInfoEvent(result, user, ev.optString("data", null), ev.optBoolean("active"));
        // Bytes travel as ISO-8859-1 text, one char per byte.
        byte[] data = ev.has("bytes") ? ev.getString("bytes").getBytes(StandardCharsets.ISO_8859_1) : null;
        switch (type) {
            case "connectDone":
                for (ConnectionRequestListener l : connectionListeners) l.onConnectDone(new ConnectEvent(result));
                break;
            case "disconnectDone":
                for (ConnectionRequestListener l : connectionListeners) l.onDisconnectDone(new ConnectEvent(result));
                break;
            case "setCustomUserDataDone":
                for (ZoneRequestListener l : zoneListeners) l.onSetCustomUserDataDone(info);
                break;
            case "getLiveUserInfoDone":
                for (ZoneRequestListener l : zoneListeners) l.onGetLiveUserInfoDone(info);
                break;
            case "getUserStatusDone":
                for (ZoneRequestListener l : zoneListeners) l.onGetUserStatusDone(info);
                break;
            case "createRoomDone":
                for (ZoneRequestListener l : zoneListeners) l.onCreateRoomDone(roomEvent);
                break;
            case "joinRoomDone":
                for (RoomRequestListener l : roomListeners) l.onJoinRoomDone(roomEvent);
                break;
            case "joinAndSubscribeRoomDone":
                for (RoomRequestListener l : roomListeners) l.onJoinAndSubscribeRoomDone(roomEvent);
                break;
            case "subscribeRoomDone":
                for (RoomRequestListener l : roomListeners) l.onSubscribeRoomDone(roomEvent);
                break;
            case "userJoinedRoom":
                for (NotifyListener l : notifyListeners) l.onUserJoinedRoom(room, user);
                break;
            case "userLeftRoom":
                for (NotifyListener l : notifyListeners) l.onUserLeftRoom(room, user);
                break;
            case "userPaused":
                // The lobby flag is always false here, so a pause is always reported as being in a
                // room; AppWarp sets it for users in a lobby.
                for (NotifyListener l : notifyListeners) l.onUserPaused(room == null ? null : room.getId(), false, user);
                break;
            case "userResumed":
                for (NotifyListener l : notifyListeners) l.onUserResumed(room == null ? null : room.getId(), false, user);
                break;
            case "chat":
                for (NotifyListener l : notifyListeners) l.onChatReceived(new ChatEvent(user, ev.getString("msg")));
                break;
            case "updatePeers":
                for (NotifyListener l : notifyListeners) l.onUpdatePeersReceived(new UpdateEvent(data));
                break;
            case "privateUpdate":
                // The UDP flag is always false, because this relay carries every update over the
                // TCP link.
                for (NotifyListener l : notifyListeners) l.onPrivateUpdateReceived(user, data, false);
                break;
        }
    }

    /**
     * AppWarp calls its listeners from its own network thread; here they run on the libGDX thread,
     * or at once on the calling connect or read thread when there is no libGDX app.
     */
    private static void post(Runnable runnable) {
        if (Gdx.app != null) {
            Gdx.app.postRunnable(runnable);
        } else {
            runnable.run();
        }
    }
}
