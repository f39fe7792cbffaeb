/*
 * Keeps two lists of (name, address) pairs, one for bonded devices and one for newly discovered
 * devices. Each list holds each address once, and newest entries come first. The getters return
 * the live arrays, so the controller sees later additions. The controller clears both lists when a
 * scan starts.
 */
package bluetooth;

import com.badlogic.gdx.utils.Array;

import app.profile.StringPair;

public class DeviceList {
    private Array<StringPair> pairedDevices;
    private Array<StringPair> newDevices;

    public DeviceList() {
        pairedDevices = new Array<>();
        newDevices = new Array<>();
    }

    /**
     * A linear search that compares each pair's second element, the address. An empty list returns
     * false at once.
     */
    private boolean containsNewDevice(String deviceAddress) {
        if (newDevices.size < 1) {
            return false;
        }
        for (StringPair pair : newDevices) {
            if (pair.getSecond().equals(deviceAddress)) {
                return true;
            }
        }
        return false;
    }

    private boolean containsPairedDevice(String deviceAddress) {
        if (pairedDevices.size < 1) {
            return false;
        }
        for (StringPair pair : pairedDevices) {
            if (pair.getSecond().equals(deviceAddress)) {
                return true;
            }
        }
        return false;
    }

    void addNewDevice(String name, String address) {
        StringPair pair = new StringPair(name, address);
        if (!containsNewDevice(address)) {
            // Inserting at index 0 puts the newest entry first; adding A then B yields [B, A].
            // When an address repeats, the first name seen is kept.
            newDevices.insert(0, pair);
        }
    }

    void addPairedDevice(String name, String address) {
        StringPair pair = new StringPair(name, address);
        if (!containsPairedDevice(address)) {
            pairedDevices.insert(0, pair);
        }
    }

    void clear() {
        newDevices.clear();
        pairedDevices.clear();
    }

    /**
     * Returns the internal array itself, not a copy.
     */
    public Array<StringPair> getNewDevices() {
        return newDevices;
    }

    Array<StringPair> getPairedDevices() {
        return pairedDevices;
    }
}
