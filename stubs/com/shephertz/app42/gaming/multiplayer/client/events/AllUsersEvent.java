// Stand-in for the AppWarp Java SDK 2.3 (com.shephertz.app42.gaming.multiplayer.client.events): online users result.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class AllUsersEvent {
    private final byte result;

    public AllUsersEvent(byte result) {
        this.result = result;
    }

    public byte getResult() {
        return result;
    }
}
