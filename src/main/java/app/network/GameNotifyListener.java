/*
 * Receives room notifications from the multiplayer client and passes the ones the game acts on to
 * its MultiplayerManager: chat, private and peer updates, users joining, leaving, pausing and
 * resuming. A game stop is only logged. Lobby, room, property, move, turn, private chat and
 * game-start events are accepted and dropped.
 */
package app.network;

import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LobbyData;
import com.shephertz.app42.gaming.multiplayer.client.events.MoveEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomData;
import com.shephertz.app42.gaming.multiplayer.client.events.UpdateEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.NotifyListener;

import java.util.HashMap;

public class GameNotifyListener implements NotifyListener {
	private MultiplayerManager owner;
	
	GameNotifyListener(MultiplayerManager multiplayerManager) {
		this.owner = multiplayerManager;
	}

	@Override
	public void onChatReceived(ChatEvent event) {
		if (owner != null)
			owner.onChatMessage(event.getSender(), event.getMessage());
	}

	@Override
	public void onGameStopped(String username, String reason) {
		// Only a log line; the game is not told about the stop.
		owner.logInfo(username + ": paused");
	}

	@Override
	public void onPrivateUpdateReceived(String sender, byte[] update, boolean fromUdp) {
		// fromUdp is not passed on, so updates that arrive over UDP are handled the same way as
		// the others.
		owner.onPrivateUpdate(sender, update);
	}

	@Override
	public void onUpdatePeersReceived(UpdateEvent event) {
		if (owner != null)
			owner.onPeerUpdate(new String(event.getUpdate()));
	}

	@Override
	public void onUserJoinedRoom(RoomData data, String userName) {
		// Any user joining the room is treated as the opponent being found; the room data is not
		// used.
		if (owner != null)
			owner.onOpponentFound(userName);
	}

	@Override
	public void onUserLeftRoom(RoomData data, String userName) {
		if (owner != null)
			owner.onUserLeft(userName);
	}

	@Override
	public void onUserPaused(String userName, boolean isLobby, String reason) {
		// A pause is reported as a disconnect, and the user name, lobby flag and reason are not
		// passed on.
		owner.notifyDisconnected();
	}

	@Override
	public void onUserResumed(String userName, boolean isLobby, String reason) {
		owner.onUserResumed();
	}

	@Override
	public void onGameStarted(String sender, String id, String roomId) {
		// ignore this event
	}

	@Override
	public void onMoveCompleted(MoveEvent event) {
		// ignore this event
	}

	@Override
	public void onNextTurnRequest(String nextTurn) {
		// ignore this event
	}

	@Override
	public void onPrivateChatReceived(String sender, String message) {
		// ignore this event
	}

	@Override
	public void onRoomCreated(RoomData roomInfo) {
		// ignore this event	
	}

	@Override
	public void onRoomDestroyed(RoomData roomInfo) {
		// ignore this event
	}

	@Override
	public void onUserChangeRoomProperty(RoomData roomName, String sender, HashMap<String, Object> properties, HashMap<String, String> lockedProperties) {
		// ignore this event
	}

	@Override
	public void onUserJoinedLobby(LobbyData lobbyData, String userName) {
		// ignore this event
	}

	@Override
	public void onUserLeftLobby(LobbyData lobbyData, String userName) {
		// ignore this event
	}
}
