package app.network;

import app.game.MainGame;
import app.ludo.BluetoothDialog;
import app.ludo.FacebookProfile;

/**
 * Connects Bluetooth callbacks to the running game.
 */
public class BluetoothBridge implements BluetoothListener {
	private MainGame context;

	public BluetoothBridge(MainGame mainGame) {
		this.context = mainGame;
	}

	@Override
	public void showTip() {
		// Without a menu screen the tip is skipped and getGameState returns null.
		if (context.menuScreen != null)
			context.menuScreen.bluetoothPanel.setStatus(context.formatText("bluetoothTip"));
	}

	@Override
	public BluetoothDialog getGameState() {
		if (context.menuScreen != null)
			return context.menuScreen.createBluetoothDialog();
		return null;
	}

	@Override
	public void sendMessage(String message) {
		GameMessageSender.getInstance().sendRawMessage(FacebookProfile.toJsonString());
	}

	@Override
	public void disconnect() {
		context.confirmExit();
	}

	@Override
	public void showMessage(String message) {
		// Incoming text goes to ServerMessageHandler unchanged.
		ServerMessageHandler.getInstance().handleMessage(message);
	}
}
