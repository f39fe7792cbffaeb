/*
 * Shows the end-of-game results board: a winner line, a scrolling list of score rows and OK and
 * exit buttons, built once and added to the stage hidden. show() marks the game inactive,
 * refreshes the player views and reveals the window, optionally after the win dialog's animation.
 * updatePlayer() fills in and highlights the winner's row and sets the winner text. hide() removes
 * that highlight and tweens the window out. When that timeline ends, animationListener resets
 * network or turn state and, in offline play with the tour on, updates the win counters and the
 * opponent's difficulty. In network games canStartMatch decides whether the buttons may close the
 * board.
 */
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

public class ResultWindow {

	/**
	 * The name of the last winner passed to updatePlayer; hideCurrentRow chooses which row to
	 * clear from it.
	 */
	private String winnerId;
	private TextureRegionDrawable outcomeIcon, profileBorder;
	private Label winnerLabel;
	private NinePatchDrawable rowBackground;
	private float width, height;
	/**
	 * robot2Row and robot3Row are built only in tournament games and stay null otherwise.
	 */
	private StatRow humanRow, robot1Row, robot2Row, robot3Row;
	private Window window;
	private Table table;
	private GameScreen screen;
	private boolean shown;
	/**
	 * When this is set before show(), the board closes as soon as it opens and the flag is
	 * cleared.
	 */
	boolean continued;
	private TweenCallback animationListener  = new TweenCallback() {
		
		@Override
		public void onEvent(int id, BaseTween<?> event) {
			
			// END: the hide animation has ended
			if(id == TweenCallback.END) {

				// Network state is reset for the next round (the move ids start again at 1, so the
				// lists of ids taken are cleared too, and the opponent's last move, played out as the
				// round ended, is let go so the next one is taken) before overlays are hidden and
				// turn state reset.
				if(screen.game.isNetworkGame()) {
					MatchQueue.getInstance().reset();
	      			GameSession.getInstance().reset();
	      			screen.clearRecentLists();
	      			screen.robot1.onHide();
				}
				screen.hideTurnNotice();
				screen.refreshOutcomeButtons(); 
				window.setVisible(false);
				window.toBack();
				screen.resetTurnState();
				if(!screen.game.isNetworkGame()) {

					screen.endTurnIfActive();
					if(screen.game.isTourEnabled()) {
						
						// A human win resets robot1's counter, adds to the human's and applies
						// difficulty case 1; a robot1 win does the reverse and applies case 2.
						// Each counter therefore counts one side's wins since the other side last
						// won.
						if(screen.getCurrentPlayer().equals(screen.human)) { 
									screen.robot1.resetCounter();
									screen.human.incrementCounter();
									chooseDifficulty(1);
									screen.game.setScore(screen.human.score);
						}
						else if(screen.getCurrentPlayer().equals(screen.robot1)) {
									screen.human.resetCounter();
									screen.robot1.incrementCounter();
									chooseDifficulty(2);
						}
						
					}
				}
				else {
					// In network games only the human current player gets the end-of-match notice,
					// but the human's score is saved either way.
					if(screen.isHumanCurrent()) {
						screen.endMatchNotice();
					}
					screen.game.setScore(screen.human.score);
				}
			}
			
			
		}
	};

	public ResultWindow(GameScreen screen) {
		this.screen = screen;
		window = new Window("", screen.skin, "transparent");
		window.setSize(screen.screenWidth, screen.screenHeight);
		table =  new Table();
		width = screen.game.getScaledWidth();
		height = screen.game.getScaledHeight();
		
		NinePatch rowPatch = screen.assets.getPatch("pad");
		outcomeIcon = new TextureRegionDrawable(screen.assets.getRegion("outCome2"));
		profileBorder = new TextureRegionDrawable(screen.assets.getRegion("profile_border"));
		
		// The patch scale is 0.25% of the width, e.g. 400 gives 1.0; the OK button is 14% of the
		// width.
		float patchScale = width * 0.0025f;
		float okSize = width * .14f;
		rowPatch.scale(patchScale, patchScale);
		Color patchColor = Color.CYAN;
		rowPatch.setColor(patchColor);
		rowBackground = new NinePatchDrawable(rowPatch);
		
		Table rowsTable = new Table();
		
		populateRows(rowsTable);
		
		// The pane scrolls only vertically, by flick and with hidden scrollbars, for boards with
		// four rows.
		ScrollPane scrollPane = new ScrollPane(rowsTable, screen.scrollStyle);
		scrollPane.setSmoothScrolling(true);
		scrollPane.setFlickScroll(true);
		scrollPane.setScrollbarsVisible(false);
		scrollPane.setScrollingDisabled(true, false);
	
		Button okButton = new Button(screen.skin, "ok");
 		float exitSize = ActorSizes.toUnits(height); 
 		Button exitButton = new Button(screen.skin, "exit");
 		exitButton.setSize(exitSize, exitSize);

 		NinePatch panelPatch = screen.assets.getPatch("dialog_mini");
		panelPatch.scale(patchScale, patchScale);
		panelPatch.setColor(patchColor); 
		table.setBackground(new NinePatchDrawable(panelPatch));
		  
		Label headLabel;

		if(screen.game.isTournament()) 
			headLabel = new Label(screen.game.formatText("champion"), screen.largeLabelStyle);
		else
			headLabel = new Label(screen.game.formatText("gameOver"), screen.largeLabelStyle);
		headLabel.setAlignment(Align.center);
		headLabel.setColor(Color.YELLOW);
		
		winnerLabel = new Label("Jorin Pell is the Winner hurray", screen.mediumLabelStyle);
		winnerLabel.setWrap(true);
		winnerLabel.setColor(Color.GREEN);
		winnerLabel.setAlignment(Align.center);
		
		 
		table.add(winnerLabel).width(width * .7f).fillX().padBottom(0).padTop(0);
		table.row();
		// The list gets 45% of the scaled height, e.g. 800 gives 360.
		table.add(scrollPane).height(height * .45f);
		table.row(); 
		table.add(okButton).width(okSize).height(okSize).pad(0);
		table.pack();
		table.setSize(table.getWidth(), table.getHeight());
		table.setPosition(
				screen.screenWidth / 2f - table.getWidth() / 2f, 
				screen.screenHeight / 2f - table.getHeight() / 2f);

		window.addActor(table); 
 		headLabel.setSize(width * .6f, headLabel.getHeight());
 		// The header and exit button are placed by hand over the table's top edge, centred and at
 		// the top right, after pack() has fixed the table size.
 		headLabel.setPosition(table.getWidth() / 2f - headLabel.getWidth() / 2f, table.getHeight() - headLabel.getHeight());
 		exitButton.setPosition(table.getWidth() - ActorSizes.scaledWidth(exitButton), table.getHeight() - ActorSizes.extendedHeight(exitButton)); 
 		table.addActor(headLabel);
 		table.addActor(exitButton);
 		
		table.setPosition(
				screen.screenWidth / 2f - table.getWidth() / 2f, 
				screen.screenHeight / 2f - table.getHeight() / 2f);

		window.addActor(table);
		window.setPosition(
				width / 2f - window.getWidth() / 2f, 
				height / 2f - window.getHeight() / 2f);

		window.setTransform(true);
		window.setOrigin(window.getWidth() / 2, window.getHeight() / 2);
		// The window starts at zero scale on both axes around its centre, so it grows from the
		// middle when shown.
		window.setScale(0, 0);
		window.setVisible(false);
		screen.stage.addActor(window);	
		
		// In network games the OK button closes the board only when canStartMatch allows it; the
		// touch is consumed either way.
		okButton.addListener(new InputListener(){

			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					if(!canStartMatch()) return true;
						hide();
						return true;
				 
			}
		});
		
		// In a network game where closing is not allowed, the exit button asks about quitting
		// instead. Declining shows the overlay, and accepting does nothing here.
		exitButton.addListener(new InputListener(){

			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if(screen.game.isNetworkGame()) {
					if(!canStartMatch()) {
					
					screen.showDialog(screen.game.formatText("multiQuit"), true, true, new ActionListener(){

						@Override
						public void onAccept() {
							
						}

						@Override
						public void onDecline() {
							screen.showOverlay();
							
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
	 * Upper-cases the first character, e.g. "you" becomes "You"; an empty string makes
	 * substring(0, 1) throw.
	 */
	private String capitalize(String name) {
		String start = name.substring(0, 1);
		start = start.toUpperCase();
		String next = name.substring(1);
		return  start + next;
	}

	/**
	 * Always builds rows for the human and robot1, and in tournaments also for robot2 and robot3.
	 * They are listed as human, robot2, robot1, robot3. Each row starts with the player's note and
	 * score and an extra value of 0.
	 */
	private void populateRows(Table rowsTable) {
		
		// Rows are 70% of the width and 9.5% of the height, e.g. a height of 800 gives rows 76
		// high.
		float rowWidth = width * .7f;
		float rowHeight = height * .095f;
		
		humanRow = new StatRow(this.width, this.height, screen.mediumLabelStyle);
		humanRow.setTweenManager(screen.tweenManager);
		humanRow.setBackground(rowBackground);
		humanRow.setSpacerIcon(outcomeIcon);
		humanRow.setExtended(false);
		
		humanRow.setBadge(screen.assets.getRegion("score"));
		humanRow.setIcons(screen.human.getMessageBox().getImageDrawable(), profileBorder);
		humanRow.setStatWithExtra(screen.human.getNote(),
				screen.human.score, 
				0);
		
		robot1Row = new StatRow(this.width, this.height, screen.mediumLabelStyle);
		robot1Row.setTweenManager(screen.tweenManager);
		robot1Row.setBackground(rowBackground); 
		robot1Row.setSpacerIcon(outcomeIcon);
		robot1Row.setExtended(false);
		
		
		robot1Row.setBadge(screen.assets.getRegion("score"));
		robot1Row.setIcons(screen.robot1.getMessageBox().getImageDrawable(), profileBorder);
		robot1Row.setStatWithExtra(
				screen.robot1.getNote(),
				screen.robot1.score, 
				0);
  		
		if(screen.game.isTournament()) {
			
			robot2Row = new StatRow(this.width, this.height, screen.mediumLabelStyle);
			robot2Row.setTweenManager(screen.tweenManager);
			robot2Row.setBackground(rowBackground);
			robot2Row.setSpacerIcon(outcomeIcon);
			robot2Row.setExtended(false);
			
			robot2Row.setBadge(screen.assets.getRegion("score"));
			robot2Row.setIcons(screen.robot2.getMessageBox().getImageDrawable(), profileBorder);
			robot2Row.setStatWithExtra(
					screen.robot2.getNote(),
					screen.robot2.score, 
					0);
			
			robot3Row = new StatRow(this.width, this.height, screen.mediumLabelStyle);
			robot3Row.setTweenManager(screen.tweenManager);
			robot3Row.setBackground(rowBackground);
			robot3Row.setSpacerIcon(outcomeIcon);
			robot3Row.setExtended(false);
			
			robot3Row.setBadge(screen.assets.getRegion("score"));
			robot3Row.setIcons(screen.robot3.getMessageBox().getImageDrawable(), profileBorder);
			robot3Row.setStatWithExtra(
					screen.robot3.getNote(),
					screen.robot3.score, 
					0);
			
		}
		
		rowsTable.add(humanRow).width(rowWidth).height(rowHeight);
		rowsTable.row();
		if(screen.game.isTournament()) {
			rowsTable.add(robot2Row).width(rowWidth).height(rowHeight);
			rowsTable.row();
		}
		
		rowsTable.add(robot1Row).width(rowWidth).height(rowHeight);
		if(screen.game.isTournament()) {
			rowsTable.row();
			rowsTable.add(robot3Row).width(rowWidth).height(rowHeight);
		}
		
	}
	
	/**
	 * Offline games may always close. A surrender is confirmed and still lets the board close.
	 * Otherwise closing needs the human to be current and the opponent ready, and each refusal
	 * shows a notice.
	 */
	private boolean canStartMatch() {
		if(!screen.game.isNetworkGame()) {
			return true;
		}
		
		if(screen.surrendered) {
			screen.confirmSurrender();
			return true;
		}
		if(!screen.isHumanCurrent()) {
			screen.showClientInfo();
			return false;
		}
		else if(!GameSession.getInstance()
				.isOpponentReady()) {
			screen.showOpponentNotReady();
			return false;
		}
		else
			return true;
	}

	private void resetDifficulty() {
		screen.settings.opponentLevel = screen.settings.gameLevel;
	}

	private void hideCurrentRow() {
		// updatePlayer must have set winnerId first, because a null winnerId throws. "Robot2"
		// and "Robot3" need a four-player game; other names are ignored.
		switch (winnerId) {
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
		// Runs only for offline games that are not tournaments. Case 1 follows a human win and
		// case 2 a robot1 win.
		if(!screen.game.isNetworkGame() && !screen.game.isTournament())
		switch(index) {
		case 1: 
				// Hard mode sets the opponent to "Advanced" at four human wins in custom mode, and
				// resets the level otherwise. Any other mode outside easy and normal leaves it
				// unchanged.
				if(!screen.isEasyMode()
				&& !screen.isNormalMode()) {
					
					if(screen.isHardMode()) {
						if(screen.isCustomMode()) {
							if(screen.human.getCounter() == 4) {
								screen.settings.opponentLevel = "Advanced";
							}
						}
						else
							resetDifficulty(); 
					}
				}
				else {
					// In easy or normal mode with oppHand set, a second human win turns the tour
					// off, and the same custom or reset rule as in hard mode then applies.
					if(screen.settings.oppHand) {
						if(screen.human.getCounter() == 2)
							screen.game.setTourEnabled(false);
					}
					if(screen.isCustomMode()) {
					
						if(screen.human.getCounter() == 4) {
							screen.settings.opponentLevel = "Advanced";
						}
					}
					else
						resetDifficulty();
				}

				break;
		       
		case 2: 
			    // After a robot win in normal, hard or advanced mode, custom mode drops the
			    // opponent to "Easy" at two robot wins; other modes reset the level. In easy mode,
			    // two robot wins turn the tour back on.
			    if(screen.isNormalMode() 
			    || screen.isHardMode()
			    || screen.isAdvancedMode()) {
			    	
			    	if(screen.isCustomMode()) {
			    		if(screen.robot1.getCounter() == 2) {
			    			screen.settings.opponentLevel = "Easy";
			    		}
			    	}
			    	else
			    		resetDifficulty();
			    }
				else  if(screen.isEasyMode()) {
					if(screen.robot1.getCounter() == 2) {
						screen.game.setTourEnabled(true);
					}
				}
			    
				break;
			   
		}
	}
	
	/**
	 * Clears the winner's highlight while winnerId is still set, closes the win dialog and marks
	 * the game ready before the tweens start. The timeline ends after the longer tween of 0.5
	 * seconds, which runs animationListener.
	 */
	public void hide() {
		if(shown) {
			hideCurrentRow();
			screen.winDialog.hide();
			screen.setGameOver(false);
			screen.game.setReady(true);
			shown = false;
			Timeline.createSequence().beginParallel().push(Tween.to(window, 
											3, 0.3f)
											.target(0, 1)
											.ease(Quad.IN))

			.push(Tween.to(window, 4, 0.5f)
				.target(0)
				.ease(Quad.IN))
			.end()
		.setCallbackTriggers(TweenCallback.END)
		.setCallback(animationListener).start(screen.tweenManager);
		}
	}
	
	/**
	 * Reveals the board without waiting for the win dialog; the network path of show() uses it.
	 */
	public void showWindow() {
		window.setVisible(true);
		window.toFront();
		Timeline.createSequence().beginParallel()
		.push(Tween.to(window, 3, .5f).target(1, 1)
					.ease(Quad.IN))
		.push(Tween.to(window, 4, .5f).target(1)
					.ease(Quad.IN))
		.end()
		.setCallback(animationListener)
		.start(screen.tweenManager);
	}
	
	public boolean isShowing() {
		return shown;
	}
	
	/**
	 * The early return makes repeat calls do nothing until hide() runs. With endAnim on, a network
	 * game shows the board and the win dialog together; offline, the board appears only when the
	 * win dialog runs its action.
	 */
	public void show() {
		if(shown) return;
		// A result shown in an online game is one finished online game, for the rate prompt.
		if(screen.game.isOnlineGame()) screen.game.recordSuccessfulOnlineGame();
		screen.settings.setActiveGame(false);
		if(screen.game.isTournament())  
			 screen.tournamentController.setActive(true); 
 		shown = true;
 		screen.refreshPlayerViews();
		screen.requestLeaderboard();
		if(screen.settings.endAnim) { 
			if(screen.game.isNetworkGame()) {
				showWindow();
				screen.winDialog.show(null);
			}
			else
			screen.winDialog.show(new RunnableAction() {

				@Override
				public void run() {
					screen.winDialog.hide(); 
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
					.start(screen.tweenManager);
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
			.start(screen.tweenManager);
 		}
		// The next round was started before this board showed the result: it closes as it shows.
		if(continued) {
			continued = false;
			hide();
		}
	}
	
	/**
	 * Must run before hide(), which needs winnerId. For a name outside the four cases, no row
	 * changes, but the winner text is still set.
	 */
	public void updatePlayer(TourPlayer player) {
		 
		screen.setWinnerName(player.name);
		winnerId = player.name;
		String note = player.getNote();
		switch(winnerId) {
		case "Human": humanRow.setStat(note, player.score);
				humanRow.setHighlighted(true);
		
				break;
		case "Robot1": robot1Row.setStat(note, player.score);
				   robot1Row.setHighlighted(true);
				  
				   break;
		case "Robot2": robot2Row.setStat(note, player.score);
				   robot2Row.setHighlighted(true);
				  
				   break;
		case "Robot3": robot3Row.setStat(note, player.score);
				   robot3Row.setHighlighted(true);
				   
				   break;
		}
		
		// Only state 33, the tournament, switches to the tour text. When the human is current it gets
		// addressed with the capitalized "you" string.
		if(screen.game.getState() != 33)
		 winnerLabel.setText(note + " " + screen.game.formatText("theWinner"));
		else { 
			winnerLabel.setText(note + " " + screen.game.formatText("theChampion"));
			if(screen.isHumanCurrent()) {
				winnerLabel.setText(capitalize(screen.game.formatText("you")) + " " + screen.game.formatText("tourEncourage"));
			}
			else
				winnerLabel.setText(note + " " + screen.game.formatText("tourEncourage"));
		}
		
	}
}
