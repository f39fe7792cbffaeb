/*
 * Lets the player type a room code of up to eight characters and tap join. Joining sends the code
 * with whitespace stripped and in upper case, resets the remote session, locks the field and
 * starts a 240-second countdown. Each tick lowers the count shown on screen. When the count is
 * exhausted, the game is finished and a failure dialog offers to close this one. show() resets
 * every field and animates the table in, and hide() stops the countdown and animates the table
 * out, hiding the actors when that tween ends. setPlayerName and showConnected let callers update
 * the labels, and the active flag keeps show and hide from repeating.
 */
package app.ui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;

import app.ludo.ActionListener;

import app.profile.ActorSizes;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import app.game.MainMenuScreen;

public class JoinGameDialog {

    private TextButton joinButton;
    private Label nameLabel, infoLabel;
    private Table rootTable;
    private MainMenuScreen screen;
    private TextField codeField;
    private float screenHeight, screenWidth;
    private Label countdownLabel;
    private Timer countdownTimer;
    private NinePatchDrawable background;
    private Window window;
    private boolean active;
    /**
     * Remaining seconds. Both show() and stopCountdown put it back to 240, so each opening starts
     * a full count.
     */
    private int countdown=240; //seconds
    public JoinGameDialog(MainMenuScreen screen) {
		this.screen = screen;
		this.screenHeight = screen.game.getScaledHeight();
        this.screenWidth = screen.game.getScaledWidth();

		window = new Window("", screen.skin, "transparent");
        window.setSize(screen.width, screen.height);
        screen.stage.addActor(window);
        // The window is hidden here and the table is hidden later in buildLayout. Both must be
        // made visible for the dialog to appear, and show() does that.
        window.setVisible(false);
        background = new NinePatchDrawable(screen.patchDrawables.getDialogMain());

		buildLayout();
	}

    private void buildLayout() {
        NinePatch fieldPatch = screen.assets.getPatch("rec");
        // Both patches are scaled the same way. Only fieldPatch is tinted black, and it backs the text
        // field. codePatch keeps its colour and backs codeTable.
        NinePatch codePatch= screen.assets.getPatch("rec");
		// The patch scale follows screen height: for example, a scaled height of 1920 gives 2.88,
		// and both patches are scaled by it.
		float patchScale = screenHeight * 0.0015f;

		fieldPatch.scale(patchScale, patchScale);
        codePatch.scale(patchScale, patchScale);
		fieldPatch.setColor(Color.BLACK);

		Drawable cursor = new TextureRegionDrawable(screen.assets.getRegion("cursor"));
		// A copy of the skin's text field style is changed here, so the font, background and
		// cursor set below apply only to this field and not to other fields that use the skin
		// style.
		TextField.TextFieldStyle fieldStyle = new TextField.TextFieldStyle(screen.skin.get(TextField.TextFieldStyle.class));
		fieldStyle.font = screen.primaryFont;
		fieldStyle.background = new NinePatchDrawable(fieldPatch);
		fieldStyle.cursor = cursor;
		cursor.setMinWidth(screenHeight * 0.006f);

        float size = ActorSizes.toUnits(screenHeight);
        rootTable = new Table();
        rootTable.defaults().width(screenWidth * 0.7f);
        Label countdownTitleLabel=new Label(screen.game.formatText("timeLeft")+": ", screen.secondaryLabelStyle);
		Actor exitButton = new Button(screen.skin, "exit");
		exitButton.setSize(size, size);
		Actor line = new Button(screen.skin, "line");
		infoLabel = new Label(screen.game.formatText("inviteInfo"), screen.secondaryLabelStyle);
		nameLabel = new Label("Player", screen.primaryLabelStyle);
		nameLabel.setColor(Color.CYAN);
		nameLabel.setAlignment(Align.center);
		countdownLabel=new Label("240", screen.secondaryLabelStyle);
		countdownLabel.setColor(Color.RED);
		countdownLabel.setAlignment(Align.center);
		Table countdownTable=new Table();
		countdownTable.add(countdownTitleLabel).align(Align.bottom);
		countdownTable.add(countdownLabel).align(Align.bottom);
		infoLabel.setColor(Color.CYAN);
		infoLabel.setAlignment(Align.center);
		infoLabel.setWrap(true);
		Label enterGameLabel = new Label(screen.game.formatText("accept"), screen.primaryLabelStyle);
		enterGameLabel.setAlignment(Align.center);
		enterGameLabel.setColor(Color.CYAN);
		
		joinButton = screen.createTextButton(screen.game.formatText("join"));
		codeField=new TextField("", fieldStyle);
		codeField.setMessageText("Eg. 26890765");
        // Typing stops at eight characters. Spaces count toward that limit, because whitespace is
        // removed only later, in the join handler.
        codeField.setMaxLength(8);
        codeField.setAlignment(Align.center);
         Table codeTable=new Table();
         codeTable.setBackground((new NinePatchDrawable(codePatch)));
		 codeTable.defaults().width(screenWidth * 0.6f).height(screenHeight*0.075f);
		 codeTable.add(codeField);

		 codeTable.pack();
         rootTable.setBackground(background);
        rootTable.top().add(codeTable).height(screenHeight*0.08f).width(screenWidth*0.61f).pad(screenHeight/30);
        rootTable.row();
        rootTable.add(infoLabel).width(screenWidth * 0.7f).padBottom(screenHeight/30);
        rootTable.row();
		rootTable.add(joinButton).width(screenWidth * 0.4f).height(screenHeight * 0.07f).padBottom(0);
        rootTable.row();
		rootTable.add(line).height(screenHeight /30).fillX().padBottom(screenHeight/40);
		rootTable.row();
		rootTable.add(nameLabel).width(screenWidth*0.34f);
		rootTable.row();
		rootTable.add(countdownTable).width(screenWidth*0.35f).expand().align(Align.bottom);
		
		rootTable.pack();
		// After pack() the width keeps its packed value, but the height is forced to 68% of screen
		// height. The position is then centred, e.g. screen width 1080 with table width 756 gives x
		// = 162.
		rootTable.setSize(rootTable.getWidth(), screenHeight * 0.68f);
		rootTable.setPosition(screen.width / 2f - rootTable.getWidth() / 2, screen.height / 2f - rootTable.getHeight() * 0.5f);
		exitButton.setPosition(rootTable.getWidth() - ActorSizes.scaledWidth(exitButton), rootTable.getHeight() - ActorSizes.extendedHeight(exitButton));
		enterGameLabel.setPosition(rootTable.getWidth() / 2f - enterGameLabel.getWidth() / 2, rootTable.getHeight() - ActorSizes.paddedHeight(enterGameLabel));

		rootTable.setTransform(true);
		rootTable.setOrigin(rootTable.getWidth() / 2f, rootTable.getHeight() / 2f);

		rootTable.addActor(enterGameLabel);
		rootTable.addActor(exitButton);
		
		
		window.addActor(rootTable);
		rootTable.setTransform(true);
        rootTable.setOrigin(rootTable.getWidth()/2, rootTable.getHeight()/2);
		
		rootTable.setScale(0,0);
		rootTable.setVisible(false);

		joinButton.addListener(new ClickListener() {
            @Override
			public boolean touchDown(InputEvent event, float x,
					float y, int pointer, int button) {
				// The on-screen keyboard is closed and stage focus cleared before the input is
				// checked, on both the empty and the filled path.
				Gdx.input.setOnscreenKeyboardVisible(false);
				 screen.stage.unfocusAll();
                // An empty field shows the emptyFieldInfo dialog with no listener and changes
                // nothing else, so the player can type a code and tap again.
                if(codeField.getText() == null || codeField.getText().equals("")){
                    screen.showDialog(screen.game.formatText("emptyFieldInfo"), true, false, null);
                }else{
                    // Hiding the join button and disabling the field block a second request until
                    // show() turns both back on.
                    joinButton.setVisible(false);
                    infoLabel.setText(screen.game.formatText("connectionInfo"));
                    // Whitespace is stripped and the code upper-cased before it is stored, e.g. "
                    // ab 12 " becomes "AB12". sendKeyRequest must run before resetRemoteSession.
                    String code = codeField.getText().replaceAll("\\s+","");
                    screen.game.sendKeyRequest(code.toUpperCase());
                    screen.game.resetRemoteSession();
					codeField.setDisabled(true);
					// The countdown begins only once the request has been sent, not when the
					// dialog opens.
					startCountdown();
                }

				return super.touchDown(event, x, y, pointer, button);
			}
		});
        exitButton.addListener(new ClickListener() {

			@Override
			public boolean touchDown(InputEvent event, float x,
									 float y, int pointer, int button) {
				Gdx.input.setOnscreenKeyboardVisible(false);
				screen.stage.unfocusAll();
                // finishGame runs even when the dialog is already inactive, because hide checks
                // active but this line does not.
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
     * With delay 1, interval 1 and repeat count 240, the task runs after one second and then 240
     * more times, 241 runs in all: 240 decrements from 240 down to 0, plus one run that reaches
     * the expiry branch.
     */
    private void startCountdown(){
       countdownTimer = new Timer();
       countdownTimer.scheduleTask(new Timer.Task() {
		   @Override
		   public void run() {
			   tickCountdown();
		   }
	   }, 1, 1, 240);
   }
   private void tickCountdown(){
	   // The label is updated on each decrement. At 0 the game is finished and the
	   // connectionFailInfo dialog is shown, and declining that dialog hides this one.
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
		// stopCountdown sets active to true, so active is cleared after it. In the reverse order
		// the dialog would stay marked active and show() would be ignored.
		if (active) {
			stopCountdown();
			active = false;
			// The actors stay visible during the 0.5-second tween, and onHideFinished hides them
			// when END arrives.
			Tween.to(rootTable, 3, 0.5f).target(0, 0).setCallbackTriggers(TweenCallback.END).setCallback((type, source) -> onHideFinished(type, source)).start(screen.tweenManager);

		}
	}	
    /**
     * Only the label text changes here. show() clears it to an empty string each time the dialog
     * opens.
     */
    public void setPlayerName(String name){
    	nameLabel.setText(name);
    }
	/**
	 * Unlike the challenge dialog, opening this one does not start the countdown. It resets the
	 * count to 240, clears the field, restores the info text and its cyan colour, and re-enables
	 * input.
	 */
	public void show() {
		if (!active) {
			nameLabel.setText("");
			infoLabel.setColor(Color.CYAN);
			infoLabel.setText(screen.game.formatText("inviteInfo"));
			countdown=240;
			countdownLabel.setVisible(true);
			codeField.setText("");
			countdownLabel.setText(countdown);
			active = true;
			codeField.setDisabled(false);
			joinButton.setVisible(true);
			rootTable.setVisible(true);
			window.setVisible(true);
            window.toFront();
			Tween.to(rootTable, 3, 0.5f).target(1, 1).start(screen.tweenManager);
		}
	}
	/**
	 * A null timer, meaning join was never tapped, is skipped. Otherwise the scheduled ticks are
	 * stopped and cleared. The count returns to 240 in both cases.
	 */
	public void stopCountdown() {
		active = true;
		if(countdownTimer != null){
		countdownTimer.stop();
		countdownTimer.clear();} countdown=240;
	}
	public void showConnected(){
		// Red marks the connected state, and show() sets the colour back to cyan.
		infoLabel.setColor(Color.RED);
		infoLabel.setText("Connected to opponent");
		
	}
}
