/*
 * Runs two WarpPeer clients, a host and a joiner, against a WarpRelay started on a free port.
 * match() takes them through the steps to a shared room: a failed join, create, join and
 * subscribe, and a successful join. Each test then checks one behaviour over that room: the
 * private handshake and the lock that keeps a third player out, updates and chat, live user data,
 * leaving, invite keys, and link drops that the client recovers from. setUp() gives every test a
 * new relay and new clients, and tearDown() closes the relay.
 */
package com.shephertz.app42.gaming.multiplayer.client;

import static com.shephertz.app42.gaming.multiplayer.client.WarpPeer.key;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LiveUserInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.UpdateEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;


/**
 * Two AppWarp clients against the relay, in the order the game's MultiplayerManager calls them:
 * quick match, invite key, messages, a dropped link, leave.
 */
public class WarpRelayTest {
    private WarpRelay relay;
    private WarpPeer host, joiner;

    @Before
    public void setUp() throws Exception {
        relay = WarpPeer.startRelay();
        // No libGDX app here (one left by an earlier test would swallow the answers): listeners run at once.
        com.badlogic.gdx.Gdx.app = null;
        // This sets the client's recovery allowance, which the tests with a dropped link depend
        // on.
        WarpClient.setRecoveryAllowance(120);
        host = new WarpPeer();
        joiner = new WarpPeer();
    }

    @After
    public void tearDown() throws Exception {
        relay.close();
    }

    /** Host creates and subscribes; the joiner finds it by properties; returns the room id. */
    private String match(String roomKey) throws Exception {
        host.connect("111host5");
        joiner.connect("222join7");
        joiner.client.joinRoomWithProperties(key(roomKey));
        assertEquals(2, ((RoomEvent) joiner.await("onJoinRoomDone")[1]).getResult());
        host.client.createRoom("111host5", "111host5", 2, key(roomKey));
        RoomEvent created = (RoomEvent) host.await("onCreateRoomDone")[1];
        assertEquals(0, created.getResult());
        String roomId = created.getData().getId();
        host.client.joinAndSubscribeRoom(roomId);
        host.await("onJoinAndSubscribeRoomDone");
        joiner.client.joinRoomWithProperties(key(roomKey));
        RoomEvent joined = (RoomEvent) joiner.await("onJoinRoomDone")[1];
        assertEquals(0, joined.getResult());
        assertEquals("111host5", joined.getData().getRoomOwner());
        assertEquals(roomId, joined.getData().getId());
        // onUserJoinedRoom passes the user name as its second argument, which is index 2 in the
        // recorded array.
        assertEquals("222join7", host.await("onUserJoinedRoom")[2]);
        return roomId;
    }

    @Test
    public void quickMatchHandshakeAndMessages() throws Exception {
        String roomId = match("PUBLIC_STEP4");
        // Key 42 reaches the joiner before it subscribes.
        host.client.sendPrivateUpdate("222join7", "{\"key\":42}".getBytes());
        Object[] priv = joiner.await("onPrivateUpdateReceived");
        assertEquals("111host5", priv[1]);
        assertArrayEquals("{\"key\":42}".getBytes(), (byte[]) priv[2]);
        joiner.client.subscribeRoom(roomId);
        assertEquals("111host5", ((RoomEvent) joiner.await("onSubscribeRoomDone")[1]).getData().getRoomOwner());
        // Locking writes the time stamp over the key, so a third player no longer matches.
        joiner.client.updateRoomProperties(roomId, key("379"), null);
        WarpPeer third = new WarpPeer();
        third.connect("333other");
        third.client.joinRoomWithProperties(key("PUBLIC_STEP4"));
        // A join by properties with no match gives result 2 here, as it does in match().
        assertEquals(2, ((RoomEvent) third.await("onJoinRoomDone")[1]).getResult());
        // Updates and chat reach every subscriber, the sender included.
        host.client.sendUpdatePeers("111host5#@{\"key\":8}".getBytes());
        assertArrayEquals("111host5#@{\"key\":8}".getBytes(), ((UpdateEvent) joiner.await("onUpdatePeersReceived")[1]).getUpdate());
        assertNotNull(host.await("onUpdatePeersReceived"));
        joiner.client.sendChat("{\"key\":\"null\",\"chatMsg\":\"hi\"}");
        ChatEvent chat = (ChatEvent) host.await("onChatReceived")[1];
        assertEquals("222join7", chat.getSender());
        assertEquals("{\"key\":\"null\",\"chatMsg\":\"hi\"}", chat.getMessage());
        assertEquals("222join7", ((ChatEvent) joiner.await("onChatReceived")[1]).getSender());
        // Live user info and status of the opponent.
        joiner.client.setCustomUserData("222join7", "{\"name\":\"Bob\"}");
        assertEquals(0, ((LiveUserInfoEvent) joiner.await("onSetCustomUserDataDone")[1]).getResult());
        host.client.getLiveUserInfo("222join7");
        LiveUserInfoEvent info = (LiveUserInfoEvent) host.await("onGetLiveUserInfoDone")[1];
        assertEquals("222join7", info.getName());
        assertEquals("{\"name\":\"Bob\"}", info.getCustomData());
        // Leaving: the host is told, and the joiner then shows as inactive.
        joiner.client.leaveAndUnsubscribeRoom(roomId);
        joiner.client.disconnect();
        assertEquals("222join7", host.await("onUserLeftRoom")[2]);
        joiner.await("onDisconnectDone");
        // After disconnecting, the client's connection state is 2, where a connected client
        // reports 0.
        assertEquals(2, joiner.client.getConnectionState());
        host.client.getUserStatus("222join7");
        LiveUserInfoEvent status = (LiveUserInfoEvent) host.await("onGetUserStatusDone")[1];
        assertEquals(0, status.getResult());
        assertFalse(status.isActive());
    }

    @Test
    public void inviteKeyMatchesOnlyTheSameCode() throws Exception {
        host.connect("111host5");
        host.client.createRoom("111host5", "111host5", 2, key("AE01824"));
        String roomId = ((RoomEvent) host.await("onCreateRoomDone")[1]).getData().getId();
        host.client.joinAndSubscribeRoom(roomId);
        host.await("onJoinAndSubscribeRoomDone");
        joiner.connect("222join7");
        joiner.client.joinRoomWithProperties(key("AE99999"));
        assertEquals(2, ((RoomEvent) joiner.await("onJoinRoomDone")[1]).getResult());
        joiner.client.joinRoomWithProperties(key("AE01824"));
        assertEquals(roomId, ((RoomEvent) joiner.await("onJoinRoomDone")[1]).getData().getId());
    }

    @Test
    public void droppedLinkPausesAndResumes() throws Exception {
        String roomId = match("PUBLIC_STEP4");
        joiner.client.subscribeRoom(roomId);
        joiner.await("onSubscribeRoomDone");
        relay.dropLink("222join7");
        // In the recorded onUserPaused array, the user name is at index 3.
        assertEquals("222join7", host.await("onUserPaused")[3]);
        // A recovered connection reports result 8 through onConnectDone, not the 0 of a first
        // connect.
        assertEquals(8, ((com.shephertz.app42.gaming.multiplayer.client.events.ConnectEvent) joiner.await("onConnectDone")[1]).getResult());
        assertEquals("222join7", host.await("onUserResumed")[3]);
        assertEquals(0, joiner.client.getConnectionState());
        // Still in the room after recovering.
        host.client.sendUpdatePeers("x".getBytes());
        assertTrue(((UpdateEvent) joiner.await("onUpdatePeersReceived")[1]).getUpdate().length == 1);
    }

    @Test
    public void linkLostAgainWhileRecoveringComesBack() throws Exception {
        String roomId = match("PUBLIC_STEP4");
        joiner.client.subscribeRoom(roomId);
        joiner.await("onSubscribeRoomDone");
        // The relay's port is saved so it can be restored once the reconnect attempt has been
        // pointed at the cutting socket.
        String port = System.getProperty("warp.port");
        // The reconnect finds a socket that opens and then drops the link at once; then the relay is back.
        try (java.net.ServerSocket cut = new java.net.ServerSocket(0)) {
            System.setProperty("warp.port", String.valueOf(cut.getLocalPort()));
            relay.dropLink("222join7");
            // accept() blocks until the client's reconnect attempt arrives and then closes that
            // link at once. Restoring the port right after sends the next attempt back to the
            // relay.
            cut.accept().close();
            System.setProperty("warp.port", port);
        }
        // This waits 10 seconds, twice the default, because the client needs two reconnect
        // attempts here.
        assertEquals(8, ((com.shephertz.app42.gaming.multiplayer.client.events.ConnectEvent) joiner.await("onConnectDone", 10)[1]).getResult());
        assertEquals(0, joiner.client.getConnectionState());
        host.client.sendUpdatePeers("x".getBytes());
        assertEquals(1, ((UpdateEvent) joiner.await("onUpdatePeersReceived")[1]).getUpdate().length);
    }
}
