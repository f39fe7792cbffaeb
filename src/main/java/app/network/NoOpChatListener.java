/*
 * Meets the multiplayer client's chat request callbacks while ignoring every result; the manager
 * passed to the constructor is not stored.
 */
package app.network;

import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.ChatRequestListener;

import java.util.ArrayList;

public class NoOpChatListener implements ChatRequestListener {
	public NoOpChatListener(MultiplayerManager multiplayerManager) {
	}

	@Override
	public void onSendPrivateChatDone(byte result) {
	}

	@Override
	public void onSendChatDone(byte result) {
	}

	@Override
	public void onGetChatHistoryDone(byte result, ArrayList<ChatEvent> history) {
	}
}
