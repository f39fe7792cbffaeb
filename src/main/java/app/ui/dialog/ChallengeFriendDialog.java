/*
 * Hosts a friend-challenge dialog on the main menu. A hidden full-screen window holds a table with
 * the room code, an invite button that shares the code, and a 600-second countdown. show() resets
 * the labels and animates the table in, and when that tween ends startCountdown schedules
 * tickCountdown once a second until the count is exhausted. showInviteCode fills in the room code
 * from RoomIdStore, and showConnected replaces the info text. hide() stops the timer, resets the
 * count and animates the table out, and the active flag keeps show and hide from repeating.
 */
package app.ui.dialog;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

import app.ludo.ActionListener;

import app.profile.ActorSizes;

import app.network.RoomIdStore;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import app.game.MainMenuScreen;

/**
 * Dialog for hosting a game. It shows the room code and can share it. The countdown starts only
 * after the opening tween signals END.
 */
public class ChallengeFriendDialog {

    private Label nameLabel, infoLabel, waitLabel;
    private TextButton inviteButton;
	private Table rootTable;
	private MainMenuScreen screen;
	private float screenHeight, screenWidth;
	private Label  countdownLabel;
	private Label codeLabel;
	private NinePatchDrawable background;
	private Window window;
	private boolean active;
	private Timer countdownTimer;
	/**
	 * Remaining seconds. tickCountdown lowers it, and only stopCountdown restores it to 600,
	 * because show() does not reset it.
	 */
	private int countdown=600; //seconds


	/**
	 * The window is added to the stage here, but buildLayout hides both window and table, so
	 * nothing appears until show().
	 */
	public ChallengeFriendDialog(MainMenuScreen screen) {
		this.screen = screen;
		this.screenHeight = screen.game.getScaledHeight();
        this.screenWidth = screen.game.getScaledWidth();
        window = new Window("", screen.skin, "transparent");

        window.setSize(screen.width, screen.height);
        screen.stage.addActor(window);

        background = new NinePatchDrawable(screen.patchDrawables.getDialogMain());

		buildLayout();
	}

    private void buildLayout() {
	    float size = ActorSizes.toUnits(screenHeight);

		Table contentTable = new Table();
		contentTable.defaults().pad(screenHeight * 0.01f);    
		Label countdownTitleLabel = new Label(screen.game.formatText("timeLeft") + ": ", screen.secondaryLabelStyle);
		Label enterGameLabel = new Label(screen.game.formatText("chge"), screen.primaryLabelStyle);
        enterGameLabel.setAlignment(Align.center);
        enterGameLabel.setColor(Color.CYAN);

        nameLabel = new Label(screen.game.formatText("name") + "...", screen.primaryLabelStyle);
	    nameLabel.setColor(Color.GREEN);

		waitLabel = new Label(screen.game.formatText("friendWait"), screen.primaryLabelStyle);
        waitLabel.setAlignment(Align.center);
        waitLabel.setColor(Color.RED);

		rootTable = new Table();
        rootTable.defaults().width(screenWidth * 0.7f);
	
		Actor exitButton = new Button(screen.skin, "exit");
		exitButton.setSize(size, size);

        Button top = new Button(screen.skin, "line");
        Button bottom = new Button(screen.skin, "line");

		codeLabel = new Label("", screen.primaryLabelStyle);

        infoLabel = new Label(screen.game.formatText("challengeNumberInfo"), screen.secondaryLabelStyle);
        infoLabel.setAlignment(Align.center);
        infoLabel.setColor(Color.CYAN);
        infoLabel.setWrap(true);

        inviteButton = screen.createTextButton(screen.game.formatText("inviteTitle"));
		rootTable.setBackground(background);

		countdownLabel = new Label("240", screen.secondaryLabelStyle);
		countdownLabel.setColor(Color.RED);
		countdownLabel.setAlignment(Align.center);

		Table countdownTable = new Table();
        countdownTable.add(countdownTitleLabel);
        countdownTable.add(countdownLabel);
        contentTable.top().add(codeLabel);
        contentTable.row();
		contentTable.add(infoLabel).width(screenWidth * 0.55f);
		contentTable.row();
        contentTable.add(inviteButton).width(screenWidth * 0.3f).height(screenHeight * 0.07f);

		Table codeTable = new Table();
		codeTable.add(nameLabel).align(Align.bottomRight);

		rootTable.top().add(waitLabel).align(Align.center);
		rootTable.row();
		rootTable.add(top).height(screenHeight * 0.03333f).fillX().padTop(screenHeight/50);
		rootTable.row();

		rootTable.top().add(contentTable);
		rootTable.row();

		rootTable.add(bottom).height(screenHeight * 0.03333f).fillX().padTop(screenHeight/50);
        rootTable.row();
		rootTable.add(countdownTable).width(screenWidth*0.35f).height(size).expandX();

		// pack() sets the preferred width from the cells. The height is then forced to 65% of
		// screen height and the table is centred, so the exit button and title, placed below from
		// getWidth and getHeight, use the final size and not the packed one.
		rootTable.pack();
		rootTable.setSize(rootTable.getWidth(), screenHeight * 0.65f);
        rootTable.setPosition(screen.width / 2f - rootTable.getWidth() / 2, screen.height / 2f - rootTable.getHeight() / 2);
        exitButton.setPosition(rootTable.getWidth() - ActorSizes.scaledWidth(exitButton), rootTable.getHeight() - ActorSizes.extendedHeight(exitButton));
        enterGameLabel.setPosition(rootTable.getWidth() / 2f - enterGameLabel.getWidth() / 2, rootTable.getHeight() - ActorSizes.paddedHeight(enterGameLabel));

		// These two are added as plain children, not cells, so the table's layout does not move
		// them from their explicit positions.
		rootTable.addActor(enterGameLabel);
        rootTable.addActor(exitButton);
		window.addActor(rootTable);
		// setTransform(true) makes scale apply when the table and its children are drawn, and the
		// centred origin makes scaling work around the middle. The table starts at scale 0,0.
		rootTable.setTransform(true);
		rootTable.setOrigin(rootTable.getWidth()/2, rootTable.getHeight()/2);

		rootTable.setScale(0,0);
		rootTable.setVisible(false);
		window.setVisible(false);
		inviteButton.setVisible(false);

		inviteButton.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// The room id is read at tap time, so the shared message carries whatever
				// RoomIdStore holds at that moment, placed after the localized challengeInfo text.
				String code = RoomIdStore.getInstance().getRoomId();
				String message = screen.game.formatText("challengeInfo") + " " + code;
				screen.game.gameService.shareText(message);
				return super.touchDown(event, x, y, pointer, button);
			}
		});

        exitButton.addListener(new ClickListener() {
            @Override
			public boolean touchDown(InputEvent event, float x,
									 float y, int pointer, int button) {
                // finishGame runs before hide and without any condition, so it still runs when the
                // dialog is inactive and hide does nothing.
                screen.game.finishGame();
				hide();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

	} 

	/**
	 * Tween callback from hide(). The actors are hidden only when `type` equals the END passed to
	 * setCallbackTriggers.
	 */
	private void onHideFinished(int type, BaseTween<?> source) {
		if (type == TweenCallback.END){
			window.toBack();
			rootTable.setVisible(false);
			window.setVisible(false);
		}
	}
	/**
	 * Each call creates a new Timer. With delay 1, interval 1 and repeat count 600, the task runs
	 * after one second and then 600 more times, 601 runs in all: 600 decrements from 600 down to
	 * 0, plus one run that reaches the expiry branch.
	 */
	private void startCountdown(){
		countdownTimer = new Timer();
		countdownTimer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				tickCountdown();
			}
		}, 1, 1, 600);
	}
	private void tickCountdown(){
		// Traced from 600: runs 1 to 600 lower the count to 0 and update the label. A run while
		// the count is 0 finishes the game and opens the connectionFailInfo dialog, and declining
		// that dialog hides this one.
		if(countdown > 0){
			countdown -= 1;
			countdownLabel.setText("");
			countdownLabel.setText(countdown);
		}else{
			screen.game.finishGame();
			screen.showDialog(screen.game.formatText("connectionFailInfo"), true, false, new ActionListener() {
				@Override
				public void onDecline() {
					hide();
				}
				@Override
				public void onAccept() {
				}
			});
		}
	}

	public void hide() {
		// stopCountdown sets active to true, so active has to be cleared after it. In the reverse
		// order the dialog would stay marked active and show() would be ignored.
		if (active) {
			stopCountdown();
			active = false;

			// Tweens to targets (0, 0) over 0.5 seconds on the screen's tween manager. The actors
			// stay visible until onHideFinished receives END.
			Tween.to(rootTable, 3, 0.5f).target(0, 0).setCallbackTriggers(TweenCallback.END).setCallback((type, source) -> onHideFinished(type, source)).start(screen.tweenManager);
		}
	}

    public void showWaiting(){
		waitLabel.setText(screen.game.formatText("friendWait"));
    }

	public void showConnected(String name) {
		String info =  screen.game.formatText("connectedWith");
		infoLabel.setText(info +" "+ name);
		inviteButton.setVisible(false);
	}

	public void show() {
		if (!active) {
			active = true;

			nameLabel.setText("Name:....");
			infoLabel.setText(screen.game.formatText("challengeNumberInfo"));
			codeLabel.setText("");
			waitLabel.setText("");
			inviteButton.setVisible(false);
			rootTable.setVisible(true);
			window.setVisible(true);
			window.toFront();

			// starts the countdown once the opening animation has finished
			TweenCallback callback = new TweenCallback() {
				@Override
				public void onEvent(int type, BaseTween<?> source) {
					if (type == TweenCallback.END) {
						startCountdown();
					}
				}
			};

			// The callback is attached to the sequence, and setCallbackTriggers(END) limits which
			// events reach it.
			Timeline.createSequence()
					.push(Tween.to(rootTable, 3, 0.5f).target(1, 1))
					.setCallbackTriggers(TweenCallback.END)
					.setCallback(callback)
					.start(screen.tweenManager);
		}
	}
	/**
	 * A null timer, meaning no countdown has started, is skipped. Otherwise the scheduled ticks
	 * are stopped and cleared. The count returns to 600 in both cases.
	 */
	public void stopCountdown() {
		active = true;
		if(countdownTimer != null){
			countdownTimer.stop();
			countdownTimer.clear();}
		countdown=600;
	}

	/**
	 * Requires RoomIdStore to hold a non-null room id, since replaceAll is called on it. The
	 * invite button revealed here shares that same id.
	 */
	public void showInviteCode(){
		String code = RoomIdStore.getInstance().getRoomId();
		codeLabel.setText(code.replaceAll(".(?=.)", "$0"));
		infoLabel.setText(screen.game.formatText("shareWithFriend"));
		inviteButton.setVisible(true);
	}
}
