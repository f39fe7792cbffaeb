// Stand-in for the AppWarp Java SDK 2.3 (com.shephertz.app42.gaming.multiplayer.client.events): a room request result.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class RoomEvent {
    private final RoomData data;
    private final byte result;

    public RoomEvent(RoomData data, byte result) {
        this.data = data;
        this.result = result;
    }

    public RoomData getData() {
        return data;
    }

    public byte getResult() {
        return result;
    }
}
