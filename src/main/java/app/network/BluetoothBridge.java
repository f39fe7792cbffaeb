/*
 * Adapts Bluetooth link events to the game: it posts a tip and builds a device dialog through the
 * menu screen, sends the local profile as JSON once a device connects, asks the game to confirm
 * exit on disconnect, and hands each incoming message string to the shared server message handler.
 */
package app.network;

import app.game.MainGame;
import app.ludo.BluetoothDialog;
import app.ludo.FacebookProfile;

public class BluetoothBridge implements BluetoothListener {
	private MainGame game;

	public BluetoothBridge(MainGame mainGame) {
		this.game = mainGame;
	}

	@Override
	public void showTip() {
		// Without a menu screen the tip is skipped and createDeviceDialog returns null.
		if (game.menuScreen != null)
			game.menuScreen.bluetoothPanel.setStatus(game.formatText("bluetoothTip"));
	}

	@Override
	public BluetoothDialog createDeviceDialog() {
		if (game.menuScreen != null)
			return game.menuScreen.createBluetoothDialog();
		return null;
	}

	@Override
	public void onConnected(String deviceName) {
		// The profile goes out as a raw message through the shared sender, and the device name is
		// not used.
		GameMessageSender.getInstance().sendRawMessage(FacebookProfile.toJsonString());
	}

	@Override
	public void onDisconnected() {
		game.confirmExit();
	}

	@Override
	public void onMessage(String message) {
		ServerMessageHandler.getInstance().handleMessage(message);
	}
}
