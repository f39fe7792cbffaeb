/*
 * Parses each incoming JSON message and acts on its "key". Rolls and moves become PlayerState
 * entries in MatchQueue's incoming list, and status texts open the resign or error dialogs. The
 * remaining keys continue the game, load settings, update the session monitor or finish a
 * Bluetooth handshake. Messages arrive through RemotePlayer.onPeerMessage and are dropped until
 * enable is called. Any exception, such as one from a missing field, is printed and the rest of
 * that message is skipped.
 */
package app.network;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Timer;

import app.game.MainGame;
import app.game.MainMenuScreen;
import app.ludo.ActionListener;

import org.json.JSONObject;

public class ServerMessageHandler
{
	private MainGame game;
	/**
	 * False until enable is called; disable makes handleMessage ignore everything again.
	 */
	private boolean enabled;

	private static ServerMessageHandler instance;

	private ServerMessageHandler() {}

	public static ServerMessageHandler getInstance()
	{
		if(instance == null)
		{
			instance = new ServerMessageHandler();
		}
		return instance;
	}

	public void setGame(MainGame game)
	{
		this.game = game;
	}

	public void handleMessage(final String data)
	{
		if(!enabled)
			return;
		try
		{
			JSONObject json = new JSONObject(data);
			int key = json.getInt("key");
			switch(key)
			{
				// Keys 4 and 25 carry a roll (e, f, h). Keys 5 and 24 carry moves. These are the
				// keys GameMessageSender uses.
				case 4:
				case 25:
					int dieOne = json.getInt("e");
					int dieTwo = json.getInt("f");
					int rollId = json.getInt("h");
					// The recent-id check drops repeats, so a key 25 resend of a roll already
					// received with key 4 is not queued twice.
					boolean duplicateRoll = game.boardScreen.isRecentRoll(rollId);
					if(game.boardScreen != null && !duplicateRoll)
					{
						game.boardScreen.pushRecentRoll(rollId);
						game.boardScreen.changeTurnMode(36);
						PlayerState st = new PlayerState();
						st.setDice(dieOne, dieTwo);
						st.setKind(16);
						MatchQueue.getInstance().addIncoming(st);
					}

					// Runs for duplicates as well, so the session still learns of a resent roll.
					GameSession.getInstance().notifyState(1);
					break;
				case 24:
				case 5:

					String firstPiece = json.getString("c");
					String secondPiece = json.getString("d");

					// "a" goes in as the third argument and "b" as the fourth, matching the fields
					// written by toMoveJson.
					int firstSteps = json.getInt("a");
					int secondSteps = json.getInt("b");
					int moveId = json.getInt("g");
					// Moves are filtered the same way, by the move id "g".
					boolean duplicateMove = game.boardScreen.isRecentMove(moveId);

					if(game.boardScreen != null && !duplicateMove)
					{
						game.boardScreen.pushRecentMove(moveId);
						PlayerState st = new PlayerState();
						st.setMoves(firstPiece, secondPiece, firstSteps, secondSteps);
						st.setKind(32);
						MatchQueue.getInstance().addIncoming(st);
					}
					GameSession.getInstance().notifyState(2);

					break;
				case 38:
					int monitor = json.getInt("monitor");
					GameSession.getInstance().onStateChanged(monitor);
					break;
				case 7:
					String msg = json.getString("msg");
					switch(msg)
					{
						case "resign":
							GameSession.getInstance().notifyState(5);
							if(game.boardScreen != null)
							{
								game.boardScreen.setDialogOpen(true);
								// Only the decline handler acts: it closes the dialog and calls
								// declareHumanWinner. Accepting does nothing.
								game.boardScreen.showDialog(game.settings.robot1Name + "  " + game.formatText("onlineResignInfo"), true, false, new ActionListener()
									{

										@Override
										public void onDecline()
										{
											game.boardScreen.setDialogOpen(false);
											game.boardScreen.declareHumanWinner();
										}

										@Override
										public void onAccept()
										{
										}

									});
							}
							break;
						case "error":
							if(game.boardScreen != null)
							{
								game.boardScreen.showErrorDialog();
							}
							break;
					}
					break;
				case 9:
					if(game.boardScreen != null)
						game.boardScreen.continueGame();
					break;
				case 8:
					GameSession.getInstance().notifyState(3);
					// Once busy is set, later key 8 messages only notify the session; the flag is
					// not cleared here.
					if(game.getBusy())
						break;
					game.setBusy(true);
					game.settings.loadSettingsJson(json, new Runnable()
						{

							@Override
							public void run()
							{
								// postRunnable runs the overlay change on the render thread.
								Gdx.app.postRunnable(new Runnable()
									{

										@Override
										public void run()
										{
											game.setOverlayVisible(true, 2);
										}
									});
							}
						
					});
					break;
				case 43:
					String name = json.getString("name");
					String fN = json.getString("fName");
					String fId = json.getString("fId");
					int version = json.getInt("version");

					// Follows the same placeholder rule as RemotePlayer.onLiveUserInfo, but the
					// status line uses the fixed word "Opponent" while robot1Name gets the
					// localized text.
					if(name == null || name.equals("Me") || name.isEmpty() || name.equals("null"))
					{
						name = "Opponent";
						game.settings.robot1Name = game.formatText("opponent");
					}
					else
					{
						game.settings.robot1Name = name;
					}
					game.opponentFirstName = fN;
					game.opponentPictureId = fId;
					game.menuScreen.bluetoothPanel.setStatus(game.formatText("btContinue") + " " + name);

					// Only version 3 goes ahead, and RemotePlayer.restartGame runs after a
					// 2-second delay; any other version shows the error dialog.
					if(version == 3)
					{
						new Timer().scheduleTask(new Timer.Task()
							{
								@Override
								public void run()
								{
									RemotePlayer.getInstance().restartGame();
								}
							}, 2);
					}
					else
					{
						showErrorDialog();
					}
					break;
				default:
					break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void enable()
	{
		enabled = true;
	}

	public void disable()
	{
		enabled = false;
	}

	/**
	 * Both buttons end the game through finishGame; nothing is shown when the menu screen is null.
	 */
	private void showErrorDialog()
	{
		MainMenuScreen menuScreen = game.menuScreen;
		if(menuScreen != null)
		{
			menuScreen.showDialogWithOptions(game.formatText("errorMsg1"), true, true, false, new ActionListener()
				{

					@Override
					public void onAccept()
					{
						game.finishGame();
					}


					@Override
					public void onDecline()
					{
						game.finishGame();
					}
				});
		}
	}
}
