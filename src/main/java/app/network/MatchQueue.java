/*
 * Holds two lists of PlayerState: outgoing rolls and moves waiting to be sent, and incoming ones
 * that ServerMessageHandler queues for the game to consume. The repeating tween from start checks
 * the head of the outgoing list on every tick. It sends that entry once through GameMessageSender
 * and moves GameSession to state 1 for a roll or 2 for a move. The entry stays current until
 * dropCurrentRoll or dropCurrentMove removes it, and the resend methods can repeat it in the
 * meantime. init must run before anything is added or ticked, because both lists are null until
 * then.
 */
package app.network;

import com.badlogic.gdx.utils.Array;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

public class MatchQueue
{
	/**
	 * Filled by addIncoming and read from the front by getFirstIncoming; entries leave only
	 * through removeIncoming or reset.
	 */
	private Array<PlayerState> incomingStates;
	private Array<PlayerState> outgoingStates;

	/**
	 * The outgoing entry being sent or waiting to be dropped; null between entries.
	 */
	private PlayerState current;

	private static MatchQueue instance = new MatchQueue();

	private int moveCounter;
	private int rollCounter;

	private EmptyListener callback;

	private TweenCallback handler = new TweenCallback()
	{
		@Override
		public void onEvent(int type, BaseTween<?> source)
		{
			// Only START is handled, matching the triggers set in start.
			if(type == TweenCallback.START)
			{
				{
					if(!outgoingStates.isEmpty())
					{
						// The head of outgoingStates stays current until dropCurrentRoll or
						// dropCurrentMove removes it. The sent and confirmed flags stop later
						// ticks from sending it again.
						if(current == null)
						{
							current = outgoingStates.get(0);
						}
						if(current.isRoll() && !current.isSent())
						{
							GameMessageSender.getInstance().sendRoll(current);
							current.setSent(true);
							GameSession.getInstance().setState(1);
						}
						else
						{
							if(current.isMove() && !current.isConfirmed())
							{
								GameMessageSender.getInstance().sendMove(current);
								current.setConfirmed(true);
								GameSession.getInstance().setState(2);
							}
						}
					}
					else
					{
						// While outgoingStates is empty, the callback fires on every tick.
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

	// Polls the outgoing queue every half second, repeating forever
	public void start(TweenManager tm)
	{
		Tween req = Tween.call(handler)
			.repeat(Tween.INFINITY, 0.5f).setCallbackTriggers(TweenCallback.START);
		req.start(tm);
	}

	public void addIncoming(PlayerState state)
	{
		incomingStates.add(state);
	}

	public void setCallback(EmptyListener emptyListener)
	{
		callback = emptyListener;
	}

	public interface EmptyListener
	{
		void onEmpty();
	}


	/**
	 * Must be called before start, addIncoming or addOutgoing; calling it again discards every
	 * queued state.
	 */
	public void init()
	{
		incomingStates = new Array<>();
		outgoingStates = new Array<>();
	}

	public void resendCurrentRoll()
	{
		if(current != null)
		{
			GameMessageSender.getInstance().resendRoll(current);
		}
	}

	public void addOutgoing(PlayerState state)
	{
		outgoingStates.add(state);
	}

	/**
	 * Removes current only when it is a roll; a pending move stays queued and stays current.
	 */
	public void dropCurrentRoll()
	{
		if(current == null)
			return;
		if(current.isRoll())
		{
			outgoingStates.removeValue(current, true);
			current = null;
		}
	}

	public void dropCurrentMove()
	{
		if(current == null)
			return;

		if(current.isMove())
		{
			outgoingStates.removeValue(current, true);
			current = null;
		}
	}

	public void removeIncoming(PlayerState state)
	{
		if(incomingStates.isEmpty())
			return;
		incomingStates.removeValue(state, true);
	}

	public boolean hasIncoming()
	{
		return !incomingStates.isEmpty();
	}

	/**
	 * Pre-increment, so ids start at 1 after a reset: the first call returns 1 and the second
	 * returns 2.
	 */
	public int nextMoveId()
	{
		return ++moveCounter;
	}

	public int nextRollId()
	{
		return ++rollCounter;
	}

	/**
	 * Leaves the tween running; with the outgoing list empty, the next tick calls the empty
	 * callback.
	 */
	public void reset()
	{
		if(outgoingStates != null)
		{
			outgoingStates.clear();
		}
		if(incomingStates != null)
		{
			incomingStates.clear();
		}
		moveCounter = 0;
		rollCounter = 0;
		if(current != null)
		{
			current = null;
		}
	}

	public PlayerState getFirstIncoming()
	{
		// Throws when incomingStates is empty; check hasIncoming first.
		return incomingStates.get(0);
	}

	public void resendCurrentMove()
	{
		if(current != null)
			GameMessageSender.getInstance().resendMove(current);
	}
}
