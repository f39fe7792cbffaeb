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

/**
 * Panel of the public match: shows the search state and the opponent once connected. Built like
 * ChallengeFriendDialog, without a code or countdown.
 */
public class LocalPanel {
	private MainMenuScreen stage;
	private float screenHeight, screenWidth;
	private Window window;
	private Table rootTable;
	private Label statusLabel, infoLabel;
	private boolean active;

	public LocalPanel(MainMenuScreen stage) {
		this.stage = stage;
		this.screenHeight = stage.game.getScaledHeight();
		this.screenWidth = stage.game.getScaledWidth();
		window = new Window("", stage.skin, "transparent");
		window.setSize(stage.width, stage.height);
		stage.stage.addActor(window);

		float size = ActorSizes.toUnits(screenHeight);
		Label titleLabel = new Label(stage.game.formatText("onlinePub"), stage.primaryLabelStyle);
		titleLabel.setColor(Color.CYAN);
		statusLabel = new Label("", stage.primaryLabelStyle);
		statusLabel.setColor(Color.RED);
		statusLabel.setAlignment(Align.center);
		infoLabel = new Label("", stage.secondaryLabelStyle);
		infoLabel.setColor(Color.CYAN);
		infoLabel.setAlignment(Align.center);
		infoLabel.setWrap(true);
		Actor exitButton = new Button(stage.skin, "exit");
		exitButton.setSize(size, size);

		rootTable = new Table();
		rootTable.defaults().width(screenWidth * 0.7f).pad(screenHeight * 0.01f);
		rootTable.setBackground(new NinePatchDrawable(stage.patchDrawables.getDialogMain()));
		rootTable.add(titleLabel).align(Align.center).width(titleLabel.getPrefWidth());
		rootTable.row();
		rootTable.add(statusLabel);
		rootTable.row();
		rootTable.add(infoLabel).width(screenWidth * 0.55f);
		rootTable.pack();
		rootTable.setSize(rootTable.getWidth(), screenHeight * 0.4f);
		rootTable.setPosition(stage.width / 2f - rootTable.getWidth() / 2, stage.height / 2f - rootTable.getHeight() / 2);
		exitButton.setPosition(rootTable.getWidth() - ActorSizes.scaledWidth(exitButton), rootTable.getHeight() - ActorSizes.extendedHeight(exitButton));
		rootTable.addActor(exitButton);
		window.addActor(rootTable);
		rootTable.setTransform(true);
		rootTable.setOrigin(rootTable.getWidth() / 2, rootTable.getHeight() / 2);
		rootTable.setScale(0, 0);
		rootTable.setVisible(false);
		window.setVisible(false);

		exitButton.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// The room is left before the hide animation starts.
				stage.game.finishGame();
				hide();
				return super.touchDown(event, x, y, pointer, button);
			}
		});
	}

	public void show() {
		if (!active) {
			active = true;
			statusLabel.setText(stage.game.formatText("waitingForOpp"));
			infoLabel.setText("");
			rootTable.setVisible(true);
			window.setVisible(true);
			window.toFront();
			Tween.to(rootTable, 3, 0.5f).target(1, 1).start(stage.tweenManager);
		}
	}

	public void hide() {
		if (active) {
			active = false;
			Tween.to(rootTable, 3, 0.5f).target(0, 0).setCallbackTriggers(4).setCallback((what, event) -> {
				window.toBack();
				rootTable.setVisible(false);
				window.setVisible(false);
			}).start(stage.tweenManager);
		}
	}

	public void showConnected(String name) {
		infoLabel.setText(stage.game.formatText("connectedWith") + " " + name);
	}

	/**
	 * The search state and what happened to the room, e.g. "waitingForOpp" and "roomCreated".
	 */
	public void setConnection(String status, String info) {
		statusLabel.setText(status);
		infoLabel.setText(info);
	}
}
