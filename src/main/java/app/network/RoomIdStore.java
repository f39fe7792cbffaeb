/*
 * Turns a room id into a form where listed letters are swapped for digits, and stores the first
 * such form in the game preferences under "defaultRoomId". getRoomId returns that stored value
 * first, then the current encoded form, then the raw id.
 */
package app.network;

import com.badlogic.gdx.Preferences;

import app.game.MainGame;
import app.ludo.AppPrefs;

public class RoomIdStore
{
	private com.badlogic.gdx.utils.StringBuilder encoded = new com.badlogic.gdx.utils.StringBuilder();
	private String originalId;
	private static RoomIdStore instance;

	private RoomIdStore() {}

	/**
	 * Matches characters in originalId but writes them into encoded, so a character changed by an
	 * earlier call is still matched by its original value.
	 */
	private void replaceChars(char char1, char char2)
	{
		for(int i = 0; i < originalId.length(); ++i)
		{
			if(originalId.charAt(i) == char1)
			{
				encoded.setCharAt(i, char2);
			}
		}
	}

	public static RoomIdStore getInstance()
	{
		if(instance == null)
		{
			instance = new RoomIdStore();
		}
		return instance;
	}

	public void setRoomId(String roomId)
	{
		originalId = roomId;
		encoded.length = 0;
		encoded.append(originalId);

		char c[] = new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j'};
		char c1[] = new char[]{'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't'};
		char c2[] = new char[]{'u', 'v', 'w', 'x', 'z', 'f', 'g', 'h', '-', '_'};
		char c3[] = new char[]{'0','1', '2', '3', '4', '5', '6', '7', '8', '9'};


		// Each letter in the three tables is replaced by the digit at the same index; for example,
		// 'a', 'k' and 'u' all become '0'.
		for(int i = 0; i < 10; ++i)
		{
			replaceChars(c[i], c3[i]);
			replaceChars(c1[i], c3[i]);
			replaceChars(c2[i], c3[i]);
		}

		String str = encoded.toString();

		final Preferences prefs = AppPrefs.gamePrefs;
		// Stored only once; later room ids are still encoded but do not replace the stored value.
		if(!prefs.contains("defaultRoomId"))
		{
			prefs.putString("defaultRoomId", str).flush();
		}

	}

	public void setGame(MainGame mainGame)
	{

	}

	public String getRoomId()
	{
		final Preferences prefs = AppPrefs.gamePrefs;
		String id = prefs.getString("defaultRoomId");
		if(id != null && !id.isEmpty())
		{
			return id;
		}
		else if(!encoded.toString().isEmpty())
		{
			return encoded.toString();
		}
		return originalId;
	}
}
