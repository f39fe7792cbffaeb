/*
 * Carries either two dice values or two piece moves, together with sent, confirmed and ready
 * flags, and serializes them to short-keyed JSON for the network. toMoveJson writes the pieces as
 * "c" and "d", the steps as "a" and "b" and the move id as "g". toRollJson writes the dice as "e"
 * and "f" and the roll id as "h", the same names ServerMessageHandler reads back. Ids come from
 * MatchQueue's counters through refreshMoveId and refreshRollId.
 */
package app.network;

import org.json.JSONObject;

/**
 * One queued roll or move. The string "null", not a null reference, marks an unset name;
 * hasFirstPiece and hasSecondPiece test for it and the reset methods restore it.
 */
public class PlayerState
{
	private String firstPiece = "null";
	private String secondPiece = "null";
	private int firstSteps;
	private int secondSteps;
	private boolean ready;
	private boolean sent;
	private boolean confirmed;

	private int dieOne;
	private int dieTwo;

	/**
	 * Zero until refreshMoveId or refreshRollId is called, then taken from MatchQueue's shared
	 * counters.
	 */
	private int moveId;
	private int rollId;
	/**
	 * 0 means neither roll nor move, 16 a roll and 32 a move.
	 */
	private int kind;

	public JSONObject toMoveJson(int key)
	{
		JSONObject json = new JSONObject();
		try
		{
			// The caller chooses the "key" value, so the same fields serve first sends (5) and
			// resends (24).
			json.put("key", key).put("c", firstPiece).put("d", secondPiece).put("a", firstSteps).put("b", secondSteps).put("g", moveId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return json;
	}

	JSONObject toRollJson(int key)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("key", key).put("e", dieOne).put("f", dieTwo).put("h", rollId);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return json;
	}

	public int getDieOne()
	{
		return dieOne;
	}

	public int getDieTwo()
	{
		return dieTwo;
	}

	public int getFirstSteps()
	{
		return firstSteps;
	}

	public int getSecondSteps()
	{
		return secondSteps;
	}

	public String getFirstPiece()
	{
		return firstPiece;
	}

	public String getSecondPiece()
	{
		return secondPiece;
	}

	/**
	 * For example, steps of 3 and 4 give 7; a half cleared by a reset adds 0.
	 */
	public int getTotal()
	{
		return firstSteps + secondSteps;
	}

	/**
	 * ServerMessageHandler sets kind 16 on incoming rolls and 32 on incoming moves.
	 */
	public boolean isRoll()
	{
		return kind == 16;
	}

	public boolean isSent()
	{
		return sent;
	}

	public boolean isMove()
	{
		return kind == 32;
	}

	public boolean isConfirmed()
	{
		return confirmed;
	}

	public boolean isReady()
	{
		return ready;
	}

	public boolean isKindNone()
	{
		return kind == 0;
	}

	public boolean hasFirstPiece()
	{
		return !firstPiece.equals("null");
	}

	public boolean hasSecondPiece()
	{
		return !secondPiece.equals("null");
	}

	/**
	 * Clears only the two moves; dice, ids, kind and flags keep their values.
	 */
	public void reset()
	{
		firstPiece = "null";
		secondPiece = "null";
		firstSteps = 0;
		secondSteps = 0;
	}

	public void resetFirst()
	{
		firstPiece = "null";
		firstSteps = 0;
	}

	public void resetSecond()
	{
		secondPiece = "null";
		secondSteps = 0;
	}

	public void setDice(int valueOne, int valueTwo)
	{
		dieOne = valueOne;
		dieTwo = valueTwo;
	}

	public void setSent(boolean sent)
	{
		this.sent = sent;
	}

	public void setConfirmed(boolean b)
	{
		confirmed = b;
	}

	public void setReady(boolean b)
	{
		ready = b;
	}

	public void setMoves(String firstName, String secondName, int firstValue, int secondValue)
	{
		firstPiece = firstName;
		secondPiece = secondName;
		firstSteps = firstValue;
		secondSteps = secondValue;
	}

	public void setKind(int kind)
	{
		this.kind = kind;
	}

	public void refreshMoveId()
	{
		moveId = MatchQueue.getInstance().nextMoveId();
	}

	public void refreshRollId()
	{
		rollId = MatchQueue.getInstance().nextRollId();
	}
}
