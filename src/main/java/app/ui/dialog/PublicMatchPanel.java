/*
 * Full-screen panel shown while a public match is being found: a transparent window holding a
 * centred table with a title, a status line and a wrapped info line. show() resets both texts and
 * grows the table from scale 0; hide() shrinks it and, once that tween ends, sends the window back
 * and hides it. The active flag makes a repeated show or hide do nothing. setConnection and
 * showConnected only change the labels.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import app.game.MainMenuScreen;
import app.profile.ActorSizes;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

/**
 * Panel of the public match: shows the search state and the opponent once connected. Built like
 * ChallengeFriendDialog, without a code or countdown.
 */
public class PublicMatchPanel {
	private MainMenuScreen screen;
	private float screenHeight, screenWidth;
	private Window window;
	private Table rootTable;
	private Label statusLabel, infoLabel;
	private boolean active;

	public PublicMatchPanel(MainMenuScreen screen) {
		this.screen = screen;
		this.screenHeight = screen.game.getScaledHeight();
		this.screenWidth = screen.game.getScaledWidth();
		window = new Window("", screen.skin, "transparent");
		window.setSize(screen.width, screen.height);
		screen.stage.addActor(window);

		// Side of the square exit button, taken from the scaled screen height.
		float size = ActorSizes.toUnits(screenHeight);
		Label titleLabel = new Label(screen.game.formatText("onlinePub"), screen.primaryLabelStyle);
		titleLabel.setColor(Color.CYAN);
		statusLabel = new Label("", screen.primaryLabelStyle);
		statusLabel.setColor(Color.RED);
		statusLabel.setAlignment(Align.center);
		infoLabel = new Label("", screen.secondaryLabelStyle);
		infoLabel.setColor(Color.CYAN);
		infoLabel.setAlignment(Align.center);
		infoLabel.setWrap(true);
		Actor exitButton = new Button(screen.skin, "exit");
		exitButton.setSize(size, size);

		rootTable = new Table();
		// Every cell defaults to 70% of the scaled width; the title and info cells override it.
		rootTable.defaults().width(screenWidth * 0.7f).pad(screenHeight * 0.01f);
		rootTable.setBackground(new NinePatchDrawable(screen.patchDrawables.getDialogMain()));
		rootTable.add(titleLabel).align(Align.center).width(titleLabel.getPrefWidth());
		rootTable.row();
		rootTable.add(statusLabel);
		rootTable.row();
		rootTable.add(infoLabel).width(screenWidth * 0.55f);
		rootTable.pack();
		// The height is fixed at 40% of the screen height only after pack, and before centring,
		// which reads getHeight.
		rootTable.setSize(rootTable.getWidth(), screenHeight * 0.4f);
		rootTable.setPosition(screen.width / 2f - rootTable.getWidth() / 2, screen.height / 2f - rootTable.getHeight() / 2);
		// The button is a child of the table, so these are table-local coordinates placing it at
		// the top-right corner.
		exitButton.setPosition(rootTable.getWidth() - ActorSizes.scaledWidth(exitButton), rootTable.getHeight() - ActorSizes.extendedHeight(exitButton));
		rootTable.addActor(exitButton);
		window.addActor(rootTable);
		// Transform plus a centred origin make the scale tween grow the table from its middle; it
		// starts at scale 0 and hidden.
		rootTable.setTransform(true);
		rootTable.setOrigin(rootTable.getWidth() / 2, rootTable.getHeight() / 2);
		rootTable.setScale(0, 0);
		rootTable.setVisible(false);
		window.setVisible(false);

		exitButton.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// The room is left before the hide animation starts.
				screen.game.finishGame();
				hide();
				return super.touchDown(event, x, y, pointer, button);
			}
		});
	}

	public void show() {
		if (!active) {
			active = true;
			// Each opening starts from the waiting text and an empty info line.
			statusLabel.setText(screen.game.formatText("waitingForOpp"));
			infoLabel.setText("");
			rootTable.setVisible(true);
			window.setVisible(true);
			window.toFront();
			Tween.to(rootTable, 3, 0.5f).target(1, 1).start(screen.tweenManager);
		}
	}

	public void hide() {
		if (active) {
			active = false;
			// Visibility is only cleared when the tween ends, so the shrinking stays on screen.
			Tween.to(rootTable, 3, 0.5f).target(0, 0).setCallbackTriggers(TweenCallback.END).setCallback((type, source) -> {
				window.toBack();
				rootTable.setVisible(false);
				window.setVisible(false);
			}).start(screen.tweenManager);
		}
	}

	public void showConnected(String name) {
		// Replaces whatever info text setConnection left.
		infoLabel.setText(screen.game.formatText("connectedWith") + " " + name);
	}

	/**
	 * The search state and what happened to the room, e.g. "waitingForOpp" and "roomCreated".
	 */
	public void setConnection(String status, String info) {
		statusLabel.setText(status);
		infoLabel.setText(info);
	}
}
