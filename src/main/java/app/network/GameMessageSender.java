/*
 * Builds JSON messages for rolls, moves, chat, status, finish, monitor and bare keys, and hands
 * each one to the transport that game.getState() selects. Roll and move payloads come from
 * PlayerState. The other messages are built here with a "key" field that ServerMessageHandler
 * switches on: 4 and 25 for rolls, 5 and 24 for moves, 7 for status, 9 for finish and 38 for
 * monitor. setGame must run before any send, because every send method reads the game's state. In
 * state 3, rolls, moves, status, finish and monitor go through sendPeerUpdate, raw and keyed
 * messages through sendPrivateUpdate, and chat through sendChatMessage.
 */
package app.network;

import org.json.JSONObject;

import app.game.MainGame;

/**
 * Every send is routed by game state. State 3 goes through MultiplayerManager and state 12 through
 * game.gameService (the Bluetooth link). In any other state the message is dropped silently.
 */
public class GameMessageSender
{
	/**
	 * Created lazily by getInstance with no locking.
	 */
	private static GameMessageSender instance;
	private MainGame game;

	private GameMessageSender() {}

	public static GameMessageSender getInstance()
	{
		if(instance == null)
		{
			instance = new GameMessageSender();
		}
		return instance;
	}

	public void setGame(MainGame game)
	{
		this.game = game;
	}


	/**
	 * Key 25 marks a repeat of a roll already sent with key 4. The receiver accepts both keys and
	 * filters repeats by the roll id "h".
	 */
	public void resendRoll(PlayerState state)
	{
		JSONObject json = state.toRollJson(25);
		int gameState = game.getState();
		if(gameState == 3)
		{
			MultiplayerManager.getInstance().sendPeerUpdate(json.toString());
			return;
		}
		if(gameState == 12)
		{
			game.gameService.sendBluetoothMessage(json.toString());
		}
	}

	/**
	 * Key 24 marks a repeat of a key 5 move. Unlike the other sends, nothing goes out while
	 * game.boardScreen is null.
	 */
	public void resendMove(PlayerState state)
	{
		JSONObject json = state.toMoveJson(24);

		if(game.boardScreen != null)
		{
			int gameState = game.getState();
			if(gameState == 3)
			{
				MultiplayerManager.getInstance().sendPeerUpdate(json.toString());
				return;
			}
			if(gameState == 12)
			{
				game.gameService.sendBluetoothMessage(json.toString());
			}
		}
	}

	/**
	 * data is parsed first, so text that is not a JSON object throws, the trace is printed and
	 * nothing is sent. Valid text is re-serialized before it is sent.
	 */
	public void sendRawMessage(String data)
	{
		try
		{
			JSONObject json = new JSONObject(data);
			int gameState = game.getState();
			if(gameState == 3)
			{
				MultiplayerManager.getInstance().sendPrivateUpdate(json.toString());
				return;
			}
			if(gameState == 12)
			{
				game.gameService.sendBluetoothMessage(json.toString());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * type becomes the "key" field, so the receiver decides from that value how to treat the
	 * message; the text goes under "chatMsg".
	 */
	public void sendChat(String type, String msg)
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("key", type);
			json.put("chatMsg", msg);

			int gameState = game.getState();
			if(gameState == 3)
			{
				MultiplayerManager.getInstance().sendChatMessage(json.toString());
				return;
			}
			if(gameState == 12)
			{
				game.gameService.sendBluetoothMessage(json.toString());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Key 9 makes the receiver call continueGame on its board. A failure here is swallowed without
	 * a trace.
	 */
	public void sendFinish()
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("key", 9);

			int gameState = game.getState();
			if(gameState == 3)
			{
				MultiplayerManager.getInstance().sendPeerUpdate(json.toString());
				return;
			}
			if(gameState == 12)
			{
				game.gameService.sendBluetoothMessage(json.toString());
			}
		}
		catch(Exception ignored)
		{
		}
	}

	public void sendRoll(PlayerState state)
	{
		JSONObject json = state.toRollJson(4);

		int gameState = game.getState();
		if(gameState == 3)
		{
			MultiplayerManager.getInstance().sendPeerUpdate(json.toString());
			return;
		}
		if(gameState == 12)
		{
			game.gameService.sendBluetoothMessage(json.toString());
		}
	}

	/**
	 * Key 7 with msg "resign" or "error" opens the receiver's resign or error dialog; the receiver
	 * ignores any other text.
	 */
	public void sendStatusMessage(String msg)
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("key", 7);
			json.put("msg", msg);

			int gameState = game.getState();
			if(gameState == 3)
			{
				MultiplayerManager.getInstance().sendPeerUpdate(json.toString());
				return;
			}
			if(gameState == 12)
			{
				game.gameService.sendBluetoothMessage(json.toString());
			}
		}
		catch(Exception ignored)
		{
		}
	}

	public void sendMessageWithKey(String msg, int key)
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("key", key);
			json.put("msg", msg);

			int gameState = game.getState();
			if(gameState == 3)
			{
				MultiplayerManager.getInstance().sendPrivateUpdate(json.toString());
				return;
			}
			if(gameState == 12)
			{
				game.gameService.sendBluetoothMessage(json.toString());
			}
		}
		catch(Exception ignored)
		{
		}
	}

	public void sendMove(PlayerState state)
	{
		JSONObject json = state.toMoveJson(5);

		int gameState = game.getState();
		if(gameState == 3)
		{
			MultiplayerManager.getInstance().sendPeerUpdate(json.toString());
			return;
		}
		if(gameState == 12)
		{
			game.gameService.sendBluetoothMessage(json.toString());
		}
	}

	/**
	 * Key 38 hands monitor to the receiver's GameSession.onStateChanged.
	 */
	public void sendMonitor(int monitor)
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("key", 38);
			json.put("monitor", monitor);

			int gameState = game.getState();
			if(gameState == 3)
			{
				MultiplayerManager.getInstance().sendPeerUpdate(json.toString());
				return;
			}
			if(gameState == 12)
			{
				game.gameService.sendBluetoothMessage(json.toString());
			}
		}
		catch(Exception ignored)
		{
		}
	}

	/**
	 * Sends only the key, with no other field; in state 3 it goes through the private channel.
	 */
	public void sendKey(int key)
	{
		JSONObject json = new JSONObject();

		try
		{
			json.put("key", key);

			int gameState = game.getState();
			if(gameState == 3)
			{
				MultiplayerManager.getInstance().sendPrivateUpdate(json.toString());
				return;
			}
			if(gameState == 12)
			{
				game.gameService.sendBluetoothMessage(json.toString());
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
}
