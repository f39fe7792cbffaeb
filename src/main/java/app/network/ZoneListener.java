/*
 * Forwards zone replies from the warp client to MultiplayerManager. Room creation results go
 * through whatever their result, while the live user info, user status and custom data replies act
 * only when the result is 0. The manager creates one listener and registers it in its constructor.
 * Callbacks it has no use for are left empty.
 */
package app.network;

import com.shephertz.app42.gaming.multiplayer.client.events.AllRoomsEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.AllUsersEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.LiveUserInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.MatchedRoomsEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.ZoneRequestListener;

public class ZoneListener implements ZoneRequestListener {

    private MultiplayerManager manager;

    ZoneListener(MultiplayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCreateRoomDone(RoomEvent roomEvent) {
        // Failed results are passed on too, because onRoomCreated schedules a new room whenever
        // the result is nonzero.
        manager.onRoomCreated(roomEvent);

    }

    @Override
    public void onDeleteRoomDone(RoomEvent roomEvent) {

    }

    @Override
    public void onGetAllRoomsCountDone(AllRoomsEvent allRoomsEvent) {

    }

    @Override
    public void onGetAllRoomsDone(AllRoomsEvent allRoomsEvent) {

    }

    @Override
    public void onGetLiveUserInfoDone(LiveUserInfoEvent liveUserInfoEvent) {
        if (liveUserInfoEvent.getResult() == 0) {
            // Stopping here ends the repeating poll from startLiveUserPolling at the first
            // successful reply.
            manager.stopLiveUserTimer();
            manager.onLiveUserInfo(liveUserInfoEvent.getName(), liveUserInfoEvent.getCustomData());
        }
    }


    @Override
    public void onGetMatchedRoomsDone(MatchedRoomsEvent matchedRoomsEvent) {

    }

    @Override
    public void onGetOnlineUsersCountDone(AllUsersEvent allUsersEvent) {

    }

    @Override
    public void onGetOnlineUsersDone(AllUsersEvent allUsersEvent) {
        allUsersEvent.getResult();
    }

    @Override
    public void onGetUserStatusDone(LiveUserInfoEvent liveUserInfoEvent) {
        if (liveUserInfoEvent.getResult() == 0) {
            // An inactive user makes the manager set opponentOffline and report the opponent gone.
            manager.onUserStatus(liveUserInfoEvent.isActive());
        }
    }

    @Override
    public void onSetCustomUserDataDone(LiveUserInfoEvent liveUserInfoEvent) {
        if (liveUserInfoEvent.getResult() == 0) {
            // Ends the repeated custom data writes from sendStatus once one of them succeeds.
            manager.stopStatusTimer();
        }
    }

}
