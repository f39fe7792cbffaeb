package app.network;

import com.badlogic.gdx.utils.Array;

import aurelienribon.tweenengine.BaseTween;
import app.util.IndexedConsumer;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

/**
 * Shared queue of pending states. The lists stay null until init runs, so call init before adding
 * or removing states.
 */
public class MatchQueue
{
	private Array<PlayerState> allStates;
	private Array<PlayerState> readyStates;

	private PlayerState current;

	private static MatchQueue instance = new MatchQueue();

	private int sendCounter;
	private int receiveCounter;

	private EmptyListener callback;

	private IndexedConsumer handler = new IndexedConsumer()
	{
		@Override
		public void accept(int index, BaseTween<?> event)
		{
			// Only trigger 2 is handled, matching setTriggers(2) in start.
			if(index == 2)
			{
				{
					if(!readyStates.isEmpty())
					{
						// The head of readyStates stays current until dropJoined or
						// dropCurrentKind removes it. The sent and confirmed flags stop later
						// ticks from sending it again.
						if(current == null)
						{
							current = readyStates.get(0);
						}
						if(current.isKindA() && !current.isSent())
						{
							GameMessageSender.getInstance().sendMoveResult(current);
							current.setSent(true);
							GameSession.getInstance().setState(1);
						}
						else
						{
							if(current.isKindB() && !current.isConfirmed())
							{
								GameMessageSender.getInstance().sendPlayerAction(current);
								current.setConfirmed(true);
								GameSession.getInstance().setState(2);
							}
						}
					}
					else
					{
						// While readyStates is empty, the callback fires on every tick.
						if(callback != null)
						{
							callback.onEmpty();
						}
					}
				}
			}
		}
	};


	private MatchQueue()
	{

	}

	public static MatchQueue getInstance()
	{
		if(instance == null)
		{
			instance = new MatchQueue();
		}
		return instance;
	}

	// Polls the ready queue every half second, repeating forever
	public void start(TweenManager tm)
	{
		Tween req = Tween.call(handler)
			.repeat(-1, 0.5f).setCallbackTriggers(2);
		req.start(tm);
	}

	public void addState(PlayerState state)
	{
		allStates.add(state);
	}

	public void setCallback(EmptyListener emptyListener)
	{
		callback = emptyListener;
	}

	public interface EmptyListener
	{
		void onEmpty();
	}


	public void init()
	{
		allStates = new Array<>();
		readyStates = new Array<>();
	}

	public void sendCurrentUpdate()
	{
		if(current != null)
		{
			GameMessageSender.getInstance().sendSyncState(current);
		}
	}

	public void addReady(PlayerState state)
	{
		readyStates.add(state);
	}

	public void dropJoined()
	{
		if(current == null)
			return;
		if(current.isKindA())
		{
			readyStates.removeValue(current, true);
			current = null;
		}
	}

	public void dropCurrentKind()
	{
		if(current == null)
			return;

		if(current.isKindB())
		{
			readyStates.removeValue(current, true);
			current = null;
		}
	}

	public void removeState(PlayerState stateB)
	{
		if(allStates.isEmpty())
			return;
		// Removal compares by reference, not equality.
		allStates.removeValue(stateB, true);
	}

	public boolean hasStates()
	{
		return !allStates.isEmpty();
	}

	public int nextSendId()
	{
		// Pre-increment, so the first id after reset is 1.
		return ++sendCounter;
	}

	public int nextReceiveId()
	{
		return ++receiveCounter;
	}

	public void reset()
	{
		if(readyStates != null)
		{
			readyStates.clear();
		}
		if(allStates != null)
		{
			allStates.clear();
		}
		sendCounter = 0;
		receiveCounter = 0;
		if(current != null)
		{
			current = null;
		}
	}

	public PlayerState getFirst()
	{
		// Throws when allStates is empty; check hasStates first.
		return allStates.get(0);
	}

	public void sendCurrentReset()
	{
		if(current != null)
			GameMessageSender.getInstance().sendPlayerState(current);
	}
}
