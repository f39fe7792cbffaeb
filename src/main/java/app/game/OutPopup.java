/*
 * Shows a full-screen popup saying that a player is out, then hands control back to the tournament
 * once the popup is dismissed. The constructor builds the window once and adds it to the screen's
 * stage hidden, collapsed and transparent. show() freezes the dice, hides the board, sets the
 * status text and tweens the window in. The OK button calls hide(), which tweens it out, and only
 * when that timeline ends does animationListener unfreeze the dice and either open the tour
 * reminder or continue the tournament. The shown flag turns repeated show() or hide() calls into
 * no-ops.
 */
package app.game;

import app.ludo.ActionListener;
import app.ludo.Ticker;
import app.profile.GameAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Quad;

public class OutPopup {

	private GameScreen screen;
	/**
	 * Scaled game size, used to size the widgets; the window itself is sized from
	 * screen.screenWidth and screen.screenHeight.
	 */
	private float width, height; 
	private Window window;
	private TweenManager tweenManager;
	private GameAssets assets;
	private Label.LabelStyle labelStyle;
	private Label statusLabel;
	/**
	 * True from show() until hide() starts; both methods check it so neither runs twice in a row.
	 */
	boolean shown;
	
	/**
	 * Takes the assets, tween manager, label style and sizes from the screen, so the screen must
	 * have them set before this is built; buildUi puts the window on screen.stage at once.
	 */
	OutPopup(GameScreen screen) {
		this.screen = screen;
		assets = screen.assets;
		tweenManager = screen.tweenManager;
		width = screen.game.getScaledWidth();
		height = screen.game.getScaledHeight();
		labelStyle = screen.mediumLabelStyle;
		window = new Window("", assets.skin, "windowDark");
		window.setSize(screen.screenWidth, screen.screenHeight);
		buildUi(screen.stage);
	}

	/**
	 * Lays out a status box above a square OK button on a cyan nine-patch panel. The header label
	 * is added afterwards by absolute position, so table layout does not move it.
	 */
	private void buildUi(Stage stage) {
		Table popup =  new Table();
		
		Actor okButton = screen.buildOkButton();
 
		// The OK button is 16% of the scaled width, e.g. 480 gives 76.8 on each side.
		float okButtonSize = width * 0.16F;
		
		NinePatch panelPatch = screen.assets.getPatch("dialog_mini");
		// The patch scale grows with the screen: a scaled width of 400 gives 400 * 0.0025 = 1.0.
		float patchScale = screen.game.getScaledWidth() * .0025f;
		panelPatch.scale(patchScale, patchScale);
		Color patchColor = Color.CYAN;
		panelPatch.setColor(patchColor);
		
		popup.setTouchable(Touchable.enabled);
		popup.setBackground(new NinePatchDrawable(panelPatch));
		
		Label wonderLabel = new Label("performWonder", labelStyle);
		
		Table statusTable = new Table();
		NinePatch padPatch = assets.getPatch("pad");
		padPatch.setColor(patchColor);
		statusTable.setBackground(new NinePatchDrawable(padPatch));
		
		statusLabel = new Label("Jorin is out", labelStyle);
		statusLabel.setAlignment(Align.center);
		statusLabel.setWrap(true);

		// The label wraps within 60% of the width while its table's cell is 65%, which leaves a
		// margin inside the pad.
		statusTable.add(statusLabel).width(width * .6f);
		wonderLabel.setColor(Color.RED);

		Label headLabel = new Label("Summary", labelStyle);
		headLabel.setAlignment(Align.center);
		headLabel.setColor(Color.YELLOW);
		
		popup.row();
		
		popup.add(statusTable).width(width * 0.65f).fillY().expandY();
		popup.row();
		// The padding is a fiftieth of the width on every side, e.g. 480 gives 9.6.
		popup.add(okButton).width(okButtonSize).height(okButtonSize).pad(width / 50f);

		popup.pack();
		 
		// The height is forced to 55% of the screen after pack(). statusTable has expandY, so it takes
		// up the extra space.
		popup.setSize(popup.getWidth(), height * .55f );
		popup.setPosition(
				screen.screenWidth / 2f - popup.getWidth() / 2f,
				screen.screenHeight / 2f - popup.getHeight() / 2f);

	    
	    window.addActor(popup);
		// The header is centred on the popup and sits 4 units below its top edge; this uses the
		// final size set above, so it must come after setSize.
		headLabel.setSize(width * .6f, headLabel.getHeight()); 
		headLabel.setPosition(
				popup.getWidth() / 2f - headLabel.getWidth() / 2f, 
				popup.getHeight() - (headLabel.getHeight() + 4f)); 
		popup.addActor(headLabel);
		window.setPosition(0, 0);
		window.setTransform(true);
		// The origin is the window's centre, so the scale tweens grow and shrink it from the
		// middle.
		window.setOrigin(window.getWidth() / 2, window.getHeight() / 2);
		// starts collapsed horizontally and fully transparent
		window.setScale(0, 1);
		Color color = window.getColor();
		window.setColor(color.r, color.g, color.b, 0);
		window.setVisible(false);
		stage.addActor(window);	
		 
		
		// Returning true claims the touch; a second tap during the hide animation does nothing
		// because shown is already false.
		okButton.addListener(new InputListener(){
			public boolean touchDown(InputEvent event, 
					float x, 
					float y,
					int pointer, 
					int button) 
			{ 
				hide(); 
				return true; 
			}
		
		});
		
	}
	
	/**
	 * Acts only on the END event, and only the hide timeline registers it with that trigger, so
	 * the show animation never runs this cleanup.
	 */
	private TweenCallback animationListener  = new TweenCallback() {
		
		@Override
		public void onEvent(int id, BaseTween<?> event) {
			
			// END: the hide animation has ended
			if(id == TweenCallback.END) {
				window.setVisible(false);
				// The invisible window goes behind the other actors so it does not cover the
				// board.
				window.toBack();
				screen.diceDisplay.unfreeze();
				// If the tour reminder opens, the dialog decides. Decline goes on with the next round,
				// while accept ends the game and resets turn state instead.
				if(!showTourReminder()) screen.tournamentController.continueTournament();
			}
			
		}
	};
	
	/**
	 * Returns true only when the selected player is named "Human", after opening the dialog. When
	 * it returns false, the caller continues the tournament itself, so each path continues at most
	 * once.
	 */
	private boolean showTourReminder() {
		if((screen.getSelectedPlayer() != null)
				&& screen.getSelectedPlayer().name.equals("Human")) {
			screen.showDialog(screen.game.formatText("tourReminder"), true, true, new ActionListener(){

				@Override
				public void onAccept() {
					screen.setGameOver(true);
					screen.resetTurnState();
				}

				@Override
				public void onDecline() {
					screen.tournamentController.continueTournament(); 
				}});
			return true;
		}
		return false;
	}
	
	public void hide() {
		if(shown) {
			// shown is cleared before the tween starts, so a show() called during the animation is
			// not blocked. Both tweens run in parallel, and END fires after the longer one of 0.5
			// seconds.
			shown = false; 
			// shrink, then fade out
			Timeline.createSequence().beginParallel()
			.push(Tween.to(window, 3, 0.3f)
					.target(0, 1)
					.ease(Quad.IN))
			.push(Tween.to(window, 4, 0.5f)
					.target(0)
					.ease(Quad.IN))
			.end()
			.setCallbackTriggers(TweenCallback.END)
			.setCallback(animationListener).start(tweenManager);
		}
	}
	
	/**
	 * The early return keeps a second call from resetting the ticker or restarting the animation
	 * while the popup is already up.
	 */
	public void show() {
		 
		if(shown) return;
		screen.refreshOutcomeButtons();
		// Turns stay locked from the round end, and the dice and ticker stop while the popup covers the board.
		screen.tournamentController.onShow();
		shown = true;
		screen.diceDisplay.freeze();
		screen.setBoardVisible(false);
		// Ticker.reset() runs each time the popup opens.
		Ticker.reset();
		window.setVisible(true);
		window.toFront();
		// Without a selected player, the label keeps its previous text, or the initial text on the
		// first show.
		if(screen.getSelectedPlayer() != null)
			statusLabel.setText(screen.getSelectedPlayer().getNote() + " " + screen.game.formatText("isOut"));
		// This timeline has no callback, so nothing happens when the show animation ends.
		Timeline.createSequence().beginParallel().push(Tween.to(window, 3, 0.5f).target(1, 1).ease(Quad.IN))
		.push(Tween.to(window, 4, 0.5f).target(1).ease(Quad.IN))
		.end()
		.start(tweenManager); 
	}
	
	
}
