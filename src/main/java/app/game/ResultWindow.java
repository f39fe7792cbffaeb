package app.game;

import app.network.GameSession;
import app.network.MatchQueue;
import app.profile.ActorSizes;
import app.profile.TourPlayer;
import app.ludo.ActionListener;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Quad;

/**
 * End-of-game window with one stat row per player and the winner highlighted. Closing it runs the
 * follow-up in animationListener.
 */
public class ResultWindow {

	private String playerType;
	private TextureRegionDrawable outcomeIcon, profileBorder;
	private Label winnerLabel;
	private NinePatchDrawable rowBackground;
	private float width, height;
	private StatRow humanRow, robot1Row, robot2Row, robot3Row;
	private Window window;
	private Table table;
	private GameScreen game;
	private boolean shown;
	boolean continued;
	private TweenCallback animationListener  = new TweenCallback() {
		
		@Override
		public void onEvent(int id, BaseTween<?> event) {
			
			// 4: the hide animation has ended
			if(id == 4) {

				// Network state is reset for the next round (the move ids start again at 1, so the
				// lists of ids taken are cleared too, and the opponent's last move, played out as the
				// round ended, is let go so the next one is taken) before overlays are hidden and
				// turn state reset.
				if(game.game.isNetworkGame()) {
					MatchQueue.getInstance().reset();
	      			GameSession.getInstance().reset();
	      			game.clearRecentLists();
	      			game.robot1.onHide();
				}
				game.hideTurnNotice();
				game.refreshOutcomeButtons(); 
				window.setVisible(false);
				window.toBack();
				game.resetTurnState();
				if(!game.game.isNetworkGame()) {

					game.endTurnIfActive();
					if(game.game.isTourEnabled()) {
						
						// The winner's counter grows and the other's resets, so each counter holds
						// consecutive round wins between human and robot1. Any other current
						// player changes nothing.
						if(game.getCurrentPlayer().equals(game.human)) { 
									game.robot1.resetCounter();
									game.human.incrementCounter();
									// chooseDifficulty reads the counter, so it must run after the
									// increment.
									chooseDifficulty(1);
									game.game.setScore(game.human.score);
						}
						else if(game.getCurrentPlayer().equals(game.robot1)) {
									game.human.resetCounter();
									game.robot1.incrementCounter();
									chooseDifficulty(2);
						}
						
					}
				}
				else {
					if(game.isHumanCurrent()) {
						game.endMatchNotice();
					}
					game.game.setScore(game.human.score);
				}
			}
			
			
		}
	};

	public ResultWindow(GameScreen game) {
		this.game = game;
		window = new Window("", game.skin, "transparent");
		window.setSize(game.screenWidth, game.screenHeight);
		table =  new Table();
		width = game.game.getScaledWidth();
		height = game.game.getScaledHeight();
		
		NinePatch dialog1 = game.assets.getPatch("pad");
		outcomeIcon = new TextureRegionDrawable(game.assets.getRegion("outCome2"));
		profileBorder = new TextureRegionDrawable(game.assets.getRegion("profile_border"));
		
		float dw1 = width * 0.0025f;
		float side = width * .14f;
		dialog1.scale(dw1, dw1);
		Color c1 = Color.CYAN;
		dialog1.setColor(c1);
		rowBackground = new NinePatchDrawable(dialog1);
		
		Table dset = new Table();
		
		populateRows(dset);
		
		ScrollPane scrollPane = new ScrollPane(dset, game.scrollStyle);
		scrollPane.setSmoothScrolling(true);
		scrollPane.setFlickScroll(true);
		scrollPane.setScrollbarsVisible(false);
		scrollPane.setScrollingDisabled(true, false);
	
		Button ok = new Button(game.skin, "ok");
 		float s = ActorSizes.toUnits(height); 
 		Button exit = new Button(game.skin, "exit");
 		exit.setSize(s, s);

 		NinePatch dialog = game.assets.getPatch("dialog_mini");
		dialog.scale(dw1, dw1);
		dialog.setColor(c1); 
		table.setBackground(new NinePatchDrawable(dialog));
		  
		Label head;

		if(game.game.isTournament()) 
			head = new Label(game.game.formatText("champion"), game.largeLabelStyle);
		else
			head = new Label(game.game.formatText("gameOver"), game.largeLabelStyle);
		head.setAlignment(Align.center);
		head.setColor(Color.YELLOW);
		
		winnerLabel = new Label("Jorin Pell is the Winner hurray", game.mediumLabelStyle);
		winnerLabel.setWrap(true);
		winnerLabel.setColor(Color.GREEN);
		winnerLabel.setAlignment(Align.center);
		
		 
		table.add(winnerLabel).width(width * .7f).fillX().padBottom(0).padTop(0);
		table.row();
		table.add(scrollPane).height(height * .45f);
		table.row(); 
		table.add(ok).width(side).height(side).pad(0);
		table.pack();
		table.setSize(table.getWidth(), table.getHeight());
		table.setPosition(
				game.screenWidth / 2f - table.getWidth() / 2f, 
				game.screenHeight / 2f - table.getHeight() / 2f);

		window.addActor(table); 
 		// The heading and exit button are added after pack() as free actors, so the layout ignores
 		// them. They are placed against the table's top edge and top-right corner.
 		head.setSize(width * .6f, head.getHeight());
 		head.setPosition(table.getWidth() / 2f - head.getWidth() / 2f, table.getHeight() - head.getHeight());
 		exit.setPosition(table.getWidth() - ActorSizes.scaledWidth(exit), table.getHeight() - ActorSizes.extendedHeight(exit)); 
 		table.addActor(head);
 		table.addActor(exit);
 		
		table.setPosition(
				game.screenWidth / 2f - table.getWidth() / 2f, 
				game.screenHeight / 2f - table.getHeight() / 2f);

		window.addActor(table);
		window.setPosition(
				width / 2f - window.getWidth() / 2f, 
				height / 2f - window.getHeight() / 2f);

		window.setTransform(true);
		window.setOrigin(window.getWidth() / 2, window.getHeight() / 2);
		// Starts at zero scale and hidden; every show path makes it visible first.
		window.setScale(0, 0);
		window.setVisible(false);
		game.stage.addActor(window);	
		
		ok.addListener(new InputListener(){

			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					// In a network game the window stays open while canStartMatch refuses. Offline
					// it always closes.
					if(!canStartMatch()) return true;
						hide();
						return true;
				 
			}
		});
		
		exit.addListener(new InputListener(){

			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// A network game that cannot start asks before leaving. Declining the multiQuit
				// dialog exits the match, and accepting does nothing here.
				if(game.game.isNetworkGame()) {
					if(!canStartMatch()) {
					
					game.showDialog(game.game.formatText("multiQuit"), true, true, new ActionListener(){

						@Override
						public void onAccept() {
							
						}

						@Override
						public void onDecline() {
							game.showOverlay();
							
						}});
						return true;
					}
					else 
						hide();
					return true;
				}
				hide();
				return true;
			}
		});
		
	}

	/**
	 * Upper-cases only the first character, e.g. "you" becomes "You". An empty string throws
	 * StringIndexOutOfBoundsException, and null throws NullPointerException.
	 */
	private String capitalize(String name) {
		String start = name.substring(0, 1);
		start = start.toUpperCase();
		String next = name.substring(1);
		return  start + next;
	}

	private void populateRows(Table dset) {
		
		// Rows are 70% of screen width and 9.5% of its height, e.g. 1000 x 1600 gives 700 x 152.
		float rowWidth = width * .7f;
		float rowHeight = height * .095f;
		
		// All rows share rowBackground and outcomeIcon.
		humanRow = new StatRow(this.width, this.height, game.mediumLabelStyle);
		humanRow.setListener(game.tweenManager);
		humanRow.setBackground(rowBackground);
		humanRow.setSpacerIcon(outcomeIcon);
		humanRow.setExtended(false);
		
		humanRow.setBadge(game.assets.getRegion("score"));
		humanRow.setIcons(game.human.getMessageBox().getImageDrawable(), profileBorder);
		humanRow.setStatWithExtra(game.human.getNote(),
				game.human.score, 
				0);
		
		robot1Row = new StatRow(this.width, this.height, game.mediumLabelStyle);
		robot1Row.setListener(game.tweenManager);
		robot1Row.setBackground(rowBackground); 
		robot1Row.setSpacerIcon(outcomeIcon);
		robot1Row.setExtended(false);
		
		
		robot1Row.setBadge(game.assets.getRegion("score"));
		robot1Row.setIcons(game.robot1.getMessageBox().getImageDrawable(), profileBorder);
		robot1Row.setStatWithExtra(
				game.robot1.getNote(),
				game.robot1.score, 
				0);
  		
		// robot2Row and robot3Row exist only in four-player games and stay null otherwise.
		if(game.game.isTournament()) {
			
			robot2Row = new StatRow(this.width, this.height, game.mediumLabelStyle);
			robot2Row.setListener(game.tweenManager);
			robot2Row.setBackground(rowBackground);
			robot2Row.setSpacerIcon(outcomeIcon);
			robot2Row.setExtended(false);
			
			robot2Row.setBadge(game.assets.getRegion("score"));
			robot2Row.setIcons(game.robot2.getMessageBox().getImageDrawable(), profileBorder);
			robot2Row.setStatWithExtra(
					game.robot2.getNote(),
					game.robot2.score, 
					0);
			
			robot3Row = new StatRow(this.width, this.height, game.mediumLabelStyle);
			robot3Row.setListener(game.tweenManager);
			robot3Row.setBackground(rowBackground);
			robot3Row.setSpacerIcon(outcomeIcon);
			robot3Row.setExtended(false);
			
			robot3Row.setBadge(game.assets.getRegion("score"));
			robot3Row.setIcons(game.robot3.getMessageBox().getImageDrawable(), profileBorder);
			robot3Row.setStatWithExtra(
					game.robot3.getNote(),
					game.robot3.score, 
					0);
			
		}
		
		// Four-player order is human, robot2, robot1, robot3.
		dset.add(humanRow).width(rowWidth).height(rowHeight);
		dset.row();
		if(game.game.isTournament()) {
			dset.add(robot2Row).width(rowWidth).height(rowHeight);
			dset.row();
		}
		
		dset.add(robot1Row).width(rowWidth).height(rowHeight);
		if(game.game.isTournament()) {
			dset.row();
			dset.add(robot3Row).width(rowWidth).height(rowHeight);
		}
		
	}
	
	/**
	 * Offline this always returns true. A surrendered player is confirmed and let through;
	 * otherwise the player must be registered and the opponent ready.
	 */
	private boolean canStartMatch() {
		if(!game.game.isNetworkGame()) {
			return true;
		}
		
		if(game.surrendered) {
			game.confirmSurrender();
			return true;
		}
		if(!game.isHumanCurrent()) {
			game.showClientInfo();
			return false;
		}
		else if(!GameSession.getInstance()
				.isOpponentReady()) {
			game.showOpponentNotReady();
			return false;
		}
		else
			return true;
	}

	private void resetDifficulty() {
		// Copies the base game level back as the opponent level.
		game.settings.opponentLevel = game.settings.gameLevel;
	}

	private void hideCurrentRow() {
		// updatePlayer must have set playerType first, because a null playerType throws. "Robot2"
		// and "Robot3" need a four-player game; other names are ignored.
		switch (playerType) {
		case "Human": humanRow.setHighlighted(false);
		break;
		case "Robot1": robot1Row.setHighlighted(false);
		break;
		case "Robot2": robot2Row.setHighlighted(false);
		break;
		case "Robot3": robot3Row.setHighlighted(false);
		break;
		}
	}
	
	// adjusts the opponent level after a tournament round; 1 = human won, 2 = robot won
	private void chooseDifficulty(int index) {
		// Only offline two-player games change difficulty.
		if(!game.game.isNetworkGame() && !game.game.isTournament())
		switch(index) {
		case 1: 
				// After a human win in advanced mode nothing changes. In hard mode a custom setup
				// moves to "Advanced" at four straight human wins, and otherwise the level resets.
				if(!game.isEasyMode()
				&& !game.isNormalMode()) {
					
					if(game.isHardMode()) {
						if(game.isCustomMode()) {
							if(game.human.getCounter() == 4) {
								game.settings.opponentLevel = "Advanced";
							}
						}
						else
							resetDifficulty(); 
					}
				}
				else {
					// In easy or normal mode, a timed game turns the tour off at two straight
					// human wins.
					if(game.settings.oppHand) {
						if(game.human.getCounter() == 2)
							game.game.setTourEnabled(false);
					}
					if(game.isCustomMode()) {
					
						if(game.human.getCounter() == 4) {
							game.settings.opponentLevel = "Advanced";
						}
					}
					else
						resetDifficulty();
				}

				break;
		       
		case 2: 
			    // After a robot win, a custom setup in normal, hard or advanced mode drops to
			    // "Easy" at two straight robot wins. In easy mode, two robot wins turn the tour
			    // back on.
			    if(game.isNormalMode() 
			    || game.isHardMode()
			    || game.isAdvancedMode()) {
			    	
			    	if(game.isCustomMode()) {
			    		if(game.robot1.getCounter() == 2) {
			    			game.settings.opponentLevel = "Easy";
			    		}
			    	}
			    	else
			    		resetDifficulty();
			    }
				else  if(game.isEasyMode()) {
					if(game.robot1.getCounter() == 2) {
						game.game.setTourEnabled(true);
					}
				}
			    
				break;
			   
		}
	}
	
	public void hide() {
		if(shown) {
			hideCurrentRow();
			// The queue and game-over state are cleared before the hide sequence starts, not when
			// it ends.
			game.winDialog.hide();
			game.setGameOver(false);
			game.game.setReady(true);
			shown = false;
			Timeline.createSequence().beginParallel().push(Tween.to(window, 
											3, 0.3f)
											.target(0, 1)
											.ease(Quad.IN))

			.push(Tween.to(window, 4, 0.5f)
				.target(0)
				.ease(Quad.IN))
			.end()
		.setCallbackTriggers(4)
		.setCallback(animationListener).start(game.tweenManager);
		}
	}
	
	public void showWindow() {
		window.setVisible(true);
		window.toFront();
		// Unlike show(), this also registers animationListener on the show sequence.
		Timeline.createSequence().beginParallel()
		.push(Tween.to(window, 3, .5f).target(1, 1)
					.ease(Quad.IN))
		.push(Tween.to(window, 4, .5f).target(1)
					.ease(Quad.IN))
		.end()
		.setCallback(animationListener)
		.start(game.tweenManager);
	}
	
	public boolean isShowing() {
		return shown;
	}
	
	public void show() {
		if(shown) return;
		// A result shown in an online game is one finished online game, for the rate prompt.
		if(game.game.isOnlineGame()) game.game.recordSuccessfulOnlineGame();
		game.settings.setActiveGame(false);
		if(game.game.isTournament())  
			 game.tournamentController.setActive(true); 
 		shown = true;
 		game.refreshPlayerViews();
		game.requestLeaderboard();
		if(game.settings.endAnim) { 
			// With end animations in a network game the window appears at once. Offline it is
			// queued behind pending actions and clears the queue when it runs.
			if(game.game.isNetworkGame()) {
				showWindow();
				game.winDialog.show(null);
			}
			else
			game.winDialog.show(new RunnableAction() {

				@Override
				public void run() {
					game.winDialog.hide(); 
					window.setVisible(true);
					window.toFront();
					Timeline.createSequence().beginParallel()
					.push(Tween.to(window, 3, .5f)
							.target(1, 1)
							.ease(Quad.IN))
					.push(Tween.to(window, 4, .5f)
							.target(1)
							.ease(Quad.IN))
					.end()
					.start(game.tweenManager);
				}
			});
		} 
		else {
			window.setVisible(true);
			window.toFront();
			Timeline.createSequence().beginParallel()
			.push(Tween.to(window, 3, .5f)
					.target(1, 1)
					.ease(Quad.IN))
		
			.push(Tween.to(window, 4, .5f)
					.target(1)
					.ease(Quad.IN))
			.end()
			.start(game.tweenManager);
 		}
		// The next round was started before this board showed the result: it closes as it shows.
		if(continued) {
			continued = false;
			hide();
		}
	}
	
	public void updatePlayer(TourPlayer player) {
		 
		game.setWinnerName(player.name);
		playerType = player.name;
		String p = player.getNote();
		// Names outside these four cases leave every row untouched, but the winner label is still
		// set.
		switch(playerType) {
		case "Human": humanRow.setStat(p, player.score);
				humanRow.setHighlighted(true);
		
				break;
		case "Robot1": robot1Row.setStat(p, player.score);
				   robot1Row.setHighlighted(true);
				  
				   break;
		case "Robot2": robot2Row.setStat(p, player.score);
				   robot2Row.setHighlighted(true);
				  
				   break;
		case "Robot3": robot3Row.setStat(p, player.score);
				   robot3Row.setHighlighted(true);
				   
				   break;
		}
		
		// Only state 33, the tournament, switches to the tour text. When the human is current it gets
		// addressed with the capitalized "you" string.
		if(game.game.getState() != 33)
		 winnerLabel.setText(p + " " + game.game.formatText("theWinner"));
		else { 
			winnerLabel.setText(p + " " + game.game.formatText("theChampion"));
			if(game.isHumanCurrent()) {
				winnerLabel.setText(capitalize(game.game.formatText("you")) + " " + game.game.formatText("tourEncourage"));
			}
			else
				winnerLabel.setText(p + " " + game.game.formatText("tourEncourage"));
		}
		
	}
}
