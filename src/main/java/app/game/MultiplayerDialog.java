/*
 * Builds and animates the multiplayer menu: a dark full-screen window holding a centred panel with
 * buttons for a public match, an invite, accepting an invite, Bluetooth (not on iOS) and close.
 * The constructor builds everything once and leaves the window hidden. showMenu slides the panel
 * in, and hideMenu slides it out, with onHidden hiding the window after that slide ends. Each
 * online button first passes checkOnline, then hides the menu, sets the game and
 * MultiplayerManager states and shows one of three sub-panels owned here. The other public methods
 * forward connection and name updates to those panels, and rejoin reopens a public match when
 * SessionFlag is set.
 */
package app.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;

import app.ludo.ConfirmDialog;
import app.network.BluetoothBridge;
import app.network.MultiplayerManager;
import app.network.RoomIdStore;
import app.profile.ActorSizes;
import app.profile.GameService;
import app.ui.dialog.ChallengeFriendDialog;
import app.ui.dialog.JoinGameDialog;
import app.ui.dialog.PublicMatchPanel;
import aurelienribon.tweenengine.equations.Back;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

public class MultiplayerDialog {
    private MainMenuScreen parent;
    private Skin skin;
    private float width;
    private float height;
    private float contentX;
    private float contentY;
    private NinePatchDrawable background;
    private Table content;
    private Window window;
    private GameService gameService;
    private PublicMatchPanel publicMatchPanel;
    /**
     * Guards showMenu and hideMenu. It flips as soon as an animation starts, not when it ends, so
     * a second call during a slide is ignored.
     */
    private boolean shown;
    /**
     * The public panels are reached from outside as well as through resetPanels, setPlayerName,
     * clearPanels and setConnection.
     */
    public ChallengeFriendDialog onlinePanel;
    public JoinGameDialog invitePanel;
    private boolean bluetoothActive;

    /**
     * The window is created and put on the stage before build, because build attaches the content
     * table to it. The window ends hidden, so nothing shows until showMenu runs.
     */
    MultiplayerDialog(MainMenuScreen screen) {
        parent = screen;
        gameService = screen.game.gameService;
        skin = screen.skin;
        width = screen.game.getScaledWidth();
        height = screen.game.getScaledHeight();
        // Panel background for content. build has a local Table also named background, which is
        // why it reads this.background.
        background = new NinePatchDrawable(screen.patchDrawables.getDialogMini().getPatch());
        window = new Window("", skin, "windowDark");
        window.setSize(ActorSizes.screenWidth(), ActorSizes.screenHeight());
        screen.stage.addActor(window);
        publicMatchPanel = new PublicMatchPanel(screen);
        onlinePanel = new ChallengeFriendDialog(screen);
        invitePanel = new JoinGameDialog(screen);
        build();
        window.setVisible(false);
    }

    /**
     * Slides the content to x = parent.width, past the right edge, keeping the vertical centring
     * that showMenu uses. Back.INOUT overshoots slightly at both ends. Only END is requested as a
     * trigger, so onHidden runs once, after the slide has finished.
     */
    void hideMenu() {
        if (shown) {
            shown = false;
            Tween.to(content, 1, 0.5F)
                .target(parent.width, contentY - content.getHeight() * 0.5f)
                .ease(Back.INOUT)
                .setCallbackTriggers(TweenCallback.END)
                .setCallback((step, event) -> onHidden(step, event))
                .start(parent.tweenManager);
        }
    }

    private void build() {
        content = new Table();
        Actor onlinePubButton = parent.createTextButton(parent.game.formatText("onlinePub"));
        Actor inviteButton = parent.createTextButton(parent.game.formatText("onlineInvite"));
        Actor acceptButton = parent.createTextButton(parent.game.formatText("onlineAccept"));
        Actor bluetoothButton = parent.createTextButton("Bluetooth");
        Actor closeButton = parent.createCloseButton();
        Label titleLabel = new Label(parent.game.formatText("multiplayer"), parent.primaryLabelStyle);
        // Sizes follow the scaled screen. For example, with a scaled height of 1000 each button is
        // 85 tall, and the column is 0.65 of the scaled width.
        float buttonHeight = height * 0.085f;
        float buttonPadding = width * 0.005f;
        titleLabel.setColor(Color.CYAN);
        titleLabel.setAlignment(Align.top);
        Table buttonGroup = new Table();
        Table background = new Table();
        NinePatch bgPatch = parent.atlas.createPatch("pad");
        background.setBackground(new NinePatchDrawable(bgPatch));
        buttonGroup.defaults().width(0.65f * width).height(buttonHeight).fillX().padBottom(height * 0.005F);
        content.setBackground(this.background);
        buttonGroup.add(onlinePubButton).padBottom(buttonPadding).padTop(buttonPadding);
        buttonGroup.row();
        buttonGroup.add(inviteButton).padBottom(buttonPadding);
        buttonGroup.row();
        buttonGroup.add(acceptButton).padBottom(buttonPadding);
        // On iOS the Bluetooth button and its listener are still created, but the button is never
        // added, so it can't be pressed.
        if (!parent.game.isIos()) {
            buttonGroup.row();
            buttonGroup.add(bluetoothButton).padBottom(buttonPadding);
        }
        background.add(buttonGroup);
        content.add(background).expand().fill().padBottom(height / 50.0f).padTop(height / 50.0f);
        // pack sizes content from its rows. On iOS the height is then forced to 0.6 of the scaled
        // height, while the width stays as packed.
        content.pack();
        if (parent.game.isIos()) {
            content.setSize(content.getWidth(), height * 0.6f);
        }
        float closeButtonSize = ActorSizes.toUnits(height);
        closeButton.setSize(closeButtonSize, closeButtonSize);
        // Positions are in content's local coordinates, since the close button and title are added
        // as children of content just below. This puts them at its top-right and top-centre.
        closeButton.setPosition(content.getWidth() - ActorSizes.scaledWidth(closeButton), content.getHeight() - ActorSizes.extendedHeight(closeButton));
        titleLabel.setPosition(content.getWidth() / 2.0f - titleLabel.getWidth() / 2.0f, content.getHeight() - ActorSizes.paddedHeight(titleLabel));
        content.addActor(titleLabel);
        content.addActor(closeButton);
        // Screen centre. The tweens use it as the panel's middle: for example, with parent.width
        // 800 and a panel 500 wide, the resting x is 400 - 250 = 150.
        contentX = parent.width * 0.5f;
        contentY = parent.height * 0.5f;
        window.addActor(content);
        content.setPosition(contentX, contentY);
        content.setVisible(false);
        // Each listener acts in touchDown, so the action happens on press, not on release.
        onlinePubButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // When offline, checkOnline shows the notice and returns false, so the menu stays
                // open and no state changes.
                if (MultiplayerDialog.this.checkOnline()) {
                    MultiplayerDialog.this.hideMenu();
                    MultiplayerDialog.this.parent.game.setState(3);
                    MultiplayerManager.getInstance().setState(15);
                    // The step-four request goes out before the remote session is reset and the
                    // public match panel opens.
                    MultiplayerDialog.this.parent.game.sendStepFourRequest();
                    MultiplayerDialog.this.parent.game.resetRemoteSession();
                    MultiplayerDialog.this.publicMatchPanel.show();
                }

                return super.touchDown(event, x, y, pointer, button);
            }
        });
        inviteButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (MultiplayerDialog.this.checkOnline()) {
                    MultiplayerDialog.this.hideMenu();
                    MultiplayerDialog.this.parent.game.setState(3);
                    MultiplayerManager.getInstance().setState(17);
                    // The stored room id is sent upper-cased as the key request.
                    String roomId = RoomIdStore.getInstance().getRoomId();
                    MultiplayerDialog.this.parent.game.sendKeyRequest(roomId.toUpperCase());
                    MultiplayerDialog.this.parent.game.resetRemoteSession();
                    MultiplayerDialog.this.onlinePanel.show();
                }

                return super.touchDown(event, x, y, pointer, button);
            }
        });
        acceptButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (MultiplayerDialog.this.checkOnline()) {
                    MultiplayerDialog.this.hideMenu();
                    MultiplayerDialog.this.parent.game.setState(3);
                    MultiplayerManager.getInstance().setState(18);
                    MultiplayerDialog.this.invitePanel.show();
                }

                return super.touchDown(event, x, y, pointer, button);
            }
        });
        bluetoothButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Bluetooth skips checkOnline; hostBluetooth continues only when isBluetoothAvailable is
                // true, otherwise it shows the not-supported message.
                MultiplayerDialog.this.parent.game.setState(12);
                MultiplayerDialog.this.bluetoothActive = true;
                // Bluetooth resets the local session, not the remote one, before hiding the menu
                // and starting the host flow.
                MultiplayerDialog.this.parent.game.resetLocalSession();
                MultiplayerDialog.this.hideMenu();
                MultiplayerDialog.this.hostBluetooth();
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        closeButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                MultiplayerDialog.this.bluetoothActive = true;
                // finishGame runs before the slide-out starts.
                MultiplayerDialog.this.parent.game.finishGame();
                MultiplayerDialog.this.hideMenu();
                return super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Returns true when the game service reports a network. Otherwise it shows the internet notice
     * in a cyan ConfirmDialog and returns false.
     */
    private boolean checkOnline() {
        if (!gameService.isNetworkAvailable()) {
            ConfirmDialog dialog = new ConfirmDialog(parent);
            dialog.setBackgroundColor(Color.CYAN);
            dialog.show(parent.game.formatText("internetInfo"), true, false, null);
            return false;
        }

        return true;
    }

    /**
     * Runs when hideMenu's slide ends. It sends the window behind the other stage actors and hides
     * both the panel and the window.
     */
    private void onHidden(int step, BaseTween event) {
        if (step == TweenCallback.END) {
            window.toBack();
            content.setVisible(false);
            window.setVisible(false);
        }
    }

    /**
     * startBluetooth is called from a Runnable given to runOnUiThread, with a new BluetoothBridge
     * on every call. When Bluetooth isn't available, only the not-supported dialog appears.
     */
    private void hostBluetooth() {
        if (parent.game.gameService.isBluetoothAvailable()) {
            parent.game.gameService.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // showOptions runs only from the Runnable passed to startBluetooth.
                    MultiplayerDialog.this.parent.game.gameService.startBluetooth(new BluetoothBridge(MultiplayerDialog.this.parent.game), new Runnable() {
                        @Override
                        public void run() {
                            MultiplayerDialog.this.parent.bluetoothPanel.showOptions();
                        }
                    }, true);
                }
            });
        } else {
            parent.showDialog(parent.game.formatText("btNotSupported"), true, false, null);
        }
    }

    /**
     * Acts only when SessionFlag is set and the network check passes, and it clears the flag
     * first, so a repeat call does nothing. It runs the same steps as the public-match button,
     * except hideMenu. shown is set true without showMenu's animation, so a later showMenu does
     * nothing until hideMenu runs.
     */
    public void rejoin() {
        if (SessionFlag.getInstance().isEnabled() && checkOnline()) {
            SessionFlag.getInstance().setEnabled(false);
            parent.settings.buildSettingsJson();
            shown = true;
            parent.game.setState(3);
            MultiplayerManager.getInstance().setState(15);
            parent.game.sendStepFourRequest();
            parent.game.resetRemoteSession();
            publicMatchPanel.show();
        }
    }

    public boolean isShown() {
        return shown;
    }

    /**
     * Brings the window in front of other stage actors before starting the timeline. The panel
     * snaps to x = -width, pauses 0.2 s, then slides for 0.5 s to its centred position. For
     * example, with a panel 500 wide it goes from -500 to contentX - 250.
     */
    public void showMenu() {
        if (!shown) {
            window.toFront();
            shown = true;
            content.setVisible(true);
            window.setVisible(true);
            // Start off-screen to the left, then slide into the centre.
            Timeline.createSequence().push(Tween.set(content, 1)
                .target(-content.getWidth(), contentY - content.getHeight() * 0.5f)).pushPause(0.2f)
                .push(Tween.to(content, 1, 0.5F)
                    .target(contentX - content.getWidth() * 0.5f, contentY - content.getHeight() * 0.5f)).start(parent.tweenManager);
        }
    }

    /**
     * Hides all three sub-panels.
     */
    public void resetPanels() {
        publicMatchPanel.hide();
        onlinePanel.hide();
        invitePanel.hide();
    }

    /**
     * Gives the name to all three panels: two show it as connected, and the invite panel stores
     * it.
     */
    public void setPlayerName(String name) {
        publicMatchPanel.showConnected(name);
        onlinePanel.showConnected(name);
        invitePanel.setPlayerName(name);
    }

    public void clearPanels() {
        onlinePanel.showInviteCode();
        invitePanel.showConnected();
    }

    /**
     * The status and info go only to the public match panel; the friend-challenge panel just
     * switches to waiting.
     */
    public void setConnection(String status, String info) {
        publicMatchPanel.setConnection(status, info);
        onlinePanel.showWaiting();
    }
}
