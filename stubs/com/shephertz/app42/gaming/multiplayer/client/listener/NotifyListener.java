// Stand-in for the AppWarp Java SDK 2.3 (com.shephertz.app42.gaming.multiplayer.client.listener): server notifications.
package com.shephertz.app42.gaming.multiplayer.client.listener;

import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LobbyData;
import com.shephertz.app42.gaming.multiplayer.client.events.MoveEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomData;
import com.shephertz.app42.gaming.multiplayer.client.events.UpdateEvent;

import java.util.HashMap;

public interface NotifyListener {
    void onRoomCreated(RoomData data);

    void onRoomDestroyed(RoomData data);

    void onUserLeftRoom(RoomData data, String userName);

    void onUserJoinedRoom(RoomData data, String userName);

    void onUserLeftLobby(LobbyData data, String userName);

    void onUserJoinedLobby(LobbyData data, String userName);

    void onChatReceived(ChatEvent event);

    void onPrivateChatReceived(String sender, String message);

    void onPrivateUpdateReceived(String sender, byte[] update, boolean fromUdp);

    void onUpdatePeersReceived(UpdateEvent event);

    void onUserChangeRoomProperty(RoomData data, String sender, HashMap<String, Object> properties, HashMap<String, String> lockedProperties);

    void onMoveCompleted(MoveEvent event);

    void onGameStarted(String sender, String roomId, String nextTurn);

    void onGameStopped(String sender, String roomId);

    void onUserPaused(String locId, boolean isLobby, String userName);

    void onUserResumed(String locId, boolean isLobby, String userName);

    void onNextTurnRequest(String lastTurn);
}
