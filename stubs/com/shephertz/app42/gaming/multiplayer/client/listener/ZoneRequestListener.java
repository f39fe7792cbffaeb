// Stand-in for the AppWarp Java SDK 2.3 (com.shephertz.app42.gaming.multiplayer.client.listener): zone request results.
package com.shephertz.app42.gaming.multiplayer.client.listener;

import com.shephertz.app42.gaming.multiplayer.client.events.AllRoomsEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.AllUsersEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LiveUserInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.MatchedRoomsEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;

public interface ZoneRequestListener {
    void onDeleteRoomDone(RoomEvent event);

    void onGetAllRoomsDone(AllRoomsEvent event);

    void onCreateRoomDone(RoomEvent event);

    void onGetOnlineUsersDone(AllUsersEvent event);

    void onGetLiveUserInfoDone(LiveUserInfoEvent event);

    void onSetCustomUserDataDone(LiveUserInfoEvent event);

    void onGetMatchedRoomsDone(MatchedRoomsEvent event);

    void onGetAllRoomsCountDone(AllRoomsEvent event);

    void onGetOnlineUsersCountDone(AllUsersEvent event);

    void onGetUserStatusDone(LiveUserInfoEvent event);
}
