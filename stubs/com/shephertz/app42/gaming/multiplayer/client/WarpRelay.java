// Stand-in for the AppWarp cloud server: a small relay on this machine for the WarpClient stand-in.
// It keeps the connected users (with their custom data) and the rooms (properties, members,
// subscribers), answers each request with the event and result code AppWarp gives, and passes chat
// and updates to the room's subscribers. A lost link pauses the user for its recovery allowance.
// Start: java -cp <classes and org.json> com.shephertz.app42.gaming.multiplayer.client.WarpRelay [port]
package com.shephertz.app42.gaming.multiplayer.client;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WarpRelay {
    private static final int SUCCESS = 0, RESOURCE_NOT_FOUND = 2, SUCCESS_RECOVERED = 8, CONNECTION_ERROR_RECOVERABLE = 9;

    private static class User {
        Socket socket;
        PrintWriter out;
        String customData;
        int recovery;
        TimerTask expiry;
    }

    private static class Room {
        String id, name, owner;
        int max;
        final HashMap<String, Object> properties = new HashMap<>();
        final LinkedHashSet<String> members = new LinkedHashSet<>();
        final LinkedHashSet<String> subscribers = new LinkedHashSet<>();
    }

    private final ServerSocket server;
    private final HashMap<String, User> users = new HashMap<>();
    private final LinkedHashMap<String, Room> rooms = new LinkedHashMap<>();
    private final Timer timer = new Timer("warp-relay-expiry", true);
    private int nextRoomId = 1000;

    public WarpRelay(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName(System.getProperty("warp.host", "127.0.0.1")));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket s = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }, "warp-relay-link").start();
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }, "warp-relay");
        accept.setDaemon(true);
        accept.start();
    }

    public static void main(String[] args) throws Exception {
        new WarpRelay(args.length > 0 ? Integer.parseInt(args[0]) : Integer.parseInt(System.getProperty("warp.port", "12346")));
        System.out.println("AppWarp relay listening");
        Thread.currentThread().join();
    }

    public void close() throws IOException {
        server.close();
        synchronized (this) {
            for (User u : users.values()) {
                if (u.socket != null) u.socket.close();
            }
            users.clear();
        }
        timer.cancel();
    }

    /** Cuts a user's link without a disconnect, as a network drop does (the client recovers). */
    public synchronized void dropLink(String name) throws IOException {
        User u = users.get(name);
        if (u != null && u.socket != null) {
            u.socket.close();
            linkLost(name, u.socket);
        }
    }

    private void serve(Socket s) {
        String name = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
            String line;
            while ((line = in.readLine()) != null) {
                try {
                    JSONObject req = new JSONObject(line);
                    String op = req.getString("op");
                    if (op.equals("connect") || op.equals("recover")) {
                        name = req.getString("user");
                        if (!attach(name, s, out, req.optInt("recovery"), op.equals("recover"))) {
                            break;
                        }
                    } else if (name != null && handle(name, op, req)) {
                        break;
                    }
                } catch (RuntimeException e) {
                    // a request missing a field (e.g. no opponent yet) is dropped, as AppWarp fails it
                }
            }
        } catch (IOException e) {
            // link lost
        }
        try {
            s.close();
        } catch (IOException e) {
        }
        if (name != null) {
            linkLost(name, s);
        }
    }

    private synchronized boolean attach(String name, Socket s, PrintWriter out, int recovery, boolean recover) {
        User u = users.get(name);
        if (recover) {
            if (u == null) {
                out.println(new JSONObject().put("ev", "connectDone").put("result", CONNECTION_ERROR_RECOVERABLE));
                return false;
            }
            if (u.expiry != null) u.expiry.cancel();
            u.expiry = null;
        } else {
            u = new User();
            users.put(name, u);
        }
        u.socket = s;
        u.out = out;
        u.recovery = recovery;
        out.println(new JSONObject().put("ev", "connectDone").put("result", recover ? SUCCESS_RECOVERED : SUCCESS));
        if (recover) {
            Room r = roomOf(name);
            if (r != null) toRoom(r, name, false, event("userResumed", r).put("user", name));
        }
        return true;
    }

    /** The link ended without a disconnect: pause the user and remove it when the allowance runs out. */
    private synchronized void linkLost(final String name, Socket s) {
        final User u = users.get(name);
        if (u == null || u.socket != s) {
            return;
        }
        u.socket = null;
        u.out = null;
        Room r = roomOf(name);
        if (r != null) toRoom(r, name, false, event("userPaused", r).put("user", name));
        u.expiry = new TimerTask() {
            @Override
            public void run() {
                synchronized (WarpRelay.this) {
                    if (users.get(name) == u && u.socket == null) remove(name);
                }
            }
        };
        timer.schedule(u.expiry, u.recovery * 1000L);
    }

    /** One request of a connected user; true ends the link. */
    private synchronized boolean handle(String name, String op, JSONObject req) {
        User u = users.get(name);
        Room r = rooms.get(req.optString("id"));
        switch (op) {
            case "disconnect":
                remove(name);
                u.out.println(new JSONObject().put("ev", "disconnectDone").put("result", SUCCESS));
                return true;
            case "setCustomUserData":
                User target = users.get(req.getString("user"));
                if (target != null) target.customData = req.getString("data");
                reply(u, new JSONObject().put("ev", "setCustomUserDataDone").put("result", target != null ? SUCCESS : RESOURCE_NOT_FOUND));
                break;
            case "getLiveUserInfo":
            case "getUserStatus":
                String who = req.getString("user");
                User other = users.get(who);
                boolean info = op.equals("getLiveUserInfo");
                reply(u, new JSONObject().put("ev", op + "Done").put("user", who)
                        .put("result", other != null || !info ? SUCCESS : RESOURCE_NOT_FOUND)
                        .put("data", other != null && other.customData != null ? other.customData : "")
                        .put("active", other != null));
                break;
            case "createRoom":
                r = new Room();
                r.id = String.valueOf(nextRoomId++);
                r.name = req.getString("name");
                r.owner = req.getString("owner");
                r.max = req.getInt("max");
                r.properties.putAll(req.getJSONObject("props").toMap());
                rooms.put(r.id, r);
                reply(u, event("createRoomDone", r));
                break;
            // The room is removed with no answer to the requester, unlike AppWarp, which reports
            // the result through onDeleteRoomDone. Its members and subscribers get no event here
            // either.
            case "deleteRoom":
                rooms.remove(req.getString("id"));
                break;
            case "joinAndSubscribeRoom":
            case "subscribeRoom":
                if (r != null) {
                    if (op.equals("joinAndSubscribeRoom")) join(r, name);
                    r.subscribers.add(name);
                }
                reply(u, r != null ? event(op + "Done", r) : new JSONObject().put("ev", op + "Done").put("result", RESOURCE_NOT_FOUND));
                break;
            case "joinRoomWithProperties":
                Map<String, Object> wanted = req.getJSONObject("props").toMap();
                Room found = null;
                for (Room room : rooms.values()) {
                    if (room.members.size() < room.max && room.properties.entrySet().containsAll(wanted.entrySet())) {
                        found = room;
                        break;
                    }
                }
                if (found != null) join(found, name);
                reply(u, found != null ? event("joinRoomDone", found) : new JSONObject().put("ev", "joinRoomDone").put("result", RESOURCE_NOT_FOUND));
                break;
            // The properties are merged with no answer and no notice to the room, unlike AppWarp,
            // which calls onUpdatePropertyDone for the sender and onUserChangeRoomProperty for the
            // subscribers.
            case "updateRoomProperties":
                if (r != null) r.properties.putAll(req.getJSONObject("props").toMap());
                break;
            // No result goes back to the leaving user, unlike AppWarp, which answers through
            // onLeaveAndUnsubscribeRoomDone; only the other subscribers hear of it, through
            // userLeftRoom.
            case "leaveAndUnsubscribeRoom":
                if (r != null) leave(r, name);
                break;
            // No result goes back to the sender, unlike AppWarp, which reports it through
            // onSendChatDone.
            case "sendChat":
                r = roomOf(name);
                if (r != null) toRoom(r, name, true, new JSONObject().put("ev", "chat").put("user", name).put("msg", req.getString("msg")));
                break;
            case "sendUpdatePeers":
                r = roomOf(name);
                if (r != null) toRoom(r, name, true, new JSONObject().put("ev", "updatePeers").put("bytes", req.getString("data")));
                break;
            case "sendPrivateUpdate":
                User to = users.get(req.getString("to"));
                if (to != null) reply(to, new JSONObject().put("ev", "privateUpdate").put("user", name).put("bytes", req.getString("data")));
                break;
        }
        return false;
    }

    private void join(Room r, String name) {
        r.members.add(name);
        toRoom(r, name, false, event("userJoinedRoom", r).put("user", name));
    }

    private void leave(Room r, String name) {
        r.members.remove(name);
        r.subscribers.remove(name);
        toRoom(r, name, false, event("userLeftRoom", r).put("user", name));
    }

    private void remove(String name) {
        for (Room r : new ArrayList<>(rooms.values())) {
            if (r.members.contains(name) || r.subscribers.contains(name)) leave(r, name);
        }
        users.remove(name);
    }

    /** The room the user is in (member of). */
    private Room roomOf(String name) {
        for (Room r : rooms.values()) {
            if (r.members.contains(name)) return r;
        }
        return null;
    }

    private void toRoom(Room r, String sender, boolean withSender, JSONObject ev) {
        for (String s : r.subscribers) {
            if (withSender || !s.equals(sender)) {
                User u = users.get(s);
                if (u != null) reply(u, ev);
            }
        }
    }

    private static JSONObject event(String ev, Room r) {
        return new JSONObject().put("ev", ev).put("result", SUCCESS).put("id", r.id).put("owner", r.owner)
                .put("name", r.name).put("max", r.max);
    }

    private static void reply(User u, JSONObject ev) {
        // A paused user misses what is sent while its link is down.
        if (u.out != null) u.out.println(ev.toString());
    }
}
