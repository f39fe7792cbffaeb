// Stand-in for the AppWarp Java SDK 2.3 (com.shephertz.app42.gaming.multiplayer.client.events): a chat message of the room.
package com.shephertz.app42.gaming.multiplayer.client.events;

public class ChatEvent {
    private final String sender;
    private final String message;

    public ChatEvent(String sender, String message) {
        this.sender = sender;
        this.message = message;
    }

    public String getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }
}
