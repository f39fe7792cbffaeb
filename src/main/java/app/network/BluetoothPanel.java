/*
 * Builds a full-screen Bluetooth window on the menu stage that lets the player host or join a
 * match and shows the connection status. The window starts hidden at scale zero, and
 * setOptionsVisible scales it in or out with a half-second tween on the menu's tween manager.
 * Hiding also closes Bluetooth through the game service and stops the waiting dots. Host and join
 * each start a timer that grows a row of dots under the status text and hide both buttons, so only
 * cancel is left until the window is shown again.
 */
package app.network;

import app.game.MainGame;
import app.game.MainMenuScreen;
import app.ludo.AppPrefs;
import app.profile.ActorSizes;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.Timer;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Cubic;

public class BluetoothPanel {
	private MainMenuScreen menuScreen;
	private MainGame game;
	
	private float screenWidth;
	private float screenHeight;
	/**
	 * True from setOptionsVisible(true) until the next setOptionsVisible(false); read through
	 * isOptionsShown.
	 */
	private boolean optionsShown;
	
	/**
	 * Each startDots call replaces this with a new Timer, and stopDots acts on whichever one is
	 * stored here.
	 */
	private Timer dotTimer;
	private int dotCount;
	private Label dotsLabel;
	private Label statusLabel;
	private Window window;
	private Table menuTable;

	public BluetoothPanel(MainMenuScreen menuScreen) {
		this.menuScreen = menuScreen;
		this.game = menuScreen.game;
		this.screenWidth = game.getScaledWidth();
		this.screenHeight = game.getScaledHeight();
		
		buildUi();
	}

	private void buildUi() {
		// The saved auto-connect flag is copied into the menu settings every time the panel is
		// built.
		menuScreen.settings.autoConnect = AppPrefs.gamePrefs.getBoolean("btAutoConnect");
		window = new Window("", menuScreen.skin, "windowDark");
		window.setSize(menuScreen.width, menuScreen.height);
		
		Label captionLabel = new Label(game.formatText("btCaution2"), menuScreen.primaryLabelStyle);
		Button cancelBtn = new Button(menuScreen.skin, "exit");
		float btnSize = screenWidth / 10f;
		cancelBtn.setSize(btnSize, btnSize);
		captionLabel.setWrap(true);
		captionLabel.setColor(Color.CYAN);
		
		Table imageTable = new Table();
		imageTable.pack();
		
		Table infoTable = new Table();
		statusLabel = new Label(game.formatText("btNotConnected"), menuScreen.primaryLabelStyle);
		statusLabel.setWrap(true);
		statusLabel.setAlignment(Align.center);
		statusLabel.setColor(Color.YELLOW);
		statusLabel.setWidth(screenWidth / 1.5f);
		// The placeholder dots give the label a size before infoTable is packed; the text is
		// cleared at the end of buildUi.
		dotsLabel = new Label("...............", menuScreen.primaryLabelStyle);
		dotsLabel.setAlignment(Align.left);
		
		Actor hostBtn = menuScreen.createTextButton(game.formatText("hostMatch"));
		Actor joinBtn = menuScreen.createTextButton(game.formatText("joinMatch"));
		
		infoTable.add(statusLabel).width(screenWidth / 1.5f);
		infoTable.row();
		infoTable.add(dotsLabel).align(Align.center);
		infoTable.pack();

		menuTable = new Table();
		menuTable.defaults().width(screenWidth / 2.8f).height(screenWidth / 7f);
		// These per-cell sizes override the table defaults, so both buttons take their size from
		// the screen height rather than the width.
		menuTable.add(hostBtn).width(screenHeight / 3.5f).height(screenHeight * 0.08f).padBottom(screenWidth / 30f);
		menuTable.row();
		menuTable.add(joinBtn).width(screenHeight / 3.5f).height(screenHeight * 0.08f);
		menuTable.pack();

		float halfInfoHeight = infoTable.getHeight() / 2f;
		imageTable.setPosition(screenWidth * 0.5f - imageTable.getWidth() * 0.5f, screenHeight - screenHeight / 5f);
		infoTable.setPosition(screenWidth * 0.5f - infoTable.getWidth() * 0.5f, screenHeight * 0.7f - (infoTable.getHeight() + halfInfoHeight));
		menuTable.setPosition(screenWidth * 0.5f - menuTable.getWidth() * 0.5f, screenHeight / 5f);

		Table boardColumn = new Table();
		boardColumn.add(captionLabel).width(screenWidth / 1.5f).expandY().fillY();
		boardColumn.row();
		boardColumn.add(infoTable).expandY().fillY();
		boardColumn.row();
		boardColumn.add(menuTable).expandY().fillY();
		
		window.add(boardColumn).height(game.getBoardHeight()).width(screenWidth);
		window.pack();
		// Cancel sits outside the table layout and is pinned to the top-right corner only after
		// pack, once the window's final size is known.
		cancelBtn.setPosition(window.getWidth() - ActorSizes.scaledWidth(cancelBtn), window.getHeight() - ActorSizes.extendedHeight(cancelBtn));
		window.addActor(cancelBtn);
		menuScreen.stage.addActor(window);
		// Transform must be on for the scale tweens to take effect, and the centred origin makes
		// the window grow and shrink from its middle.
		window.setTransform(true);
		window.setOrigin(window.getWidth() / 2f, window.getHeight() / 2f);
		window.setScale(0f, 0f);
		window.setVisible(false);
		
		hostBtn.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// The static hosting flag is set before the game service call, so it is already in
				// place when the host request starts.
				AppPrefs.hosting = true;
				game.gameService.hostBluetoothGame();
				startDots();
				// Hiding the buttons stops a second host or join until setOptionsVisible(true)
				// shows them again.
				menuTable.setVisible(false);
			}
		});
		joinBtn.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				AppPrefs.hosting = false;
				game.gameService.joinBluetoothGame();
				statusLabel.setText(game.formatText("btSearchInfo"));
				startDots();
				menuTable.setVisible(false);
			}
		});
		cancelBtn.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				game.gameService.cancelBluetoothGame();
				setOptionsVisible(false);
			}
		});
		dotsLabel.setText("");
	}
	
	/**
	 * Ticks every two seconds, starting after two: ticks one to ten each add a dot, and the
	 * eleventh clears the row, so one cycle lasts 22 seconds. Both the builder and the count are
	 * shared by every tick.
	 */
	private void startDots() {
		final StringBuilder dots = new StringBuilder();
		dots.length = 0;
		dotCount = 0;
		dotTimer = new Timer();
		dotTimer.scheduleTask(new Timer.Task() {
			@Override
			public void run () {
				if (dotCount < 10) {
					dots.append(".");
					dotsLabel.setText(dots);
					dotCount += 1;
				} else {
					dotCount = 0;
					dots.length = 0;
					dotsLabel.setText("");
				}
			}
		}, 2f, 2f);
	}
	
	/**
	 * Does nothing before the first startDots; otherwise it stops the timer, drops its tasks and
	 * blanks the dots.
	 */
	public void stopDots() {
		if (dotTimer != null) {
			dotTimer.stop();
			dotTimer.clear();
			dotsLabel.setText("");
		}
	}
	
	public boolean isOptionsShown() {
		return optionsShown;
	}
	
	public void showFailed() {
		statusLabel.setText(game.formatText("btFailed"));
		// The dialog is shown with no action listener, so its buttons have no extra effect.
		menuScreen.showDialog(game.formatText("notPaired"), true, false, null);
	}
	
	public void setStatus(String text) {
		statusLabel.setText(text);
	}
	
	/**
	 * Showing resets the status text and brings the host and join buttons back before the tween
	 * starts. Hiding shrinks the window to scale zero but does not clear its visible flag.
	 */
	public void setOptionsVisible(boolean visible) {
		if (visible) {
			optionsShown = true;
			statusLabel.setText(game.formatText("btOptions"));
			menuTable.setVisible(true);
			window.toFront();
			window.setVisible(true);
			
			Tween.to(window, 3, 0.5f).target(1f, 1f).ease(Cubic.INOUT).start(menuScreen.tweenManager);
		} else {
			optionsShown = false;
			// Every hide calls closeBluetooth, so the cancel button ends up calling both
			// cancelBluetoothGame and closeBluetooth.
			game.gameService.closeBluetooth();
			stopDots();
			
			Tween.to(window, 3, 0.5f).target(0f, 0f).ease(Cubic.INOUT).start(menuScreen.tweenManager);
		}
	}
	
	public void showOptions() {
		setOptionsVisible(true);
	}
}
