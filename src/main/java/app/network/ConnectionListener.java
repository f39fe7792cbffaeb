/*
 * Forwards the multiplayer client's connection results to a MultiplayerManager: connect results
 * pass through unchanged, a disconnect counts as clean only when its result is 0, and a UDP init
 * result of 0 turns on the manager's UDP flag and writes a log line.
 */
package app.network;

import com.shephertz.app42.gaming.multiplayer.client.events.ConnectEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.ConnectionRequestListener;

public class ConnectionListener implements ConnectionRequestListener {
	private MultiplayerManager owner;

	ConnectionListener(MultiplayerManager multiplayerManager) {
		this.owner = multiplayerManager;
	}

	@Override
	public void onConnectDone(ConnectEvent event) {
		owner.onConnectDone(event.getResult());
	}

	@Override
	public void onDisconnectDone(ConnectEvent event) {
		// Any non-zero disconnect result is reported as false.
		if (event.getResult() == 0) {
			if (owner != null)
				owner.onDisconnected(true);
		} else {
			if (owner != null)
				owner.onDisconnected(false);
		}
	}

	@Override
	public void onInitUDPDone(byte res) {
		// Only result 0 sets udpEnabled; a failure leaves it as it was.
		if (res == 0) {
			owner.udpEnabled = true;
			owner.logInfo("UDP enable");
		}
	}
}
