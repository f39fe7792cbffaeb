/*
 * Callbacks a Bluetooth link uses to reach the menu UI and the message handling.
 */
package app.network;

import app.ludo.BluetoothDialog;

public interface BluetoothListener {
	void showTip();
	
	BluetoothDialog createDeviceDialog();
	
	void onConnected(String deviceName);
	
	void onDisconnected();
	
	void onMessage(String message);
}
