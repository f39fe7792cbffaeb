/*
 * Receives events from the multiplayer layer through GameCallback and turns them into screen
 * updates on MainGame. Peer data is a JSON object whose "key" either shows a board notice, runs
 * the supplied callback, or stops polling and restarts the match. Peer messages are passed on to
 * ServerMessageHandler unchanged. Opponent details from live user info are stored in
 * game.settings.robot1Name and the opponent fields, and later chat and disconnect notices read
 * that name from there. setGame must run before callbacks arrive, because most methods use game
 * without a null check.
 */
package app.network;

import com.badlogic.gdx.utils.Timer;

import app.game.GameScreen;
import app.game.MainGame;
import app.game.MainMenuScreen;
import app.ludo.ActionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RemotePlayer implements GameCallback
{
	private MainGame game;
	/**
	 * Compared with the sender in showChat to tell the player's own messages from the opponent's.
	 */
	private String localName;
	private static RemotePlayer instance;

	private RemotePlayer() {}

	public static RemotePlayer getInstance()
	{
		if(instance == null)
		{
			instance = new RemotePlayer();
		}
		return instance;
	}

	public void setGame(MainGame game)
	{
		this.game = game;
	}

	/**
	 * Does nothing unless this device hosts. The turn timer starts at once. After a one-second
	 * delay, the settings restart and the session moves to state 3; the task then clears its own
	 * Timer.
	 */
	public void restartGame()
	{
		if(game.isHost())
		{
			GameSession.getInstance().startTurnTimer();
			final Timer timer = new Timer();
			timer.scheduleTask(new Timer.Task()
				{
					@Override
					public void run()
					{
						game.settings.buildSettingsJson();
						game.settings.publishSettings();
						GameSession.getInstance().setState(3);
						timer.clear();
					}
				}, 1);
		}
	}

	public void showOpponentName()
	{
		MainMenuScreen menuScreen = game.menuScreen;
		if(menuScreen != null)
		{
			menuScreen.multiplayerDialog.setPlayerName(game.settings.robot1Name);
		}
	}

	public void setLocalName(String s)
	{
		localName = s;
	}

	@Override
	public void onPeerData(String data, Runnable callback)
	{
		if(data == null || data.isEmpty())
			return;
		try
		{
			JSONObject json = new JSONObject(data);
			int key = json.getInt("key");
			// Keys not listed here are ignored. Keys 39 to 41 need a board screen and do nothing
			// without one.
			switch(key)
			{
				case 39:
					GameScreen scr = game.boardScreen;
					if(scr != null)
					{
						scr.showPausedNotice();
					}
					break;
				case 40:
					scr = game.boardScreen;
					if(scr != null)
					{
						scr.showResumedNotice();
					}
					break;
				case 41:
					scr = game.boardScreen;
					if(scr != null)
					{
						scr.showTypingBanner();
					}
					break;
				case 42:
					if(callback != null)
					{
						callback.run();
					}
					break;
				// Polling stops before the restart; on a device that does not host, restartGame
				// does nothing, so only the polling stops.
				case 20:
					GameTimers.getInstance().stopPolling();
					restartGame();
					break;
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onPeerMessage(String msg)
	{
		ServerMessageHandler.getInstance().handleMessage(msg);
	}

	/**
	 * All three fields are read before anything is assigned, so if "name", "fName" or "fId" is
	 * missing, the JSONException is printed and no field changes.
	 */
	@Override
	public void onLiveUserInfo(String data)
	{
		try
		{
			JSONObject json = new JSONObject(data);
			String name = json.getString("name");
			String firstName = json.getString("fName");
			String fId = json.getString("fId");

			// The placeholder names "Me", "null" and the empty string are replaced by the
			// localized "opponent" text.
			if(name == null || name.equals("Me") || name.isEmpty() || name.equals("null"))
			{
				name = game.formatText("opponent");
				game.settings.robot1Name = name;
			}
			else
			{
				game.settings.robot1Name = name;
			}

			game.opponentFirstName = firstName;
			game.opponentPictureId = fId;

			// Runs after opponentName is set, so the menu screen receives the final name.
			showOpponentName();
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void showChat(String player, String msg, boolean isKey)
	{
		if(game.boardScreen == null)
			return;

		String opponentName = game.settings.robot1Name;

		// When isKey is true, msg is a text key: the opponent's copy is translated with formatText
		// before it is shown, while the player's own copy is shown as received.
		if(isKey)
		{
			if(!player.equals(localName))
			{
				String trans = game.formatText(msg);
				game.boardScreen.chatPanel.addOtherMessage(opponentName + ": " + trans);

				// The board notice is raised only while the chat panel is closed.
				if(!game.boardScreen.chatPanel.isOpen())
				{
					game.notifyBoardMessage(opponentName + ": " + trans, 1, true);
				}
			}
			else
			{
				game.boardScreen.chatPanel.addOwnMessage(msg);
				game.boardScreen.chatPanel.highlightLast();
			}
		}
		else
		{
			if(!player.equals(localName))
			{
				game.boardScreen.chatPanel.addOtherMessage(opponentName + ": " + msg);

				if(!game.boardScreen.chatPanel.isOpen())
				{
					game.notifyBoardMessage(opponentName + ": " + msg, 1, true);
				}
			}
			else
			{
				game.boardScreen.chatPanel.highlightLast();
			}
		}
	}

	@Override
	public void showConnecting()
	{
		MainMenuScreen loadingScreen = game.menuScreen;
		if(loadingScreen != null)
		{
			loadingScreen.multiplayerDialog.clearPanels();
		}
	}

	@Override
	public void showRoomState(int state)
	{
		if(game != null)
		{
			MainMenuScreen screen = game.menuScreen;
			if(screen != null)
			{
				screen.multiplayerDialog.clearPanels();

				// State 1 shows the waiting-for-opponent text; any other value shows the
				// opponent-found text.
				if(state == 1)
				{
					game.menuScreen.multiplayerDialog.setConnection(game.formatText("waitingForOpp"), game.formatText("roomCreated"));
				}
				else
				{
					game.menuScreen.multiplayerDialog.setConnection(game.formatText("OppFound"), game.formatText("roomJoined"));
				}
			}
		}
	}

	@Override
	public void showError(String msg, ActionListener listener)
	{
		game.showImportantDialog(msg, listener);
	}

	@Override
	public String getDisplayName()
	{
		return game.settings.playerName;
	}

	@Override
	public void showMatch()
	{
		if(game != null)
		{
			MainMenuScreen loadingScreen = game.menuScreen;
		}
	}

	@Override
	public void showOpponentGone()
	{
		game.confirmExit();
	}

	@Override
	public void showDisconnected()
	{
		// The opponent's name is placed between the two localized texts.
		game.notifyBoardMessage(game.formatText("netProb") + " " + game.settings.robot1Name + ".\n" + game.formatText("reconnect"), 8, false);
	}
}
