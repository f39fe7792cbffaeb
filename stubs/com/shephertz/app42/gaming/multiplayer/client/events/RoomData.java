// Stand-in for the AppWarp Java SDK 2.3 (com.shephertz.app42.gaming.multiplayer.client.events): a room's id, owner, name and size.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class RoomData {
    private final String id;
    private final String owner;
    private final String name;
    private final int maxUsers;

    public RoomData(String id, String owner, String name, int maxUsers) {
        this.id = id;
        this.owner = owner;
        this.name = name;
        this.maxUsers = maxUsers;
    }

    public String getId() {
        return id;
    }

    public String getRoomOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public int getMaxUsers() {
        return maxUsers;
    }
}
