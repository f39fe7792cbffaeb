package app.network;

import app.ludo.ActiveTimer;
import app.ludo.AppPrefs;
import app.ludo.FacebookProfile;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;
import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiplayerManager {

    //GameCallback holds the reference to the instance that will handle callback.
    private GameCallback callback;


    //check multiplayer debug logging
    private boolean debugLog = false;

    //client used for networking communication.
    private WarpClient warpClient;

    //Your opponent name
    private String opponentName;
    private String baseName;


    //name of the user.
    private String displayName = "Opponent";

    //in cast you are playing with Facebook id, this will hold it
    private String socialId = "null";

    //in cast you are playing with Facebook username, this will hold it
    private String socialName = "null";

    //used to check connection status
    private boolean connected;

    //used to check opponent status
    private boolean opponentGone;


    //used to check opponent status
    private boolean opponentOffline;

    //RoomId of the current room that will shared by the opponents.
    private String roomId;

    //owner of the room
    private String roomOwner;

    private int state;

    private HashMap<String, Object> roomProperties;

    //time part of the user name, also written to the room properties
    private String timeStamp;

    private boolean online;

    boolean udpEnabled;

    private final ActiveTimer createTimer = new ActiveTimer();
    private final ActiveTimer joinTimer = new ActiveTimer();
    private final ActiveTimer rejoinTimer = new ActiveTimer();


    private com.badlogic.gdx.utils.Timer connectionTimer;
    private com.badlogic.gdx.utils.Timer statusTimer;
    private com.badlogic.gdx.utils.Timer liveUserTimer;


    private SimpleDateFormat timeFormat;
    private boolean startRequested;
    private TimerInitializer helper;
    private static MultiplayerManager instance;
    private String userName;

    /**
     * Instead of using default constructor, We used getInstance function to create single
     * MultiplayerManager object.
     */
    private MultiplayerManager() {
        // The timers are final fields, so stopping them here only guarantees a clean start.
        stopTimers();
        // Unpadded hour, minute and second: 3:07:09 gives "379" and 1:23:45 gives "12345".
        timeFormat = new SimpleDateFormat("hms", Locale.getDefault());
        baseName = RoomIdStore.getInstance().getRoomId();
        helper = new TimerInitializer();
        helper.createTimers(this);
        setCallback(RemotePlayer.getInstance());
        // Must come before the listeners are added, because the client is created here.
        initWarpClient();
        warpClient.addConnectionRequestListener(new ConnectionListener(this));
        warpClient.addChatRequestListener(new NoOpChatListener(this));
        warpClient.addZoneRequestListener(new ZoneListener(this));
        warpClient.addRoomRequestListener(new RoomListener(this));
        warpClient.addNotificationListener(new GameNotifyListener(this));
    }


    /**
     * cleanUpRoom: leave(Unsubscribe room) and delete the current room if there is one
     */
    private void cleanUpRoom() {
        // Timers go first so that no scheduled task re-joins or re-creates a room after we leave
        // it.
        if (connectionTimer != null) {
            connectionTimer.stop();
            connectionTimer.clear();
        }
        GameTimers.getInstance().stopRepeating();
        stopStatusTimer();
        stopLiveUserTimer();
        stopTimers();
        // Errors from the room calls are ignored so that reset and resetFlags always run.
        try {
            if (roomId != null) {
                lockRoom(roomId);
                warpClient.leaveAndUnsubscribeRoom(roomId);
                warpClient.deleteRoom(roomId);
            }
        } catch (Exception e) {
        }
        // Runs only after lockRoom, which still needs roomId and timeStamp.
        reset();
        resetFlags();
        state = 0;
    }


    /**
     * reset: reset connection state and user details.
     */
    private void reset() {
        online = false;
        connected = false;
        displayName = null;
        socialName = null;
        socialId = null;
    }

    /**
     * create a new room. will keep trying to create a room every five seconds while connected.
     */
    private void scheduleCreateRoom() {
        // Returns early so that repeated failures cannot restart an active create schedule.
        if (createTimer.isActive()) {
            return;
        }
        stopTimers();
        setHosting(false);
        resetFlags();
        createTimer.start();
        createTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                // No room is created in state 18, but the task keeps running.
                if (connected && !isAcceptingInvite()) {
                    warpClient.createRoom(userName, userName, 2, roomProperties);
                }
            }
        }, 0, 5, -1);
    }



    /**
     * returns single object of MultiplayerManager Class so that you can access MultiplayerManager
     * class methods.
     *
     * @return it singleton MultiplayerManager class object
     */
    public static MultiplayerManager getInstance() {
        if (instance == null) {
            instance = new MultiplayerManager();
        }
        return instance;
    }


    /**
     * Asks every five seconds, at most 61 times. The first successful reply in ZoneListener stops
     * it, as a new poll stops the one before.
     */
    private void startLiveUserPolling(final String userName) {
        stopLiveUserTimer();
        liveUserTimer = new com.badlogic.gdx.utils.Timer();
        liveUserTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                warpClient.getLiveUserInfo(userName);
            }
        }, 0, 5, 60);

    }


    /**
     * remove us from the room
     *
     * @param roomId your current roomId
     */
    private void leaveRoom(String roomId) {
        if (roomId == null || roomId.isEmpty()) {
            return;
        }
        warpClient.leaveAndUnsubscribeRoom(roomId);
    }

    /**
     * initialize the warp client with appwarp id and key.
     */
    private void initWarpClient() {
        WarpClient.initialize("YOUR_APPWARP_API_KEY", "YOUR_APPWARP_SECRET_KEY");
        //set recovery allowance to two minutes
        WarpClient.setRecoveryAllowance(120);
        try {
            warpClient = WarpClient.getInstance();
            WarpClient.enableTrace(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * States are kept as plain numbers and are persisted by setState.
     */
    private boolean isAcceptingInvite() {
        return state == 18;
    }

    private boolean isInviting() {
        return state == 17;
    }

    /**
     * Once the opponent confirmed availability: subscribe the room, lock its properties and start
     * polling the opponent.
     */
    private void onAvailabilityConfirmed() {
        logInfo("AVAILABILITY CONFIRMED");
        callback.showRoomState(2);
        callback.showConnecting();
        opponentName = roomOwner;
        callback.showMatch();
        startLiveUserPolling(roomOwner);
        warpClient.subscribeRoom(roomId);
        lockRoom(roomId);
        pollOpponentStatus();
    }

    /**
     * we will try to join a room and keep trying every five seconds while connected.
     */
    private void scheduleJoinRoom() {
        // Stops the join-or-create schedule so that it cannot run alongside the rejoin schedule.
        joinTimer.stop();
        joinTimer.clear();
        if (rejoinTimer.isActive()) {
            return;
        }
        stopTimers();
        setHosting(false);
        resetFlags();
        rejoinTimer.start();
        rejoinTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                if (connected) {
                    warpClient.joinRoomWithProperties(roomProperties);
                }
            }
        }, 0, 5, -1);
    }

    /**
     * Wait for the room owner to confirm availability. If the wait ends first, we leave the room
     * and create a new room, or report that the opponent is not reachable.
     */
    private void checkAvailability() {
        // The owner gets 60 in state 17 and 10 otherwise. onPrivateUpdate cancels this through
        // stopDelayed once the owner answers.
        int time = isInviting() ? 60 : 10;
        GameTimers.getInstance().setDelay(time);
        GameTimers.getInstance().scheduleDelayed(new GameTimers.Callback() {
            @Override
            public void run() {
                lockRoom(roomId);
                leaveRoom(roomId);
                // State 18 gives up with an error instead of creating a room of its own.
                if (!isAcceptingInvite()) {
                    scheduleCreateRoom();
                    logInfo("ROOM CREATED AFTER AVAILABILITY CHECK");
                } else {
                    logInfo("CONNECTION CLOSED AFTER AVAILABILITY CHECK");
                    callback.showError("Your opponenent is not reachable. Please try again later.", null);
                }
            }
        });
    }

    /**
     * send an update to opponent to signal your availability.
     */
    private void sendHeartbeat() {
        // Polling delay is 12 in state 17 and 2 otherwise. stopRepeating, called from
        // onOpponentGone, ends it.
        int time = isInviting() ? 12 : 2;
        GameTimers.getInstance().setDelay(time);
        GameTimers.getInstance().schedulePolling(new GameTimers.Callback() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("key", 42);
                    sendPrivateUpdate(obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * save the callback instance that will be later used for event handling.
     *
     * @param callback
     */
    private void setCallback(GameCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs once per room: the flag blocks repeated calls until resetFlags clears it. It is also
     * the exit path when the opponent goes offline.
     */
    private void onOpponentGone() {
        if (!opponentGone) {
            GameTimers.getInstance().stopRepeating();
            opponentGone = true;
            callback.showOpponentGone();

        }
    }


    private void connect() {
        displayName = callback.getDisplayName();
        socialId = FacebookProfile.getFbId();
        socialName = FacebookProfile.getFbFirstName();
        // Every connection gets a new user name, baseName followed by the time, so baseName
        // matches all of our own sessions.
        long currentTime = System.currentTimeMillis();
        Date date = new Date(currentTime);
        timeStamp = timeFormat.format(date);
        userName = baseName + timeStamp;
        RemotePlayer.getInstance().setLocalName(userName);
        resetFlags();
        warpClient.connectWithUserName(userName);
    }


    //stop and clear the room timers
    private void stopTimers() {
        // Each timer is cleared before it is stopped, so no queued task runs after a restart.
        joinTimer.clear();
        joinTimer.stop();
        createTimer.clear();
        createTimer.stop();
        rejoinTimer.clear();
        rejoinTimer.stop();
    }


    /**
     * Does nothing when there is no room. Otherwise it writes our timeStamp under "key" and locks
     * that property.
     */
    private void lockRoom(String roomId) {
        if (roomId == null || roomId.isEmpty()) {
            return;
        }
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("key", timeStamp);
        warpClient.updateRoomProperties(roomId, properties, null);
        warpClient.lockProperties(properties);
    }


    private void pollOpponentStatus() {
        // Without a known opponent there is nothing to poll.
        if (opponentName == null || opponentName.isEmpty()) {
            return;
        }
        GameTimers.getInstance().scheduleRepeating(new GameTimers.Callback() {

            @Override
            public void run() {
                // The poll ends itself once the opponent is offline or ready.
                if (opponentOffline || opponentGone) {
                    GameTimers.getInstance().stopRepeating();
                } else {
                    warpClient.getUserStatus(opponentName);
                }
            }
        });
    }

    /**
     * reset all flags associated with multiplayer manager.
     */
    private void resetFlags() {
        // startRequested is cleared here too, so each new room can confirm availability again.
        startRequested = false;
        opponentName = null;
        opponentGone = false;
        opponentOffline = false;
        roomOwner = null;
        roomId = null;
    }

    public void disconnect() {
        if (warpClient == null)
            return;
        cleanUpRoom();
        warpClient.disconnect();
    }

    /**
     * try to join a room, or to create one in state 17, every five seconds while connected.
     */
    public void scheduleJoinOrCreate() {
        // Keeps the running schedule instead of starting a second one.
        if (joinTimer.isActive()) {
            return;
        }
        stopTimers();
        setHosting(false);
        resetFlags();
        joinTimer.start();
        joinTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                if (!connected)
                    return;
                // State 17 always creates rooms; any other state joins rooms that match
                // roomProperties.
                if (!isInviting()) {
                    warpClient.joinRoomWithProperties(roomProperties);
                } else {
                    warpClient.createRoom(userName, userName, 2, roomProperties);
                }
            }
        }, 0, 5, -1);

    }


    void onChatMessage(String userName, String message) {
        // Both "key" and "chatMsg" must be present; otherwise the message is dropped in the catch.
        try {
            JSONObject jsonObj = new JSONObject(message);
            String key = jsonObj.getString("key");
            String chatMsg = jsonObj.getString("chatMsg");
            // The string "null" marks plain chat. Any other key shows the key for a sender and the
            // text for our own echo.
            if (!key.equals("null")) {
                if (!userName.equals(this.userName)) {
                    callback.showChat(userName, key, true);
                } else {
                    callback.showChat(userName, chatMsg, true);
                }
            } else {
                callback.showChat(userName, chatMsg, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    void onConnectDone(int result) {
        // Only result 0 sets online, which stops the connection monitor from reconnecting until
        // reset.
        if (result == 0) {
            online = true;
            sendStatus("online");
        }
    }

    void onDisconnected(boolean success) {

    }


    public void onUserResumed() {


    }


    void onPeerUpdate(String message) {
        // The format is "name#@msg", as written by sendPeerUpdate: "p379#@move" gives name "p379"
        // and msg "move".
        String name = message.substring(0, message.indexOf("#@"));
        String msg = message.substring(message.indexOf("#@") + 2, message.length());
        // Our own broadcast comes back to us and is skipped here.
        if (!userName.equals(name)) {
            callback.onPeerMessage(msg);
        }
    }

    void onLiveUserInfo(String userName, String customData) {
        if (userName == null || customData == null || userName.isEmpty() || customData.isEmpty()) {
            return;
        }
        // Our own info is ignored; any name containing baseName counts as ours.
        if (userName.contains(baseName)) {
            return;
        }
        callback.onLiveUserInfo(customData);
    }


    /**
     * event when opponent status is received. an offline opponent ends the status polling.
     *
     * @param active
     */
    void onUserStatus(boolean active) {
        // An offline opponent is handled like a ready one, so the polling stops and the game is
        // not left waiting.
        if (!active) {
            opponentOffline = true;
            onOpponentGone();
        }
    }


    void onRoomSubscribed(RoomEvent eventObj) {
        if (eventObj.getResult() == 0) {
            logInfo("room subscribed");
        }

    }

    /**
     * Event when we joined a room. If it is another player's room, wait for availability;
     * otherwise leave it and schedule a new room.
     *
     * @param eventObj
     */
    void onJoinRoomDone(RoomEvent eventObj) {
        if (eventObj.getResult() == 0) {
            stopTimers();
            roomOwner = eventObj.getData().getRoomOwner();
            roomId = eventObj.getData().getId();
            // A room without an owner or id is abandoned for a new one.
            if (roomOwner == null || roomId == null) {
                lockRoom(roomId);
                leaveRoom(roomId);
                scheduleCreateRoom();
                return;
            }
            // Names containing baseName are ours, so an owner without it means another player's
            // room.
            if (!roomOwner.contains(baseName)) {
                checkAvailability();
            } else {
                lockRoom(roomId);
                leaveRoom(roomId);
                scheduleCreateRoom();
                logInfo("I joined my own room");
            }

        } else {
            // A failed join falls back to creating a room, except in state 18, which keeps
            // retrying the join.
            if (!isAcceptingInvite()) {
                scheduleCreateRoom();
            } else {
                scheduleJoinRoom();
            }
        }
    }


    public void onPrivateUpdate(String sender, byte[] update) {
        // Empty updates are ignored.
        if (update.length <= 0)
            return;
        if (!sender.contains(baseName)) {
            String str = new String(update);
            callback.onPeerData(str, new Runnable() {
                @Override
                public void run() {
                    // The flag makes onAvailabilityConfirmed run once per room even when several
                    // updates arrive.
                    if (!startRequested) {
                        startRequested = true;
                        // Cancels the checkAvailability timeout before it can leave the room.
                        GameTimers.getInstance().stopDelayed();
                        onAvailabilityConfirmed();
                    }
                }
            });
        }
    }


    /**
     * Event when our room was created: join and subscribe to it.
     *
     * @param eventObj
     */
    void onRoomCreated(RoomEvent eventObj) {
        if (eventObj.getResult() == 0) {
            stopTimers();
            roomId = eventObj.getData().getId();
            roomOwner = eventObj.getData().getRoomOwner();
            logInfo("roomId: " + roomId + ", roomOwner: " + roomOwner + " DefaultName: " + baseName);
            // The create timers are already stopped, so an empty id leaves no room and no
            // schedule.
            if (roomId == null || roomId.isEmpty()) {
                logInfo("roomId is empty");
                return;
            }
            setHosting(true);
            warpClient.joinAndSubscribeRoom(roomId);
            callback.showRoomState(1);
        } else {
            scheduleCreateRoom();
        }
    }

    void onOpponentRoomSubscribed(String owner) {
        // Ignores null names and our own join.
        if (owner == null || owner.contains(baseName)) {
            return;
        }
        GameMessageSender.getInstance().sendKey(20);
    }

    /**
     * Event when an opponent joined our room: start polling the opponent and signal our
     * availability.
     *
     * @param userName
     */
    void onOpponentFound(String userName) {
        // Ignores our own names.
        if (!userName.contains(baseName)) {
            callback.showConnecting();
            opponentName = userName;
            startLiveUserPolling(opponentName);
            pollOpponentStatus();
            sendHeartbeat();
        }
    }

    void onUserLeft(String userName) {
        if (!userName.contains(baseName)) {
            onOpponentGone();
        }
    }

    /**
     * log details if debugLog variable is true
     *
     * @param str
     */
    public void logInfo(String str) {
        if (debugLog) {
            Gdx.app.error("Ludo info", str);
        }
    }

    /**
     * tell the callback that the network is disconnected
     */
    public void notifyDisconnected() {
        callback.showDisconnected();
    }

    public void stopStatusTimer() {
        if (statusTimer != null) {
            statusTimer.stop();
            statusTimer.clear();
        }
    }

    public void stopLiveUserTimer() {
        if (liveUserTimer != null) {
            liveUserTimer.stop();
            liveUserTimer.clear();
        }
    }

    public void sendChatMessage(String message) {
        warpClient.sendChat(message);
    }

    public void sendPeerUpdate(String msg) {
        // Prefixing our user name lets onPeerUpdate drop our own echo.
        warpClient.sendUpdatePeers((userName + "#@" + msg).getBytes());
    }


    public void sendPrivateUpdate(String msg) {
        // Goes to the opponent only, so opponentName must be set first.
        warpClient.sendPrivateUpdate(opponentName, msg.getBytes());
    }

    public void sendStatus(final String status) {
        // Sends every five seconds, at most 61 times. onSetCustomUserDataDone stops it on the
        // first success.
        statusTimer = new com.badlogic.gdx.utils.Timer();
        statusTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("name", displayName).put("fName", socialName)
                            .put("fId", socialId)
                            .put("status", status);
                    warpClient.setCustomUserData(userName, obj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, 0, 5, 60);

    }


    public void setState(int state) {
        this.state = state;
        // The state is also written to AppPrefs.multiplayerState.
        AppPrefs.multiplayerState = state;
    }

    public void setHosting(boolean hosting) {
        AppPrefs.hosting = hosting;
    }

    public void setRoomProperties(HashMap<String, Object> roomProperties) {
        this.roomProperties = roomProperties;
    }


    /**
     * create a connection monitor to verify connection and reconnect it if it is disconnected.
     */
    public void startConnectionMonitor() {
        // The timer is created once and reused by later calls.
        if (connectionTimer == null) {
            connectionTimer = new com.badlogic.gdx.utils.Timer();
            connectionTimer.stop();
        }
        connectionTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                // Only 0 and 2 are handled; other states leave connected as it was.
                int connectionState = warpClient.getConnectionState();
                switch (connectionState) {
                    case 0:
                        connected = true;
                        break;
                    case 2:
                        connected = false;
                        // Reconnecting under a new user name happens only while the zone has not
                        // reported online.
                        if (!online) {
                            connect();
                        }
                        break;
                }

            }
        }, 0, 5, -1);
        connectionTimer.start();
    }


}
