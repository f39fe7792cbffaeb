// Stand-in for the AppWarp Java SDK 2.3 (com.shephertz.app42.gaming.multiplayer.client.events): an update sent to the room.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class UpdateEvent {
    private final byte[] update;

    public UpdateEvent(byte[] update) {
        this.update = update;
    }

    public byte[] getUpdate() {
        return update;
    }
}
