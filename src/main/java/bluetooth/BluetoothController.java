/*
 * Wraps the Android Bluetooth adapter for the game: it turns the radio on, asks for location
 * permission, scans for nearby phones into a device dialog, hosts by becoming discoverable and
 * listening, connects to a chosen address, and relays connection events to a listener. start()
 * must run before scanning, because it sets the listener and creates the dialog that
 * publishDevices() fills. Activity results come back through onActivityResult with request codes 1
 * (enable) and 300 (discoverable), and the permission result comes through
 * onRequestPermissionsResult with code 10. When the device has no adapter, the constructor stops
 * early and isAvailable() guards most entry points.
 */
package bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.telbelio.classicludofree.AndroidGame;
import com.telbelio.classicludofree.R;

import app.ludo.BluetoothDialog;
import app.network.BluetoothListener;
import app.profile.StringPair;

import java.util.Set;

public class BluetoothController {
    /**
     * Receives discovery broadcasts from the system and feeds deviceList; it is active only
     * between registerDiscoveryReceiver() and unregisterDiscoveryReceiver().
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // when discovery finds a device
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    // Bonded devices are skipped here because loadBondedDevices() adds them to the
                    // paired list, so a device never appears in both lists. Repeated broadcasts
                    // for the same address are dropped by DeviceList.
                    if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                        // only some kind of devices that can be connected
                        if (isPhone(device)) {
                            deviceList.addNewDevice(device.getName(), device.getAddress());
                        }
                    }
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (listener != null) {
                    // discoveryFinished is set by abortDiscovery() and cleared by start(), so an
                    // aborted session does not refresh the dialog when the system later ends
                    // discovery.
                    if (!discoveryFinished) {
                        publishDevices();
                    }

                }

            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // bluetooth turned off on the device
                if (adapter.getState() == BluetoothAdapter.STATE_OFF) {
                    // Turning Bluetooth off ends the session: pending publish tasks are dropped
                    // and the receiver is removed.
                    abortDiscovery();
                } else {
                    adapter.getState();
                }
            }else  if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                if(adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_NONE){
                    adapter.getScanMode();
                }
            }
        }
    };
    /**
     * The game activity serves as the Android context, the target for activity results, and the
     * host for dialogs and toasts.
     */
    private AndroidGame context;
    private BluetoothListener listener;
    private BluetoothAdapter adapter;
    private BluetoothConnection connection;

    /**
     * Holds the delayed publish task scheduled by loadBondedDevices(); abortDiscovery() clears it.
     */
    private Timer scanTimer;
    /**
     * Cleared both when discovery is aborted and when a connection reaches STATE_CONNECTED.
     */
    private Timer discoveryTimer;
    public DeviceList deviceList;
    private boolean discoveryFinished;

    /**
     * Prevents registering twice, and prevents unregistering a receiver that is not registered,
     * which Android rejects with an exception.
     */
    private boolean receiverRegistered;
    private BluetoothDialog deviceDialog;
    private Runnable locationCallback;

    private SharedPreferences preferences;

    //Permission status
    private boolean locationDeniedForGood;
    /**
     * Run whenever Bluetooth is confirmed on, either directly in ensureEnabled() or after the
     * enable request returns.
     */
    private Runnable enabledCallback;

    /**
     * If there is no adapter, the constructor returns before creating deviceList, the timers, the
     * connection and the preferences, so those stay null.
     */
    public BluetoothController(AndroidGame ctx, Handler handler) {
        context = ctx;

        adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            // No device adapter detected
            return;
        }

        deviceList = new DeviceList();
        scanTimer = new Timer();
        discoveryTimer = new Timer();

        connection = new BluetoothConnection(ctx, handler);
        // The preferences file and the flag key share the same name; the flag defaults to false
        // until a permanent denial is recorded.
        preferences = ctx.getSharedPreferences("BT_DATA", Context.MODE_PRIVATE);
        locationDeniedForGood = preferences.getBoolean("BT_DATA", false);
    }

    /**
     * Register the discovery receiver, undone by {@link #unregisterDiscoveryReceiver()}
     */
    private void registerDiscoveryReceiver() {
        // Registration happens at most once per session. ACTION_FOUND, ACTION_DISCOVERY_FINISHED
        // and ACTION_STATE_CHANGED are the actions added to the filter.
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(discoveryReceiver, filter);
        }
    }

    /**
     * apply() writes the flag asynchronously, and the in-memory field is set first so the change
     * takes effect at once.
     */
    private void markLocationDeniedForGood() {
        locationDeniedForGood = true;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("BT_DATA", true);
        editor.apply();
    }

    /**
     * Adds bonded phones to the paired list at once, so they can be shown before discovery returns
     * anything.
     */
    private void loadBondedDevices() {
        // Add paired devices to the device list display
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                // only some kind of devices that can be connected
                if (isPhone(device)) {
                    deviceList.addPairedDevice(device.getName(), device.getAddress());
                }
            }
        }

        boolean locationGranted = LocationPermissions.hasLocationPermission(context);
        // When permission is granted, publishing waits for ACTION_DISCOVERY_FINISHED. Without
        // permission, a libGDX task publishes after 2 seconds.
        if (!locationGranted) {
            // Without location permission, publish the list after a short delay.
            scanTimer.scheduleTask(new Timer.Task() {
                @Override
                public void run() {
                    if (listener != null) {
                        publishDevices();
                    }
                }
            }, 2);
        }
    }

    /**
     * An empty list adds nothing, not even its caption. For example, two devices produce one info
     * row followed by two device rows.
     */
    private void publishDeviceList(BluetoothDialog deviceDialog, Array<StringPair> devices, String caption) {
        int numDevices = devices.size;
        if (numDevices == 0) {
            return;
        }
        deviceDialog.addInfoRow(caption);
        for (int i = 0; i < numDevices; i++) {
            StringPair pair = devices.get(i);
            String name = pair.getFirst();

            // devices without a name are shown by their address
            if (pair.getFirst() == null || pair.getFirst().isEmpty()) {
                name = pair.getSecond();
            }
            String address = pair.getSecond();
            deviceDialog.addDeviceRow(name, address);
        }
    }

    /**
     * Method to stop the pending discovery updates.
     * It also unregisters the discovery receiver.
     */
    private void abortDiscovery() {
        // The flag is set before the timers are cleared, so a discovery-finished broadcast that is
        // still in flight does not publish.
        discoveryFinished = true;
        if (scanTimer != null) {
            scanTimer.clear();
        }
        if (discoveryTimer != null) {
            discoveryTimer.clear();
        }
        unregisterDiscoveryReceiver();
    }

    /**
     * Compares the full device class with the six phone classes, so devices such as headsets or
     * computers are ignored.
     */
    private boolean isPhone(BluetoothDevice device) {
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        return bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_CELLULAR ||
                bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_SMART ||
                bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_ISDN ||
                bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_CORDLESS ||
                bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_MODEM_OR_GATEWAY ||
                bluetoothClass.getDeviceClass() == BluetoothClass.Device.PHONE_UNCATEGORIZED;
    }

    /**
     * Method to call to add devices to the dialog window showed when scan is used
     */
    private void publishDevices() {
        // The dialog is updated on the libGDX render thread, while broadcasts arrive on the
        // Android main thread. Clearing the dialog first keeps repeated publishes from duplicating
        // rows. Paired devices are always listed before new ones.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                deviceDialog.clearDevices();
                publishDeviceList(deviceDialog, deviceList.getPairedDevices(), context.getString(R.string.paired_device));
                publishDeviceList(deviceDialog, deviceList.getNewDevices(), context.getString(R.string.new_device));
            }
        });
    }

    /* Send data */
    public void sendMessage(String message) {
        if (message == null) {
            return;
        }

        if (message.length() > 0) {
            byte[] bytes = message.getBytes();
            connection.write(bytes);
        }
    }

    /**
     * Method to prepare the bluetooth session and make sure bluetooth is enabled
     *
     * @param listener       the updates that will happen with this activity
     * @param enabledCallback the method to call after enabling bluetooth
     * @param backDiscoverable not used
     */
    public void start(BluetoothListener listener, Runnable enabledCallback, boolean backDiscoverable) {
        // Any discovery still running is cancelled before the new session resets its state.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        this.enabledCallback = enabledCallback;
        this.listener = listener;
        // A new dialog is created on every start, and the receiver is registered before enabling,
        // so state-change broadcasts are caught.
        this.deviceDialog = listener.createDeviceDialog();
        discoveryFinished = false;
        registerDiscoveryReceiver();
        ensureEnabled();
    }

    /**
     * This method must stop the receiving event of bluetooth discovering
     */
    public void unregisterDiscoveryReceiver() {
        if (receiverRegistered) {
            if(!isAvailable()){
                return;
            }
            context.unregisterReceiver(discoveryReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Resets the connection only if the constructor created it.
     */
    public void onShutdown() {
        if (connection != null) connection.reset();
    }



    public void connect(String address, String name) {
        if(!isAvailable()){
            return;
        }
        // getRemoteDevice builds a device object from the address string and throws
        // IllegalArgumentException when the address is malformed.
        BluetoothDevice device = adapter.getRemoteDevice(address);
        if (connection != null) {
            connection.connect(device);
        }
    }

    /**
     * Turns the radio on directly, without the user prompt that ensureEnabled() shows.
     */
    public void enable() {
        adapter.enable();
    }

    /**
     * Method to ensure bluetooth is turned on.
     * When bluetooth is already on, the enabled callback is run.
     */
    public void ensureEnabled() {
        if (!adapter.isEnabled()) {
            // Bluetooth device need to be enabled
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1 routes the user's answer to the first case of onActivityResult().
            context.startActivityForResult(enableBtIntent, 1);
        } else {
            // bluetooth device is activated
            if (enabledCallback != null) {
                enabledCallback.run();
            }
        }
    }

    /**
     * When the device is not yet discoverable, it asks for 300 seconds of discoverability under
     * request code 300, and listening starts only after onActivityResult() sees that duration.
     * When it is already discoverable, it listens at once.
     */
    public void requestDiscoverable() {
        int scanMode = adapter.getScanMode();
        if (scanMode != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
            context.startActivityForResult(discoverableIntent, 300);
        }else{
            // bluetooth is discoverable too
            connection.listen();
        }
    }

    /**
     * Method to start the permission obtaining if the user doesn't have allowed the location already
     *
     * @param callback the function to make when the permission is allowed
     */
    public void ensureLocationPermission(Runnable callback) {
        // The callback is stored so that onRequestPermissionsResult() can run it later. It also
        // runs on the cancel path and after a denial, so it means "continue", not "granted".
        this.locationCallback = callback;
        if (LocationPermissions.hasLocationPermission(context) || locationDeniedForGood) {
            // permission is granted or the user has already refused it for good
            if (locationCallback != null) {
                locationCallback.run();
            }
        } else {
            // explain why the location is needed before asking for it
            context.showOkCancelDialog(context.getString(R.string.locationCaption),
                    context.getString(R.string.locationWarning), new Runnable() {
                        @Override
                        public void run() {
                            LocationPermissions.requestLocationAccess(context);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            if (locationCallback != null) {
                                locationCallback.run();
                            }
                        }
                    });
        }
    }

    /**
     * Dispatches handler messages from BluetoothConnection by what: 1 for a state change, 2 for
     * received bytes with their length in arg1, 4 for the connected device name, 5 for toast text,
     * and 6 for a disconnect.
     */
    public void handleMessage(Message msg) {
        if(!isAvailable()){
            return;
        }
        switch (msg.what) {
            case 1:
                // connection state changed
                switch (connection.getState()) {
                    case BluetoothConnection.STATE_LISTEN:
                        if (listener != null) {
                            listener.showTip();
                        }
                        break;
                    case BluetoothConnection.STATE_CONNECTED:
                        if (discoveryTimer != null) {
                            discoveryTimer.clear();
                        }
                        break;
                }
                break;
            case 2:
                // Only the first arg1 bytes of the buffer are valid. For example, a buffer filled
                // by a 5-byte read yields a 5-character ASCII string.
                byte[] readBuf = (byte[]) msg.obj;
                // construct a string from the valid bytes in the buffer
                String readMessage = new String(readBuf, 0, msg.arg1);
                if (listener != null) {
                    listener.onMessage(readMessage);
                }
                break;
            case 4:
                // extract the name of the connected device and show connected
                String deviceName = msg.getData().getString("device_name");
                if (listener != null) {
                    listener.onConnected(deviceName);
                }
                break;
            case 5:
                String text = msg.getData().getString("toast");
                context.showToast(text);
                break;
            case 6:
                // disconnected
                listener.onDisconnected();
                break;
        }
    }

    /**
     * Drops any existing connection, then asks to be discoverable. Listening begins immediately or
     * after the user accepts.
     */
    public void hostGame() {
        if(!isAvailable()){
            return;
        }
        connection.reset();
        requestDiscoverable();
    }

    public boolean isAvailable(){
        return adapter != null;
    }

    /**
     * Clears both lists, shows the dialog, starts discovery, and adds bonded phones. Discovered
     * phones then arrive through the receiver, and publishDevices() redraws the dialog.
     */
    public void startScan() {
        if (!isAvailable()){
            return;
        }
        connection.reset();
        if (listener != null) {
            deviceList.clear();
            if (listener != null) {
                deviceDialog.show();
            }

            adapter.startDiscovery();
            loadBondedDevices();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // result of the request to enable bluetooth
                if(!isAvailable()){
                    return;
                }
                // A result other than RESULT_OK can still leave the radio on, so the adapter state
                // is checked before reporting failure.
                if (resultCode == Activity.RESULT_OK) {
                    if (enabledCallback != null) {
                        enabledCallback.run();
                    }
                } else {
                    // User did not enable Bluetooth or an error occurred
                    if (adapter != null && adapter.isEnabled()) {
                        if (enabledCallback != null) {
                            enabledCallback.run();
                        }
                    } else {
                        context.showToast("Bluetooth still disabled!");
                    }
                }
                break;
            case 300:
                // result of the discoverable request, the result code is the granted duration
                if (resultCode == 300) {
                    connection.listen();
                }
                break;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 10 matches requestLocationAccess(). grantResults[0] refers to coarse location, the
        // first permission requested.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (locationCallback != null) {
                    locationCallback.run();
                }
            } else {
                // The callback runs even on denial so the flow continues. If Android will no
                // longer show the rationale, the denial is stored as permanent.
                if (locationCallback != null) {
                    locationCallback.run();
                }
                if (LocationPermissions.isLocationDeniedForGood(context)) {
                    markLocationDeniedForGood();
                }
                Toast.makeText(context, "Application need location ! (Functionnality Disabled)", Toast.LENGTH_LONG).show();
            }
        }
    }
}
