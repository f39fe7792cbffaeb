/*
 * Receives the multiplayer client's room request results and forwards three of them to the owning
 * MultiplayerManager: join-and-subscribe, join, and subscribe with result 0. The other callbacks
 * are empty, so those results are ignored.
 */
package app.network;

import com.shephertz.app42.gaming.multiplayer.client.events.LiveRoomInfoEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;
import com.shephertz.app42.gaming.multiplayer.client.listener.RoomRequestListener;

public class RoomListener implements RoomRequestListener
{
	private MultiplayerManager owner;

	RoomListener(MultiplayerManager owner)
	{
		this.owner = owner;
	}


	@Override
	public void onGetLiveRoomInfoDone(LiveRoomInfoEvent event)
	{

	}


	@Override
	public void onJoinAndSubscribeRoomDone(RoomEvent event)
	{
		// Forwards the whole event whatever its result code.
		owner.onRoomSubscribed(event);
	}

	@Override
	public void onJoinRoomDone(RoomEvent event)
	{
		if(owner != null)
			owner.onJoinRoomDone(event);
	}

	@Override
	public void onLeaveAndUnsubscribeRoomDone(RoomEvent event)
	{

	}


	@Override
	public void onLeaveRoomDone(RoomEvent event)
	{

	}

	@Override
	public void onLockPropertiesDone(byte result)
	{

	}

	@Override
	public void onSetCustomRoomDataDone(LiveRoomInfoEvent event)
	{

	}

	@Override
	public void onSubscribeRoomDone(RoomEvent event)
	{
		// Only result 0 reaches the owner, and it is passed the room owner taken from the event
		// data.
		if(event.getResult() == 0)
		{
			if(owner != null)
			{
				owner.onOpponentRoomSubscribed(event.getData().getRoomOwner());
			}
		}
	}

	@Override
	public void onUnSubscribeRoomDone(RoomEvent event)
	{

	}

	@Override
	public void onUnlockPropertiesDone(byte result)
	{

	}

	@Override
	public void onUpdatePropertyDone(LiveRoomInfoEvent event)
	{

	}
}
