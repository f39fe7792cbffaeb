// Stand-in for the AppWarp Java SDK 2.3 (com.shephertz.app42.gaming.multiplayer.client.events): a user's custom data and status.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class LiveUserInfoEvent {
    private final byte result;
    private final String name;
    private final String customData;
    private final boolean active;

    public LiveUserInfoEvent(byte result, String name, String customData, boolean active) {
        this.result = result;
        this.name = name;
        this.customData = customData;
        this.active = active;
    }

    public byte getResult() {
        return result;
    }

    public String getName() {
        return name;
    }

    public String getCustomData() {
        return customData;
    }

    public boolean isActive() {
        return active;
    }
}
