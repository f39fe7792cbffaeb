package app.network;

import org.json.JSONObject;

/**
 * One queued move or player update. The string "null", not a null reference, marks an unset name;
 * hasNameA and hasNameB test for it and the reset methods restore it.
 */
public class PlayerState
{
	private String nameA = "null";
	private String nameB = "null";
	private int pieces;
	private int points;
	private boolean ready;
	private boolean sent;
	private boolean confirmed;

	private int row;
	private int col;

	private int sendIndex;
	private int receiveIndex;
	private int kind;

	public JSONObject toPlayerJson(int key)
	{
		JSONObject json = new JSONObject();
		try
		{
			// ServerMessageHandler reads "c", "d", "a", "b" and "g" back for keys 5 and 24, so
			// these field letters must stay in step.
			json.put("key", key).put("c", nameA).put("d", nameB).put("a", pieces).put("b", points).put("g", sendIndex);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return json;
	}

	JSONObject toSyncJson(int key)
	{
		JSONObject json = new JSONObject();
		try
		{
			// Read back as "e", "f" and "h" for keys 4 and 25.
			json.put("key", key).put("e", row).put("f", col).put("h", receiveIndex);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return json;
	}

	public int getRow()
	{
		return row;
	}

	public int getCol()
	{
		return col;
	}

	public int getPieces()
	{
		return pieces;
	}

	public int getPoints()
	{
		return points;
	}

	public String getNameA()
	{
		return nameA;
	}

	public String getNameB()
	{
		return nameB;
	}

	public int getTotal()
	{
		return pieces + points;
	}

	/**
	 * ServerMessageHandler sets kind 16 on incoming position updates and 32 on incoming player
	 * info.
	 */
	public boolean isKindA()
	{
		return kind == 16;
	}

	public boolean isSent()
	{
		return sent;
	}

	public boolean isKindB()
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

	public boolean hasNameA()
	{
		return !nameA.equals("null");
	}

	public boolean hasNameB()
	{
		return !nameB.equals("null");
	}

	public void reset()
	{
		nameA = "null";
		nameB = "null";
		pieces = 0;
		points = 0;
	}

	public void resetA()
	{
		nameA = "null";
		pieces = 0;
	}

	public void resetB()
	{
		nameB = "null";
		points = 0;
	}

	public void setPosition(int r, int c)
	{
		row = r;
		col = c;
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

	public void setPlayerInfo(String name1, String name2, int pts1, int pts2)
	{
		nameA = name1;
		nameB = name2;
		pieces = pts1;
		points = pts2;
	}

	public void setKind(int kind)
	{
		this.kind = kind;
	}

	/**
	 * Ids come from the shared MatchQueue counters. They count up from 1 after each queue reset.
	 */
	public void refreshSendIndex()
	{
		sendIndex = MatchQueue.getInstance().nextSendId();
	}

	public void refreshReceiveIndex()
	{
		receiveIndex = MatchQueue.getInstance().nextReceiveId();
	}
}
