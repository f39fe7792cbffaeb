// Stand-in for the AppWarp Java SDK 2.3 (com.shephertz.app42.gaming.multiplayer.client.listener): chat request results.
package com.shephertz.app42.gaming.multiplayer.client.listener;

import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;

import java.util.ArrayList;

public interface ChatRequestListener {
    void onSendChatDone(byte result);

    void onSendPrivateChatDone(byte result);

    void onGetChatHistoryDone(byte result, ArrayList<ChatEvent> history);
}
