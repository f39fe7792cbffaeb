package app.network;

import app.ludo.BluetoothDialog;

/**
 * Calls from the Bluetooth layer into the game; BluetoothBridge implements it.
 */
public interface BluetoothListener {
	void showTip();
	
	BluetoothDialog getGameState();
	
	void sendMessage(String message);
	
	void disconnect();
	
	void showMessage(String message);
}
