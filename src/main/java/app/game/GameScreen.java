/*
 * Builds and runs the in-game screen of a dice board game on one scene2d Stage: backdrop, four
 * colour zones, board, dice, three outcome buttons, corner profiles, score and rank labels, a hint
 * arrow and several banners that a TweenManager scales in and out. The constructor builds the
 * board and players and hands them to whichever of TournamentController or MatchController the
 * game mode selects, and show() then finishes the UI, restores the turn, builds dialogs and
 * notices, and installs listeners. Each frame, render() advances the tweens, the stage, the dice
 * faces, the chat window and a one-shot delayed action, in that order. Whose turn it is lives in
 * currentTurnMode, an int compared with each player's getLevel() (34 to 37). gameOver is written
 * to preferences on every change through setGameOver, and saveGame persists controller state on
 * pause() and hide().
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;

import app.ludo.ActionListener;
import app.ludo.AppPrefs;
import app.ludo.BoardRenderer;
import app.ludo.ChatWindow;
import app.ludo.CornerFrame;
import app.ludo.DelayedAction;
import app.ludo.DiceDisplay;
import app.ludo.MessageDialog;
import app.ludo.ConfirmDialog;
import app.ludo.PairListener;
import app.ludo.FacebookProfile;
import app.ludo.ProfilePicDialog;
import app.ludo.SeedWidget;
import app.ludo.Ticker;
import app.ludo.ZonePanel;
import app.lockout.WinDialog;
import app.profile.Action;
import app.profile.CloudManager;
import app.profile.GameAssets;
import app.profile.GameSettings;
import app.profile.SoundPlayer;
import app.profile.TourPlayer;
import app.network.GameMessageSender;
import app.network.GameSession;
import app.network.MatchQueue;
import app.boards.purchase.BoardFiles;
import app.boards.purchase.LicenseCallback;
import app.callbacks.CornerSelectionListener;
import app.common.DownloadCallback;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.math.Interpolation;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Elastic;

/**
 * Game screen. It builds the board, dice, outcome buttons, corner profiles and notice banners on
 * one Stage, and hands turn logic to one of two controllers. In the tournament a
 * TournamentController handles four players. Otherwise a MatchController is used, and only turn
 * modes 34 and 36 are kept.
 */
public class GameScreen implements Screen {

    public int playerLevel;
    /**
     * The four colour zones. createZones links them in a ring in which each zone's parent is the
     * one created before it, and zone1's parent is zone4.
     */
    public ZonePanel zone1;
    public ZonePanel zone2;
    public ZonePanel zone3;
    public ZonePanel zone4;
    public MainGame game;
    public Stage stage;
    public GameAssets assets;
    public Skin skin;
    /**
     * Created in setupGameUi during show(). The back-key handler, continueGame and endTurnIfActive
     * read it, so they need show() to have run first.
     */
    public ResultWindow resultWindow;

    /**
     * Created in buildBackground before the players. render() skips it while it is null.
     */
    public DiceDisplay diceDisplay;
    /**
     * Starts from the "showArrow" pref (true when the key is missing). hideArrow clears it for
     * good, and every arrow animation checks it first.
     */
    private boolean arrowVisible = true;
    /**
     * Read from a per-mode pref in the constructor and written back through setGameOver. The
     * outcome buttons and the back key both check it.
     */
    private boolean gameOver;
    /**
     * The four seats are created by the active controller in createPlayers. Most helpers
     * null-check robot1 to robot3, but the tournament paths and the local-mode branch of
     * changeTurnMode use them directly.
     */
    public TourPlayer human;
    public TourPlayer robot1;
    public TourPlayer robot2;
    public TourPlayer robot3;
    /**
     * Created in buildNetFailWindow. startCountdown does nothing while this is null.
     */
    private Timer countdownTimer;
    public BoardRenderer boardRenderer;
    public CornerFrame cornerFrame;

    public Array<ZonePanel> zones = new Array<>();
    /**
     * The level value of the player whose turn it is. isLocalTurn and the isRobotNTurn checks
     * compare it with each player's getLevel(), and changeTurnMode replaces values it does not
     * handle with 34.
     */
    private int currentTurnMode = 1;
    /**
     * Holds the text "null" until setWinnerName or setCurrentPlayer stores a name.
     */
    private String winnerName = "null";
    public BitmapFont largeFont;
    public BitmapFont mediumFont;
    public BitmapFont smallFont;
    public Label.LabelStyle largeLabelStyle;
    public Label.LabelStyle smallLabelStyle;
    public Label.LabelStyle mediumLabelStyle;
    /**
     * Holds every key this screen writes: showArrow, boardAngle/tourAngle,
     * tourGameOver/normGameOver, leaderBoardRank, musicId and testCount.
     */
    public Preferences prefs;
    public float screenWidth;
    public float screenHeight;
    public TweenManager tweenManager;
    private Label networkLabel;
    private Image arrowImage;
    public MessageDialog messageDialog;
    private Label rankLabel;
    public Label winsLabel;
    private Label typingLabel;
    public SoundPlayer soundPlayer;
    public GameSettings settings;
    /**
     * Seconds left on the net-fail countdown. startCountdown counts it down once per second and
     * puts it back to 150 when stopped or when it reaches 0.
     */
    private int countdownSeconds = 150;
    private Label countdownLabel;
    private Window netFailWindow;
    private Table networkTable;
    private Label attemptLostLabel;
    private Table countdownTable;
    /**
     * True from the moment showMessage starts the network notice until its COMPLETE callback.
     * hideNetworkNotice only tweens the table out while this is set.
     */
    private boolean messageShown;
    /**
     * Set while the 3.3 s close sequence of the net-fail window is running, so repeated close taps
     * do not queue more sequences.
     */
    private boolean closingWindow;
    private boolean netFailShown;

    public NinePatchDrawable alertDrawable;
    private Button musicButton;
    /**
     * True from showTurnNotice until the END callback of hideTurnNotice. It keeps the notice from
     * being scaled in twice.
     */
    private boolean turnTextShown;
    private Table turnTable;
    private Label turnLabel;
    /**
     * Shared by the network notice and the turn notice. COMPLETE clears the network notice state
     * and END clears the turn notice state. The COMPLETE and END passed alongside this callback in
     * showMessage, hideNetworkNotice and hideTurnNotice must keep matching these branches.
     */
    private TweenCallback hideNoticeCallback = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            if (type == TweenCallback.COMPLETE) {
                GameScreen.this.messageShown = false;
                GameScreen.this.networkTable.setVisible(false);
            } else if (type == TweenCallback.END) {
                GameScreen.this.turnTextShown = false;
                GameScreen.this.turnTable.setVisible(false);
            }

        }
    };
    /**
     * Set from outside through setDialogOpen. While it is set, the back key clears it and declares
     * the local player the winner instead of handling dialogs.
     */
    private boolean dialogOpen;
    private TourPlayer selectedPlayer;
    private TextButton outcome1Button;
    private TextButton outcome2Button;
    private TextButton outcome3Button;
    Color chartreuseColor;
    Color cyanColor;
    public Label myScoreLabel;
    public Label opponentScoreLabel;
    private Label playerNameLabel;
    private Label opponentNameLabel;
    /**
     * Reused by showClientInfo. Its length is set to 0 before each message so old text does not
     * carry over.
     */
    private com.badlogic.gdx.utils.StringBuilder messageBuilder;

    private boolean typingShown;
    private Table typingTable;
    /**
     * Short histories filled by pushRecentMove and pushRecentRoll and searched by isRecentMove and
     * isRecentRoll. Once five entries are held, each push replaces the last one.
     */
    private Array<Integer> recentMoves;
    private Array<Integer> recentRolls;
    /**
     * Set only through setBoardAngle. The angle handed to boardRenderer in setupGameUi comes from
     * prefs instead.
     */
    private int boardAngle;
    /**
     * Set by the quit paths before the game finishes. pause() sends the network "pause" message
     * only while this is false.
     */
    public boolean exiting;

    public PatchDrawables patchDrawables;
    private TourPlayer currentPlayer;

    /**
     * matchController is null in the tournament and tournamentController is null outside it. Each
     * call site must therefore sit behind the matching mode check.
     */
    private MatchController matchController;
    public TournamentController tournamentController;
    /**
     * One-shot timer created by scheduleSetup and advanced in render().
     */
    private DelayedAction delayedAction;
    public PlayerNamesDialog playerNamesDialog;
    public boolean surrendered;
    private String purchaseId;
    public ScrollPane.ScrollPaneStyle scrollStyle;
    public ChatPanel chatPanel;
    public WinDialog winDialog;
    public TipController tipController;
    ChatWindow chatWindow;

    public TextButton.TextButtonStyle rectButtonStyle;
    public TextButton.TextButtonStyle rectAltStyle;
    public TextButton.TextButtonStyle outcome1Style;
    public TextButton.TextButtonStyle seedInfoStyle;
    PointAwardDialog pointAwardDialog;
    /**
     * resetSeeds walks this list and skips null entries.
     */
    public Array<SeedWidget> seeds;
    public OutPopup outPopup;
    public GameMenuDialog gameMenu;
    TextField.TextFieldStyle textFieldStyle;
    /**
     * Pieces per colour of the saved active game (pref "activeSeedNumber"); 0 when none is saved.
     */
    public int seedNumber;
    /**
     * Actors turned back by the board rotation in the tournament; none so far.
     */
    public Array<Actor> rotatedActors = new Array<>();

    // ---------------- Lifecycle ----------------

    public GameScreen(MainGame game) {
        // Order matters here. Fonts come before the label styles that read them. The controller is
        // created before buildBackground, which calls into it through restoreControllerState and
        // createPlayers, and setupPlayers runs after that. Exactly one of
        // tournamentController and matchController is built, picked by isTournament. Result
        // window, dialogs and notices are built later, in show().
        this.chartreuseColor = Color.CHARTREUSE;
        this.cyanColor = Color.CYAN;
        this.messageBuilder = new com.badlogic.gdx.utils.StringBuilder();
        this.seeds = new Array<SeedWidget>();
        this.recentMoves = new Array<>();
        this.recentRolls = new Array<>();
        // Back-buffer pixel sizes. Every position and size on this screen is derived from them,
        // for example screenWidth / 50 = 21.6 px at a width of 1080.
        this.screenWidth = Gdx.graphics.getBackBufferWidth();
        this.screenHeight = Gdx.graphics.getBackBufferHeight();
        this.settings = game.settings;
        this.prefs = AppPrefs.gamePrefs;
        this.soundPlayer = game.soundPlayer;
        this.tweenManager = new TweenManager();
        this.game = game;
        this.assets = game.assets;
        this.skin = game.assets.skin;
        this.stage = new Stage();
        this.loadBoardFonts();
        this.loadBoardStyles();
        // Sound is enabled or disabled from settings before the sounds are loaded.
        this.soundPlayer.setEnabled(this.settings.soundOn);
        this.soundPlayer.load();
        this.patchDrawables = new PatchDrawables(this);
        // Needs only the game mode, so it can run before either controller exists. Network games
        // keep gameOver false.
        this.loadGameOver();
        this.loadArrowPref();
        // Shared nine-patch for alerts, exposed as alertDrawable for other classes.
        NinePatch patch = this.assets.getPatch("alert");
        this.alertDrawable = new NinePatchDrawable(patch);
        if (game.isTournament()) {
            this.tournamentController = new TournamentController(this);
        } else {
            this.matchController = new MatchController(this);
        }
        this.buildBackground();
        this.setupPlayers();
        // Created after setupPlayers, so the dialogs are built once players exist. The back-key
        // handler later asks both whether they are showing.
        this.pointAwardDialog = new PointAwardDialog(this);
        this.gameMenu = new GameMenuDialog(this);
        if (game.isTournament()) {
            // The out popup and the tournament banner exist only in the tournament. buildBanner
            // runs last, once the board and players are in place.
            this.outPopup = new OutPopup(this);
            this.tournamentController.buildBanner();
        }
    }

    /**
     * Online only. When this device hosts, the first player moves first (mode 34); otherwise the
     * second player does (mode 36).
     */
    private void selectLocalPlayer() {
        if (this.game.isNetworkGame()) {
            if (this.game.isHost()) {
                // currentPlayer is set before changeTurnMode. changeTurnMode may show the turn
                // notice when the mode equals the local player's level, and that notice exists by
                // the time show() calls this.
                this.currentPlayer = this.human;
                this.changeTurnMode(34);
            } else {
                if (!this.game.isHost()) {
                    this.currentPlayer = this.robot1;
                    this.changeTurnMode(36);
                }

            }
        }
    }

    /**
     * The tournament writes all four names to players and corners, skipping empty slots 2 to 4.
     * Otherwise only the two-player labels are refreshed.
     */
    private void refreshPlayerNames() {
        if (this.game.isTournament()) {
            this.human.setNote(this.settings.playerName);
            this.cornerFrame.setCornerText(this.settings.playerName, 1);
            if (this.robot1 != null) {
                this.robot1.setNote(this.settings.robot1Name);
                this.cornerFrame.setCornerText(this.settings.robot1Name, 2);
            }

            if (this.robot2 != null) {
                this.robot2.setNote(this.settings.robot2Name);
                this.cornerFrame.setCornerText(this.settings.robot2Name, 3);
            }

            if (this.robot3 != null) {
                this.robot3.setNote(this.settings.robot3Name);
                this.cornerFrame.setCornerText(this.settings.robot3Name, 4);
            }
        } else {
            // Outside the tournament the refresh follows boardStyle, as refreshPlayerLabels does.
            this.refreshPlayerLabels();
        }

    }

    /**
     * Runs from show(). Controller turn state is restored first, then dice and board input are
     * added. Then the board angle is read from the pref for the current mode, which is 0 when
     * never saved. ResultWindow, chat panel, net-fail window and win dialog are created here, so
     * anything reading them must run after show().
     */
    private void setupGameUi() {
        this.placePlayers();
        this.restoreSavedTurn();
        this.diceDisplay.addImagesToStage();
        // Board clicks are enabled only here, after the controller has restored the turn and the
        // dice images are on the stage.
        this.boardRenderer.addClickListener();
        this.clearPlayersAutoMode();
        int angle;
        if (!this.game.isTournament()) {
            angle = this.prefs.getInteger("boardAngle");
        } else {
            angle = this.prefs.getInteger("tourAngle");
        }

        this.boardRenderer.setBoardAngle(angle);
        // The numbers given to the other three players are their turn modes (36 second, 35 third,
        // 37 fourth). All three must be non-null in the tournament.
        if (this.game.isTournament()) {
            this.robot1.createHandForLevel(36);
            this.robot2.createHandForLevel(35);
            this.robot3.createHandForLevel(37);
        } else {
            this.robot1.createHand();
        }

        // Corner content reads the players' notes and image names from settings, so it runs after
        // every player exists.
        this.refreshProfileSlots();
        this.resultWindow = new ResultWindow(this);
        // Needs human for its fallback win count, and reads the game's rank and score.
        this.showRankLabels();
        this.buildChatWindow();
        this.chatPanel = new ChatPanel(this);
        this.buildTypingBanner();
        this.buildNetFailWindow();
        this.winDialog = new WinDialog(this);
        this.winDialog.build();
    }

    /**
     * Turns the hint arrow off across sessions by clearing the flag and flushing "showArrow"
     * false, so loadArrowPref keeps it off on later screens.
     */
    private void hideArrow() {
        this.arrowVisible = false;
        this.prefs.putBoolean("showArrow", false).flush();
    }

    /**
     * Frees the screen's resources.
     */
    public void disposeAll() {
        // Ticker is reset first. The input processors are then cleared so no stage or back-key
        // event reaches actors that are about to be disposed.
        Ticker.reset();
        if (this.soundPlayer != null) {
            this.soundPlayer.dispose();
        }

        if (this.game != null) {
            this.game.clearInputProcessors();
        }

        if (this.stage != null) {
            this.stage.dispose();
        }

        if (this.diceDisplay != null) {
            this.diceDisplay.dispose();
        }

        if (this.zones != null) {
            // Only the Array is emptied. The zone objects themselves are not disposed here.
            this.zones.clear();
        }

        if (this.tweenManager != null) {
            // Kills every running tween, including the endless arrow loops, so none keeps a
            // reference to disposed actors.
            this.tweenManager.killAll();
        }

    }

    /**
     * Called from show() with testCount after it is incremented, so the index runs 1 to 4 over the
     * first four game screens. Steps 1 and 4 mark the game as tested and save that, and step 2
     * clears and saves the flag. Case 2 falls through into case 3, which does nothing, and any
     * other index changes nothing.
     */
    private void showTutorialStep(int index) {
        switch(index) {
         case 1:
         case 4:
            this.game.setGameTested(true);
            this.game.saveGameTested();
            break;
         case 2:
            this.game.setGameTested(false);
            this.game.saveGameTested();
         case 3:
      }

    }

    /**
     * Lays out the top icon row, the chat icon and the three outcome buttons, then wires their
     * listeners. The music dialog is built here and captured by the music button's listener.
     */
    private void buildActionBar() {
        MusicDialog musicDialog = new MusicDialog(this);
        musicDialog.build();
        float tableSize;
        // On tablets the board is taken to be screenWidth / 1.13 wide, for example 1080 / 1.13 ≈
        // 955.8. The board is centred vertically, so at a height of 1920 boardTop = (1920 − 955.8)
        // / 2 ≈ 482.1.
        if (game.gameService.isTablet()) {
            tableSize = screenWidth / 1.13F;
        } else {
            tableSize = screenWidth;
        }

        float boardTop = (this.screenHeight - tableSize) / 2.0F;
        // Icons are 12% and outcome buttons 16% of the scaled width, for example 129.6 and 172.8
        // px at 1080.
        float iconSize = game.getScaledWidth() * 0.12F;
        float buttonSize = game.getScaledWidth() * 0.16F;
        var optionButton = new Button(this.skin, "option");
        var chatButton = new Button(this.skin, "chat");
        chatButton.setSize(iconSize, iconSize);
        optionButton.setSize(iconSize, iconSize);
        // Placed at the right edge, at the game's top padding.
        chatButton.setPosition(this.screenWidth - iconSize, game.getTopPadding());
        // The chat button is placed on the stage only in an online game; its listener is attached
        // either way.
        if (this.game.isOnlineGame()) {
            this.stage.addActor(chatButton);
        }

        CheckBox.CheckBoxStyle style = new CheckBox.CheckBoxStyle();
        style.checkboxOn = new TextureRegionDrawable(this.assets.getRegion("soundOn"));
        style.checkboxOff = new TextureRegionDrawable(this.assets.getRegion("soundOff"));
        style.font = this.mediumFont;
        style.checkboxOn.setMinHeight(iconSize);
        style.checkboxOn.setMinWidth(iconSize);
        style.checkboxOff.setMinHeight(iconSize);
        style.checkboxOff.setMinWidth(iconSize);
        musicButton = new Button(this.skin, "music");
        musicButton.setChecked(this.settings.musicId > 0);
        musicButton.setSize(iconSize, iconSize);
        Table topButtonTable = new Table();
        topButtonTable.setSize(this.screenWidth, iconSize);
        // Left and right alignment push the two icons to opposite edges.
        topButtonTable.add(optionButton).width(iconSize).height(iconSize).expandX().align(Align.left);
        topButtonTable.add(musicButton).width(iconSize).height(iconSize).expandX().align(Align.right);
        musicButton.setChecked(this.settings.musicId > 0);
        // The top row's upper edge sits at the layout offset, 2 px in from the left.
        topButtonTable.setPosition(2.0F, this.game.getLayoutOffset() - topButtonTable.getHeight());
        this.stage.addActor(topButtonTable);

        // Created in the order 1, 3, 2 so that the sum button (3) sits between the two single-die
        // buttons in the row.
        outcome1Button = makeOutcomeButton("outCome1", this.largeFont);
        outcome3Button = makeOutcomeButton("outCome3", this.largeFont);
        outcome2Button = makeOutcomeButton("outCome2", this.largeFont);

        Table outcomeTable = new Table();
        outcomeTable.defaults().padTop(screenWidth / 50);
        outcomeTable.add(outcome1Button).width(buttonSize).height(buttonSize).align(Align.left);
        outcomeTable.add(outcome3Button).width(buttonSize).height(buttonSize).align(Align.right).padRight(5.0F).padLeft(5.0F);
        outcomeTable.add(outcome2Button).width(buttonSize).height(buttonSize).align(Align.right);

        outcomeTable.pack();
        // The row is centred horizontally and placed so its top edge is at boardTop.
        outcomeTable.setPosition(this.screenWidth / 2.0F - outcomeTable.getWidth() / 2.0F, boardTop - outcomeTable.getHeight());
        this.stage.addActor(outcomeTable);

      // A move from die one starts only when the button shows a value and tryStartSeed returns false
      // for that die. The player must also not be waiting and must be at its level, the game must
      // not be over, and the dice must not be busy. The 1 passed to refreshLabel and selectGroup names this
      // button, and 2 and 3 name the others.
      this.outcome1Button.addListener(new InputListener() {
         @Override
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            if (!GameScreen.this.isBlankOrZero(GameScreen.this.outcome1Button.getText().toString()) && !GameScreen.this.human.tryStartSeed(GameScreen.this.diceDisplay.getDieOne()) && !GameScreen.this.human.tryFirstHouse() && !GameScreen.this.gameOver && GameScreen.this.human.isAtLevel()) {
               if (!GameScreen.this.diceDisplay.busy) {
                  GameScreen.this.human.refreshLabel(1);
                  GameScreen.this.human.selectGroup(GameScreen.this.diceDisplay.getDieOne(), 1);
                  // Offline with the arrow enabled, the first move here hides the arrow and shows
                  // a tip instead. With one die there is no die-two step, so the arrow goes for good.
                  if (GameScreen.this.arrowVisible && !GameScreen.this.game.isNetworkGame()) {
                     GameScreen.this.dismissArrow(GameScreen.this.settings.doubleDice);
                     GameScreen.this.messageDialog.show(GameScreen.this.game.formatText("tipInfo"));
                  }
               }
            }

            // InputListener.touchDown returns false, so this listener takes no touch focus and the
            // event goes on to other listeners.
            return super.touchDown(event, x, y, pointer, button);
         }
      });

        // Uses the same checks as button one, with die two and index 2. Its move always removes
        // the arrow for good, and in a network game dismissArrow does nothing.
        this.outcome2Button.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!GameScreen.this.isBlankOrZero(GameScreen.this.outcome2Button.getText().toString()) && !GameScreen.this.human.tryStartSeed(GameScreen.this.diceDisplay.getDieTwo()) && !GameScreen.this.human.tryFirstHouse() && !GameScreen.this.gameOver && GameScreen.this.human.isAtLevel()) {
                    if (!GameScreen.this.diceDisplay.busy) {
                        GameScreen.this.human.refreshLabel(2);
                        GameScreen.this.human.selectGroup(GameScreen.this.diceDisplay.getDieTwo(), 2);
                        GameScreen.this.dismissArrow(false);
                    }
                }

                return super.touchDown(event, x, y, pointer, button);
            }
        });
        this.outcome3Button.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (!GameScreen.this.isBlankOrZero(GameScreen.this.outcome3Button.getText().toString())) {
                    // The sum-11 bonus is checked whenever the button shows a value, before and
                    // regardless of the move checks below, which use tryStartSeed(0).
                    GameScreen.this.diceDisplay.checkExtraRollBonus();
                    if (!GameScreen.this.human.tryStartSeed(0) && !GameScreen.this.human.tryFirstHouse() && !GameScreen.this.gameOver && GameScreen.this.human.isAtLevel()) {
                        if (!GameScreen.this.diceDisplay.busy) {
                            GameScreen.this.human.refreshLabel(3);
                            GameScreen.this.human.selectGroup(GameScreen.this.diceDisplay.getSum(), 3);
                        }
                    }
                }
                return super.touchDown(event, x, y, pointer, button);
            }
        });

      // Button's own click listener toggles the checked state first. This handler puts the state
      // back from musicId before the dialog opens, so the icon only changes when a choice is
      // stored.
      this.musicButton.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {

            GameScreen.this.musicButton.setChecked(GameScreen.this.settings.musicId > 0);
            musicDialog.show();
         }
      });
      optionButton.addListener(new InputListener() {
         @Override
         public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            GameScreen.this.gameMenu.show();
            // Returning false leaves the touch to other listeners after the menu opens.
            return false;
         }
      });
      chatButton.addListener(new ClickListener() {
         @Override
         public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            // chatPanel is created in show(), after this listener is attached.
            GameScreen.this.chatPanel.open();
         }
      });
   }

    /**
     * Builds the network notice table. Hidden by default.
     */
    private void buildNetworkNotice() {
        this.networkTable = new Table();
        // showMessage replaces this text before the table is first shown. Wrapping and centre
        // alignment let longer notices break onto several lines.
        this.networkLabel = new Label("Network problem from Orvanel. reconnection in progress. Please be patient", this.smallLabelStyle);
        this.networkLabel.setWrap(true);
        this.networkLabel.setAlignment(Align.center);
        NinePatch patch = this.assets.getPatch("device_back");
        patch.setColor(this.skin.getColor("darkCyan"));
        this.networkTable.setBackground(new NinePatchDrawable(patch));
        this.networkTable.add(this.networkLabel).width(this.screenWidth / 1.1F).padBottom(10.0F);
        // 10 px wider than the screen and one tenth of its height, for example 1090 × 192 at 1080
        // × 1920.
        this.networkTable.setSize(this.screenWidth + 10.0F, this.screenHeight / 10.0F);
        float y = this.game.getLayoutOffset();
        // The y puts the top edge 10 px above the layout offset. With height 192 and offset 1800,
        // y = 1800 − 182 = 1618 and the top is at 1810.
        this.networkTable.setPosition(this.screenWidth / 2.0F - this.networkTable.getWidth() / 2.0F, y - (this.networkTable.getHeight() - 10.0F));
        this.stage.addActor(this.networkTable);
        this.networkTable.setTransform(true);
        // The origin is at the top centre, so the scale tweens in showMessage and
        // hideNetworkNotice grow and shrink the banner from its upper edge.
        this.networkTable.setOrigin(this.networkTable.getWidth() / 2.0F, this.networkTable.getHeight());
        this.networkTable.setScale(0.0F, 0.0F);
        this.networkTable.setVisible(false);
    }

    /**
     * Builds the chat window with its preset messages.
     */
    private void buildChatWindow() {
        this.chatWindow = new ChatWindow(this);
        this.chatWindow.setBackground(new NinePatchDrawable(this.assets.getPatch("toastPad")));
        this.chatWindow.addMessage("playFast");
        this.chatWindow.addMessage("amWaiting");
        this.chatWindow.addMessage("netProblem");
        this.chatWindow.addMessage("amTired");
        this.chatWindow.addMessage("winYou");
        this.chatWindow.addMessage("cantWin");
        this.chatWindow.addMessage("amKing");
        this.chatWindow.addMessage("amQuin");
        this.chatWindow.addMessage("trying");
        this.chatWindow.addMessage("notRun");
        this.chatWindow.addMessage("bye");
        this.chatWindow.addMessage("allBest");
        this.chatWindow.addMessage("hanged");
        this.chatWindow.addMessage("interesting");
        this.chatWindow.addMessage("laugh");
        this.chatWindow.addMessage("passMan");
        this.chatWindow.addMessage("notEasy");
        this.chatWindow.addMessage("break");
        this.chatWindow.addMessage("wonder");
    }


    /**
     * Built in show() after setupGameUi and refreshTurnState. The outcome-one tip,
     * checkAlreadyDead, showOpponentNotReady and showClientInfo all show through it, so none of
     * them may run earlier. It is tinted darkCyan, shares the screen's TweenManager and can be
     * dismissed.
     */
    private void buildMessageDialog() {
        NinePatch patch = this.assets.getPatch("smallB");
        patch.setColor(this.skin.getColor("darkCyan"));
        this.messageDialog = new MessageDialog();
        this.messageDialog.setSize(this.game.getScaledWidth(), this.game.getScaledHeight());
        this.messageDialog.init(this.stage, this.skin, this.mediumLabelStyle, 1);
        this.messageDialog.setTweenManager(this.tweenManager);
        this.messageDialog.setBackground(patch);
        this.messageDialog.setDismissable(true);
    }


    // ---------------- Back-key handler ----------------

    /**
     * Wires the back-key input handler: closes the open dialog, or asks to
     * leave the game when nothing is open.
     */
    private void addBackKeyHandler() {
        InputAdapter backKeyProcessor = new InputAdapter() {
            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {

                    // While dialogOpen is set, the back key clears it and calls declareHumanWinner
                    // instead of touching any dialog.
                    if (!GameScreen.this.dialogOpen) {
                        // While the game menu, result window, point-award dialog or player-names
                        // dialog is showing, or the game is over, the key closes whatever is open
                        // instead of asking to leave. When the game is over and nothing is open,
                        // the key does nothing.
                        if (!GameScreen.this.gameMenu.isShowing() && !GameScreen.this.gameOver && !GameScreen.this.resultWindow.isShowing() && !GameScreen.this.pointAwardDialog.isShowing() && !GameScreen.this.playerNamesDialog.isShowing()) {
                            GameScreen.this.confirmExit();
                        } else {
                            if (GameScreen.this.gameMenu.isShowing()) {
                                GameScreen.this.gameMenu.hide();
                            }

                            // In a network game the result window stays up on the back key.
                            if (!GameScreen.this.game.isNetworkGame() && GameScreen.this.resultWindow.isShowing()) {
                                GameScreen.this.resultWindow.hide();
                            }

                            if (GameScreen.this.pointAwardDialog.isShowing()) {
                                GameScreen.this.pointAwardDialog.hide();
                            }

                            if (GameScreen.this.playerNamesDialog.isShowing()) {
                                GameScreen.this.playerNamesDialog.hide();
                            }
                        }
                    } else {
                        GameScreen.this.dialogOpen = false;
                        GameScreen.this.declareHumanWinner();
                    }
                }
                // InputAdapter.keyDown returns false, so the key event is not marked handled.
                return super.keyDown(keycode);
            }
        };
        // The stage and the back-key processor are registered first and then installed together.
        // Until this runs (0.2 s after show()), the stage gets no input through these calls.
        this.game.addInputProcessor(this.stage);
        this.game.addInputProcessor(backKeyProcessor);
        this.game.installInputProcessor();
    }

    // ---------------- Quit window + score panel ----------------


    private void buildNetFailWindow() {
        this.countdownTimer = new Timer();
        this.netFailWindow = new Window("", this.skin, "windowDarkLight");
        this.netFailWindow.setSize(this.screenWidth, this.screenHeight);
        // Close button side is a twelfth of the width, for example 90 px at 1080.
        float buttonSize = this.screenWidth / 12.0F;
        Table panelTable = new Table();
        NinePatch backgroundPatch = this.assets.getPatch("device_back");
        backgroundPatch.setColor(Color.TEAL);
        panelTable.setBackground(new NinePatchDrawable(backgroundPatch));
        Button closeButton = new Button(this.skin, "close");
        closeButton.setSize(buttonSize, buttonSize);
        Table messageTable = new Table();
        this.countdownTable = new Table();
        this.countdownTable.defaults().pad(this.screenWidth / 50.0F);
        this.attemptLostLabel = new Label(this.game.formatText("attemptLost"), this.mediumLabelStyle);
        this.attemptLostLabel.setWrap(true);
        this.attemptLostLabel.setAlignment(Align.center);
        this.countdownLabel = new Label("", this.mediumLabelStyle);
        Label timeInfoLabel = new Label(this.game.formatText("netFailTimeInfo"), this.mediumLabelStyle);
        this.countdownLabel.setText(this.countdownSeconds);
        this.attemptLostLabel.setWrap(true);
        messageTable.add(this.attemptLostLabel).width(this.screenWidth / 1.5F);
        this.countdownTable.add(timeInfoLabel);
        this.countdownTable.add(this.countdownLabel);
        panelTable.add(messageTable).width(this.screenWidth / 1.6F).pad(this.screenWidth / 40.0F);
        panelTable.row();
        panelTable.add(this.countdownTable).width(this.screenWidth / 1.6F);
        panelTable.pack();
        panelTable.setPosition(this.screenWidth / 2.0F - panelTable.getWidth() / 2.0F, this.screenHeight / 2.0F - panelTable.getHeight() / 2.0F);
        // The close button overhangs the panel's top-right corner by a sixth of its size. With a
        // 90 px button the offset is 90 / 1.2 = 75, so 15 px stick out on each axis.
        closeButton.setPosition(panelTable.getWidth() - closeButton.getWidth() / 1.2F, panelTable.getHeight() - closeButton.getHeight() / 1.2F);
        panelTable.addActor(closeButton);
        this.netFailWindow.addActor(panelTable);
        this.stage.addActor(this.netFailWindow);
        this.netFailWindow.setTransform(true);
        // Origin at the window centre, so the close scale-down shrinks it toward the middle.
        this.netFailWindow.setOrigin(this.netFailWindow.getWidth() / 2.0F, this.netFailWindow.getHeight() / 2.0F);
        this.netFailWindow.setScale(0.0F, 0.0F);
        this.netFailWindow.setVisible(false);
        // Closing does not hide the window at once. closeNetFailWindow stops the countdown and
        // shrinks the window after a delay.
        closeButton.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                GameScreen.this.closeNetFailWindow();
                return super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    /**
     * Stores a positive rank from the game under "leaderBoardRank". It then shows the stored rank
     * and a win count, which is game.getScore() or, when that is 0 or less, human.score. The
     * labels sit in a left-aligned two-row table at the top left.
     */
    private void showRankLabels() {
        int rank = this.game.getRank();
        if (rank > 0) {
            this.prefs.putInteger("leaderBoardRank", rank).flush();
        }

        int score = this.game.getScore();

        if (score <= 0) {
            score = this.human.score;
        }

        Table table = new Table();
        this.rankLabel = new Label("Rank: 1650+", this.smallLabelStyle);
        this.winsLabel = new Label("Wins: 100000", this.smallLabelStyle);
        this.winsLabel.setAlignment(Align.left);
        this.rankLabel.setAlignment(Align.left);
        table.add(this.rankLabel).expandX().align(Align.left);
        table.row();
        table.add(this.winsLabel).expandX().align(Align.left);
        // pack() measures the labels with their first texts, so the table's size and the y below
        // come from those strings, not from the values set at the end.
        table.pack();

        // The y is topPadding plus 40% of the table height. On tablets the table goes to y = 0
        // instead.
        float y = this.game.getTopPadding() + table.getHeight() / 2.5F;

        if (this.game.gameService.isTablet()) {
            y = 0.0F;
        }

        table.setPosition(10.0F, y);
        this.stage.addActor(table);

        // Shows the stored rank, which is 0 when no positive rank was ever saved.
        this.rankLabel.setText(this.game.formatText("rank") + " " + this.prefs.getInteger("leaderBoardRank"));
        this.winsLabel.setText(this.game.formatText("win") + " " + score);
    }


    /**
     * True for empty text or "0". An outcome button starts with "0", so its touches do nothing
     * until refreshOutcomeLabels writes a real value.
     */
    private boolean isBlankOrZero(String value) {
        return value.isEmpty() || value.equals("0");
    }

    private void buildScorePanel() {
        // Two stacked rows, each holding a player name and a score.
        NinePatch patch = this.assets.getPatch("scoreBack");
        // The row patch scales with the scaled width, for example 1080 × 0.0011 = 1.188.
        float patchScale = this.game.getScaledWidth() * 0.0011f;
        patch.scale(patchScale, patchScale);
        Color color = Color.CYAN;
        // Cyan (0, 1, 1) minus 0.5 gives −0.5 for red. libGDX's Color constructor clamps it, so
        // the tint becomes (0, 0.5, 0.5, 1).
        patch.setColor(new Color(color.r - 0.5f, color.g - 0.5f, color.b - 0.5f, 1));
        NinePatchDrawable rowBackground = new NinePatchDrawable(patch);
        var playerRowTable = new Table();
        playerRowTable.setBackground(rowBackground);
        playerRowTable.defaults().height(screenWidth * 0.083f);

        var opponentRowTable = new Table();
        opponentRowTable.setBackground(rowBackground);
        opponentRowTable.defaults().height(screenWidth * 0.083f);

        var playerNameTable = new Table();
        var opponentNameTable = new Table();
        var playerScoreTable = new Table();
        var opponentScoreTable = new Table();

        playerNameTable.setColor(color);
        opponentNameTable.setColor(color);
        Color faintColor = Color.BLUE;
        playerScoreTable.setColor(faintColor);
        opponentScoreTable.setColor(faintColor);

        // pack() sizes the score cells around this ten-digit text. The real scores are written
        // later through refreshScoreLabels.
        this.myScoreLabel = new Label("1000000000", this.smallLabelStyle);
        this.opponentScoreLabel = new Label("1000000000", this.smallLabelStyle);
        playerNameLabel = new Label(settings.playerName + ": ", this.smallLabelStyle);
        opponentNameLabel = new Label(settings.robot1Name + ": ", this.smallLabelStyle);

        playerNameTable.add(playerNameLabel).pad(0);
        opponentNameTable.add(opponentNameLabel).pad(0);
        playerScoreTable.add(myScoreLabel).pad(0);
        opponentScoreTable.add(opponentScoreLabel).pad(0);

        playerRowTable.add(playerNameTable).fillX().expandX();
        playerRowTable.add(playerScoreTable).fillX().expandX();
        playerRowTable.pack();
        opponentRowTable.add(opponentNameTable).fillX().expandX();
        opponentRowTable.add(opponentScoreTable).fillX().expandX();
        opponentRowTable.pack();
        Table scorePanel = new Table();
        // Each row is one twenty-fifth of the screen height, for example 76.8 px at 1920, stacked
        // with no padding.
        scorePanel.add(playerRowTable).height(screenHeight / 25.0F).fillX().pad(0);
        scorePanel.row();
        scorePanel.add(opponentRowTable).height(screenHeight / 25.0F).fillX().pad(0);
        scorePanel.pack();

        // The panel's bottom edge is placed at the board's top.
        scorePanel.setPosition(screenWidth / 2.0f - scorePanel.getWidth() / 2.0f, this.boardRenderer.getBoardTop());
        // In the tournament the panel is built and positioned but never added to the stage.
        if (game.isTournament()) {
            return;
        }
        this.stage.addActor(scorePanel);
    }

    /**
     * Creates the hint arrow, a tenth of the screen wide and twice that tall, hidden at the
     * board's y. The animateArrow methods move it and start its bounce.
     */
    private void buildArrow() {
        float arrowWidth = this.screenWidth / 10.0F;
        TextureRegionDrawable arrow = new TextureRegionDrawable(this.assets.getRegion("arrow"));
        this.arrowImage = new Image(arrow);
        this.arrowImage.setSize(arrowWidth, arrowWidth * 2.0F);
        this.arrowImage.setPosition(this.screenWidth / 2.0F - this.arrowImage.getWidth() / 2.0F, this.boardRenderer.getBoardY());
        this.stage.addActor(this.arrowImage);
        this.arrowImage.setVisible(false);
    }

    private void buildTurnNotice() {

        this.turnTable = new Table();

        NinePatch backgroundPatch = this.assets.getPatch("turnToast");
        // Scales the notice background with the scaled width, for example 1080 × 0.001 = 1.08.
        float patchScale = this.game.getScaledWidth() * 0.001f;
        backgroundPatch.scale(patchScale, patchScale);
        backgroundPatch.setColor(this.skin.getColor("darkCyan"));
        this.turnTable.setBackground(new NinePatchDrawable(backgroundPatch));

        this.turnLabel = new Label(this.game.formatText("yourTurn"), this.smallLabelStyle);
        this.turnLabel.setAlignment(Align.center);

        if (this.game.gameService.isTablet()) {
            this.turnTable.top().add(this.turnLabel).width(this.screenWidth / 4.0F).height(this.screenWidth / 40.0F).padBottom(2.0F);
        } else {
            this.turnTable.top().add(this.turnLabel).width(this.game.getScaledWidth() * 0.35F).padBottom(2.0F).height(this.game.getScaledHeight() * 0.02F).padBottom(2.0F);
        }


        this.turnTable.pack();
        // Horizontally centred, with its bottom 5% of its own height below the top padding.
        this.turnTable.setPosition(this.screenWidth / 2.0F - this.turnTable.getWidth() / 2.0F, this.game.getTopPadding() - this.turnTable.getHeight() * 0.05f);
        this.stage.addActor(this.turnTable);
        this.turnTable.setTransform(true);
        // Origin at the bottom centre, so scaling in grows the notice upward from its base. Scale
        // 0 plus visible=false keep it out of sight until showTurnNotice.
        this.turnTable.setOrigin(this.turnTable.getWidth() / 2.0F, 0.0F);
        this.turnTable.setScale(0.0F, 0.0F);
        this.turnTable.setVisible(false);
    }

    /**
     * Step 0 of the arrow hint: the arrow is centred just above mid-screen, at screenHeight / 2 +
     * screenWidth / 20 (960 + 54 = 1014 at 1080 × 1920). An endless two-part timeline then moves
     * it to startY plus a quarter of its height and back, 0.5 s each way, until killTarget stops
     * it.
     */
    private void animateArrowHigh() {
        if (this.arrowVisible && !this.game.isNetworkGame()) {
            this.arrowImage.setPosition(this.screenWidth / 2.0F - this.arrowImage.getWidth() / 2.0F, this.screenHeight / 2.0F + this.screenWidth / 20);
            float startY = this.arrowImage.getY();
            float bounce = this.arrowImage.getHeight() / 4.0F;
            Timeline.createSequence().push(Tween.to(this.arrowImage, 6, 0.5F).target(bounce + startY)).push(Tween.to(this.arrowImage, 6, 0.5F).target(startY)).repeat(Tween.INFINITY, 0.0F).start(this.tweenManager);
            this.arrowImage.setVisible(true);
        }
    }


    private void buildTypingBanner() {

        // Hidden by scale alone. It is added with scale 0 and not made invisible, unlike the other
        // banners.
        this.typingTable = new Table();
        this.typingTable.setTransform(true);
        NinePatch backgroundPatch = assets.getPatch("splashWhite");
        backgroundPatch.setColor(Color.BLACK);
        this.typingTable.setBackground(new NinePatchDrawable(backgroundPatch));

        this.typingTable.setColor(Color.SKY);

        this.typingLabel = new Label("Opponent Orvanel is typing message", this.mediumLabelStyle);
        this.typingLabel.setAlignment(Align.center);
        this.typingLabel.setWrap(true);
        this.typingTable.add(this.typingLabel).width(this.screenWidth).padTop(10).padBottom(10).align(Align.center);

        this.typingTable.pack();
        // The top edge sits 2 px above the layout offset. The origin at the top centre makes the
        // scale tween unfold the banner downward.
        float y = this.game.getLayoutOffset() - (this.typingTable.getHeight() - 2);

        this.typingTable.setPosition(this.screenWidth * 0.5f - this.typingTable.getWidth() * 0.5f, y);
        this.typingTable.setOrigin(this.typingTable.getWidth() / 2, this.typingTable.getHeight());
        this.typingTable.setScale(0, 0);
        this.stage.addActor(this.typingTable);

    }

    /**
     * Step 1: x = screenWidth/3.3 (about 327 px at 1080), or /3.6 in the tournament, at the
     * board's y.
     */
    private void animateArrowMid() {
        if (this.arrowVisible && !this.game.isNetworkGame()) {
            this.arrowImage.setPosition(this.screenWidth / 3.3F, boardRenderer.getBoardY());
            if (this.game.isTournament()) {
                this.arrowImage.setPosition(this.screenWidth / 3.6F, boardRenderer.getBoardY());
            }

            float startY = this.arrowImage.getY();
            float bounce = this.arrowImage.getHeight() / 4.0F;
            // Same endless bounce as animateArrowHigh: up by a quarter of the arrow's height and
            // back, 0.5 s each way.
            Timeline.createSequence().push(Tween.to(this.arrowImage, 6, 0.5F).target(bounce + startY)).push(Tween.to(this.arrowImage, 6, 0.5F).target(startY)).repeat(Tween.INFINITY, 0.0F).start(this.tweenManager);
            this.arrowImage.setVisible(true);
        }
    }

    /**
     * Tournament only. Shows a message and returns true when the first player is already out.
     */
    private boolean checkAlreadyDead() {
        if (this.game.isTournament() && this.human.isDead()) {
            this.messageDialog.show(this.game.formatText("alreadyDead"));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Step 2: x = screenWidth/1.67 (about 647 px at 1080), or /1.75 in the tournament.
     */
    private void animateArrowLow() {
        if (this.arrowVisible && !this.game.isNetworkGame()) {
            this.arrowImage.setPosition(this.screenWidth / 1.67F, this.boardRenderer.getBoardY());
            if (this.game.isTournament()) {
                this.arrowImage.setPosition(this.screenWidth / 1.75F, this.boardRenderer.getBoardY());
            }

            float startY = this.arrowImage.getY();
            final float bounce = this.arrowImage.getHeight() / 4.0F;
            // Same bounce as the other two steps, from the board's y.
            Timeline.createSequence().push(Tween.to(this.arrowImage, 6, 0.5F).target(bounce + startY)).push(Tween.to(this.arrowImage, 6, 0.5F).target(startY)).repeat(Tween.INFINITY, 0.0F).start(this.tweenManager);
            this.arrowImage.setVisible(true);
        }
    }

    /**
     * Restart is offered only in these two offline modes (see confirmRestart).
     */
    private boolean isOfflineMatch() {
        return this.game.isComputerGame() || this.game.isTournament();
    }

    /**
     * Asks before leaving; the work happens in onDecline and onAccept does nothing. Online,
     * declining first marks exiting, so pause() sends no "pause" message, and then finishes the
     * game and shows overlay 1. Offline, declining only shows the overlay.
     */
    private void confirmExit() {
        if (this.game.isNetworkGame()) {
            this.showDialog(this.game.formatText("quitWarning"), true, true, new ActionListener() {
                @Override
                public void onDecline() {
                    GameScreen.this.game.onMenuToggle(true);
                    GameScreen.this.exiting = true;
                    GameScreen.this.game.finishGame();
                    GameScreen.this.game.setOverlayVisible(true, 1);
                }

                @Override
                public void onAccept() {
                }
            });
        } else {
            this.showDialog(this.game.formatText("exitWarning"), true, true, new ActionListener() {
                @Override
                public void onDecline() {
                    GameScreen.this.game.setOverlayVisible(true, 1);
                }

                @Override
                public void onAccept() {
                }
            });
        }

    }

    /**
     * Gives each seat the message box of its corner, going round the board: human bottom-left,
     * robot1 top-left, robot2 top-right, robot3 bottom-right. Missing seats are skipped.
     */
    private void linkMessageBoxes() {
        this.human.setMessageBox(this.cornerFrame.getBottomLeft());
        if (this.robot1 != null) {
            this.robot1.setMessageBox(this.cornerFrame.getTopLeft());
        }

        if (this.robot2 != null) {
            this.robot2.setMessageBox(this.cornerFrame.getTopRight());
        }

        if (this.robot3 != null) {
            this.robot3.setMessageBox(this.cornerFrame.getBottomRight());
        }

    }

    private void hideNetworkNotice() {
        if (this.messageShown) {
            // Scales the banner back to (1, 0) with an elastic ease. The COMPLETE trigger selects
            // the network branch of the shared callback, which clears messageShown and hides the
            // table. Every stage touch calls this (see show()).
            Tween.to(this.networkTable, 3, 0.5F).target(1.0F, 0.0F).ease(Elastic.IN).setCallbackTriggers(TweenCallback.COMPLETE).setCallback(this.hideNoticeCallback).start(this.tweenManager);
        }

    }

    /**
     * Runs from buildBackground before the zones, board and players are created. Network games
     * restore nothing here.
     */
    private void restoreControllerState() {
        if (this.game.isComputerGame()) {
            this.matchController.restoreSavedState();
        } else if (this.game.isTournament()) {
            this.tournamentController.restoreTournament();
        }
    }

    /**
     * Outside a computer game and the tournament, only a network game goes on, with the next round.
     * Otherwise an unfinished game resumes when the settings mark it active and starts fresh when
     * not, and a finished one takes the game-over path. The arrow step and the rank request follow
     * in every case.
     */
    private void refreshTurnState() {
        if (!this.game.isComputerGame() && !this.game.isTournament()) {
            if (this.game.isNetworkGame()) {
                this.matchController.startNextRound();
            }

        } else if (!this.gameOver) {
            if (this.settings.isActiveGame()) {
                this.resumeSavedGame();
            } else {
                this.startFreshGame();
            }
        } else {
            this.resumeFinishedGame();
        }

        if (this.arrowVisible) {
            // Forcing mode 34 makes the hint start on the first player's turn, before the arrow is
            // built and sent to step 0.
            this.changeTurnMode(34);
            this.buildArrow();
            this.playArrowForStep(0);
        }

        this.refreshPlayerViews();
        // With no score from the game, the rank is fetched or taken from the cache.
        if (this.game.getScore() == 0) {
            this.requestRankUpdate();
        }
    }

    /**
     * Called from setupGameUi after placePlayers and before the dice and board input are added.
     * Network games restore no turn.
     */
    private void restoreSavedTurn() {
        if (this.game.isComputerGame()) {
            this.matchController.restoreTurn();
        } else if (this.game.isTournament()) {
            this.tournamentController.restoreTourTurn();
        }

    }

    /**
     * Clears game over before starting again: offline outside a computer game the tournament is
     * reset, otherwise the match begins a new game.
     */
    private void startFreshGame() {
        this.setGameOver(false);
        if (!this.game.isComputerGame() && !this.game.isNetworkGame()) {
            this.tournamentController.resetTournament();
        } else {
            this.matchController.restartGame();
        }

    }


    /**
     * Stops the countdown at once, then, after a 3 s delay, shrinks the window to 0 over 0.3 s
     * with smooth interpolation. Only after that does it clear the flags and hide it.
     * closingWindow ignores calls during those 3.3 s.
     */
    void closeNetFailWindow() {
        if (!this.closingWindow) {
            this.closingWindow = true;
            this.startCountdown(false);
            ScaleToAction scaleNetFail = new ScaleToAction();
            scaleNetFail.setScale(0, 0);
            scaleNetFail.setDuration(0.3f);
            scaleNetFail.setInterpolation(Interpolation.smooth);
            this.netFailWindow.addAction(Actions.sequence(Actions.delay(3.0f), scaleNetFail, Actions.run(new Runnable() {
                @Override
                public void run() {
                    GameScreen.this.netFailShown = false;
                    GameScreen.this.netFailWindow.setVisible(false);
                    GameScreen.this.closingWindow = false;
                }
            })));
        }
    }

    private void createZones() {
        // Each zone's parent is the one created before it (Green→Red, Yellow→Green, Blue→Yellow),
        // and Red closes the ring back to Blue. The list order is Red, Green, Yellow, Blue.
        this.zone1 = new ZonePanel("Red", this);
        this.zone2 = new ZonePanel("Green", this);
        this.zone3 = new ZonePanel("Yellow", this);
        this.zone4 = new ZonePanel("Blue", this);
        this.zone1.setParent(this.zone4);
        this.zone2.setParent(this.zone1);
        this.zone3.setParent(this.zone2);
        this.zone4.setParent(this.zone3);
        this.zones.add(this.zone1);
        this.zones.add(this.zone2);
        this.zones.add(this.zone3);
        this.zones.add(this.zone4);
    }

    /**
     * The fonts belong to MainGame and are only referenced here. disposeAll does not dispose them.
     */
    private void loadBoardFonts() {
        this.largeFont = this.game.largeFont;
        this.mediumFont = this.game.mediumFont;
        this.smallFont = this.game.smallFont;
    }

    /**
     * Builds label, scroll-pane, button and text-field styles. The button and text-field styles
     * are copies of skin styles, so changing their fonts leaves the skin's shared styles
     * untouched. Runs in the constructor after loadBoardFonts, whose fonts it reads.
     */
    private void loadBoardStyles() {
        this.largeLabelStyle = new Label.LabelStyle();
        this.largeLabelStyle.font = this.largeFont;
        this.mediumLabelStyle = new Label.LabelStyle();
        this.mediumLabelStyle.font = this.mediumFont;
        this.smallLabelStyle = new Label.LabelStyle();
        this.smallLabelStyle.font = this.smallFont;
        // The scroll bar width follows the height, for example 1920 × 0.012 = 23.04 px.
        float scrollWidth = this.screenHeight * 0.012F;
        NinePatch knobPatch = this.assets.getPatch("splashWhite");
        NinePatch scrollPatch = this.assets.getPatch("splashWhite");
        knobPatch.setColor(new Color(0.7F, 0.7F, 0.7F, 1.0F));
        scrollPatch.setColor(new Color(0.9F, 0.9F, 0.9F, 1.0F));
        this.scrollStyle = new ScrollPane.ScrollPaneStyle();
        this.scrollStyle.vScrollKnob = new TextureRegionDrawable(this.assets.getRegion("hScroll"));
        this.scrollStyle.vScroll = new NinePatchDrawable(scrollPatch);
        this.scrollStyle.vScroll.setMinWidth(scrollWidth);
        this.scrollStyle.vScrollKnob.setMinWidth(scrollWidth);
        this.rectButtonStyle = new TextButton.TextButtonStyle(this.skin.get("rect", TextButton.TextButtonStyle.class));
        this.rectButtonStyle.font = this.mediumFont;
        this.outcome1Style = new TextButton.TextButtonStyle(this.skin.get("outCome1", TextButton.TextButtonStyle.class));
        this.outcome1Style.font = this.mediumFont;
        this.seedInfoStyle = new TextButton.TextButtonStyle(this.skin.get("seedInfo", TextButton.TextButtonStyle.class));
        this.seedInfoStyle.font = this.smallFont;
        // A second, separate copy of the "rect" style, so changes to one do not affect
        // rectButtonStyle.
        this.rectAltStyle = new TextButton.TextButtonStyle(this.skin.get("rect", TextButton.TextButtonStyle.class));
        this.rectAltStyle.font = this.mediumFont;
        Drawable cursor = new TextureRegionDrawable(this.assets.getRegion("cursor"));
        this.textFieldStyle = new TextField.TextFieldStyle(this.skin.get(TextField.TextFieldStyle.class));
        this.textFieldStyle.font = this.smallFont;
        this.textFieldStyle.fontColor = Color.CYAN;
        this.textFieldStyle.background = new NinePatchDrawable(this.assets.getPatch("msg"));
        this.textFieldStyle.cursor = cursor;
        // The cursor is a hundred-and-fiftieth of the width, for example 7.2 px at 1080.
        cursor.setMinWidth(this.screenWidth / 150.0F);
    }

    /**
     * Builds the scene in a fixed order. Backdrop and fullscreen bars come first. Controller state
     * is restored, then zones, the action bar, board renderer and corner frame are built. The
     * zones are laid out on the board, then come the tracks, the dice and a board reset. Players
     * are created after that, then the score panel and message boxes. Later steps read objects
     * made by earlier ones: the score panel reads the board top, and linkMessageBoxes needs the
     * corners and players.
     */
    private void buildBackground() {
        Image backdrop = new Image(this.assets.getCachedBackground());
        backdrop.setSize(this.screenWidth, this.screenHeight);
        backdrop.setPosition(0.0F, 0.0F);
        this.stage.addActor(backdrop);
        // In fullscreen, black bars a twentieth of the height are added. The top bar is always
        // added; the bottom bar only when the platform reports a bottom inset above 0.
        if (this.game.gameService.isFullscreen()) {
            TextureRegionDrawable topBackground = new TextureRegionDrawable(this.assets.getRegion("splashWhite"));
            Table topBar = new Table();
            Table bottomBar = new Table();
            topBar.setBackground(topBackground);
            topBar.setColor(Color.BLACK);
            topBar.setSize(this.screenWidth, this.screenHeight / 20.0F);
            topBar.setPosition(this.screenWidth / 2.0F - topBar.getWidth() / 2.0F, this.screenHeight - topBar.getHeight());
            bottomBar.setBackground(topBackground);
            bottomBar.setColor(Color.BLACK);
            bottomBar.setSize(this.screenWidth, this.screenHeight / 20.0F);
            bottomBar.setPosition(this.screenWidth / 2.0F - topBar.getWidth() / 2.0F, 0.0F);
            this.stage.addActor(topBar);
            if (this.game.gameService.getBottomInset() > 0.0F) {
                this.stage.addActor(bottomBar);
            }
        }

        this.restoreControllerState();
        this.createZones();
        this.buildActionBar();
        this.boardRenderer = new BoardRenderer(this);
        this.cornerFrame = new CornerFrame();
        this.cornerFrame.init(this.boardRenderer.getBoardSize(), this.skin, this.smallLabelStyle, this.mediumLabelStyle);
        this.cornerFrame.addToStage(this.stage);
        final ProfilePicDialog picDialog = new ProfilePicDialog();
        picDialog.build(this);
        // Tapping a corner opens the profile-picture dialog for that slot number.
        this.cornerFrame.setSelectionListener(new CornerSelectionListener() {
            @Override
            public void onSelected(int slot) {
                picDialog.show(slot);
            }
        });
        this.zone1.layoutIn(this.boardRenderer);
        this.zone2.layoutIn(this.boardRenderer);
        this.zone3.layoutIn(this.boardRenderer);
        this.zone4.layoutIn(this.boardRenderer);
        this.boardRenderer.layoutAllTracks();
        this.diceDisplay = new DiceDisplay(this);
        this.boardRenderer.resetBoard();
        // Players are created after resetBoard and the dice, and before the score panel and the
        // message-box links.
        this.createPlayers();
        this.buildScorePanel();
        this.linkMessageBoxes();
    }

    /**
     * In the tournament the tournament controller creates the players; in a computer game or
     * online the match controller does.
     */
    private void createPlayers() {
        if (!this.game.isComputerGame() && !this.game.isNetworkGame()) {
            if (this.game.isTournament()) {
                this.tournamentController.createStagePlayers();
            }
        } else {
            this.matchController.createPlayers();
        }

    }

    /**
     * Board style 30 puts the local player in corners 1 and 4 and the opponent in 2 and 3. Style
     * 31 uses 1 and 3 and hides 2 and 4. Any other style puts the player in 1 and 3 and the
     * opponent in 2 and 4. The tournament gives each of the four players a corner, with the
     * string "null" as avatar for the three others.
     */
    private void refreshProfileSlots() {
        this.cornerFrame.setImagesVisible(this.settings.showProfileImage);
        this.cornerFrame.setNamesVisible(this.settings.showName);
        if (!this.game.isTournament()) {
            switch (this.settings.boardStyle) {
                case 30:
                    // Arguments are name, picture id, avatar region, border region, slot and
                    // whether the slot belongs to the local player.
                    this.cornerFrame.setCornerContent(this.human.getNote(), FacebookProfile.getFbId(), this.playerRegion(), this.profileBorderRegion(), 1, true);
                    this.cornerFrame.setCornerContent(this.human.getNote(), FacebookProfile.getFbId(), this.playerRegion(), this.profileBorderRegion(), 4, true);
                    this.cornerFrame.setCornerContent(this.robot1.getNote(), this.game.opponentPictureId, this.opponentRegion(), this.profileBorderRegion(), 2, false);
                    this.cornerFrame.setCornerContent(this.robot1.getNote(), this.game.opponentPictureId, this.opponentRegion(), this.profileBorderRegion(), 3, false);
                    return;
                case 31:
                    this.cornerFrame.setCornerContent(this.human.getNote(), FacebookProfile.getFbId(), this.playerRegion(), this.profileBorderRegion(), 1, true);
                    this.cornerFrame.setCornerContent(this.robot1.getNote(), this.game.opponentPictureId, this.opponentRegion(), this.profileBorderRegion(), 3, false);
                    this.cornerFrame.hideCorner(2);
                    this.cornerFrame.hideCorner(4);
                    return;
                default:
                    this.cornerFrame.setCornerContent(this.human.getNote(), FacebookProfile.getFbId(), this.playerRegion(), this.profileBorderRegion(), 1, true);
                    this.cornerFrame.setCornerContent(this.human.getNote(), FacebookProfile.getFbId(), this.playerRegion(), this.profileBorderRegion(), 3, true);
                    this.cornerFrame.setCornerContent(this.robot1.getNote(), this.game.opponentPictureId, this.opponentRegion(), this.profileBorderRegion(), 2, false);
                    this.cornerFrame.setCornerContent(this.robot1.getNote(), this.game.opponentPictureId, this.opponentRegion(), this.profileBorderRegion(), 4, false);
            }
        } else {
            this.cornerFrame.setCornerContent(this.human.getNote(), FacebookProfile.getFbId(), this.playerRegion(), this.assets.getRegion("profile_border"), 1, true);
            this.cornerFrame.setCornerContent(this.robot1.getNote(), "null", this.opponentRegion(), this.profileBorderRegion(), 2, false);
            this.cornerFrame.setCornerContent(this.robot2.getNote(), "null", this.thirdRegion(), this.profileBorderRegion(), 3, false);
            this.cornerFrame.setCornerContent(this.robot3.getNote(), "null", this.fourthRegion(), this.profileBorderRegion(), 4, false);
        }

    }

    /**
     * Online only, and only when opponentPictureId is not the string "null". Downloaded bytes go to the
     * lobby dialog; errors are ignored.
     */
    private void loadOpponentAvatar() {
        if (this.game.isNetworkGame() && !this.game.opponentPictureId.equals("null")) {
            CloudManager.getInstance().loadProfileFile(this.game.opponentPictureId, new DownloadCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onData(byte[] bytes) {
                    GameScreen.this.game.opponentAvatarLoader.setTextureFromBytes(bytes, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onFailure(Exception error) {
                }
            });
        }

    }

    /**
     * Offline outside a computer game, the tournament queues the next player; otherwise the match
     * is resigned.
     */
    private void finishTurnOrQuit() {
        if (!this.game.isComputerGame() && !this.game.isNetworkGame()) {
            this.tournamentController.queueNextPlayer();
        } else {
            this.matchController.resign();
        }

    }

    /**
     * A cached rank is used at once. Otherwise the score service is asked, and only the rank it
     * returns is used; its score is ignored.
     */
    private void requestRankUpdate() {
        if (this.game.isRankCached()) {
            this.updateRankLabels(this.game.getRank());
        } else {
            this.game.gameService.loadPlayerScore(new PairListener() {
                @Override
                public void onPair(int score, int rank) {
                    GameScreen.this.updateRankLabels(rank);
                }
            });
        }
    }

    /**
     * Hides overlay 0 and applies the music setting. Online, the hide is posted to run on the
     * render thread's next loop.
     */
    private void scheduleExit() {
        if (this.game.isNetworkGame()) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    GameScreen.this.game.setOverlayVisible(false, 0);
                }
            });
        } else {
            this.game.setOverlayVisible(false, 0);
        }

        this.soundPlayer.setMusicMode(this.settings.musicId);
    }

    /**
     * The 0.2 s delay is counted in render frames, since delayedAction is updated in render(). Until it
     * fires, no back-key handling is installed.
     */
    private void scheduleSetup() {
        this.delayedAction = new DelayedAction();
        this.delayedAction.schedule(0.2F, new DelayedAction.Callback() {
            @Override
            public void call() {
                GameScreen.this.addBackKeyHandler();
                // Online when not hosting, the player is told a setting is in use.
                if (GameScreen.this.game.isNetworkGame() && !GameScreen.this.game.isHost()) {
                    GameScreen.this.showDialog(GameScreen.this.game.formatText("settingInUse"), true, false, null);
                }

                GameScreen.this.scheduleExit();
            }
        });
    }

    /**
     * In a computer game the second player is put in auto mode. Clearing activeGame makes the next
     * refreshTurnState start a new game instead of resuming.
     */
    private void restartMatch() {
        if (this.game.isComputerGame()) {
            this.robot1.setAutoMode(true);
        }

        this.settings.setActiveGame(false);
        this.resetTurnState();
    }


    /**
     * start=true starts the timer and schedules a task that first runs after 2 s and then every
     * second. From 150 it reaches 0 on the run at 151 s. It then stops and clears the timer, puts
     * the count back to 150 and shows "closeNetFailInfo"; declining that dialog finishes the game.
     * start=false stops, clears and resets without a dialog.
     */
    private void startCountdown(boolean start) {
        if (this.countdownTimer != null) {
            if (start) {
                this.countdownTimer.start();
                this.countdownTimer.scheduleTask(new Timer.Task() {
                    @Override
                    public void run() {
                        GameScreen.this.countdownSeconds -= 1;
                        if (GameScreen.this.countdownLabel != null) {
                            GameScreen.this.countdownLabel.setText(GameScreen.this.countdownSeconds);
                        }

                        // The reset to 150 comes before the dialog, so a later start counts the
                        // full time again.
                        if (GameScreen.this.countdownSeconds <= 0) {
                            GameScreen.this.countdownTimer.stop();
                            GameScreen.this.countdownTimer.clear();
                            GameScreen.this.countdownSeconds = 150;
                            GameScreen.this.showDialog(GameScreen.this.game.formatText("closeNetFailInfo"), true, false, new ActionListener() {
                                @Override
                                public void onDecline() {
                                    GameScreen.this.game.finishGame();
                                    GameScreen.this.game.setOverlayVisible(true, 1);
                                }

                                @Override
                                public void onAccept() {
                                }
                            });
                        }

                    }
                }, 2.0F, 1.0F);
            } else {
                this.countdownTimer.stop();
                this.countdownTimer.clear();
                this.countdownSeconds = 150;
            }
        }

    }

    /**
     * Tournament only. When a player is both out and finished, the red "out" mark wins over
     * "finished".
     */
    public void showFinishedMarks() {
        if (this.game.isTournament()) {
            if (this.human.isDead()) {
                this.human.showMessage(this.game.formatText("out"), Color.RED);
            } else if (this.human.isFinishedOrDead()) {
                this.human.showMessage(this.game.formatText("finished"), Color.WHITE);
            }

            if (this.robot1.isDead()) {
                this.robot1.showMessage(this.game.formatText("out"), Color.RED);
            } else if (this.robot1.isFinishedOrDead()) {
                this.robot1.showMessage(this.game.formatText("finished"), Color.WHITE);
            }

            if (this.robot2.isDead()) {
                this.robot2.showMessage(this.game.formatText("out"), Color.RED);
            } else if (this.robot2.isFinishedOrDead()) {
                this.robot2.showMessage(this.game.formatText("finished"), Color.WHITE);
            }

            if (this.robot3.isDead()) {
                this.robot3.showMessage(this.game.formatText("out"), Color.RED);
            } else if (this.robot3.isFinishedOrDead()) {
                this.robot3.showMessage(this.game.formatText("finished"), Color.WHITE);
            }
        }

    }

    private TextureRegion profileBorderRegion() {
        return this.assets.getRegion("profile_border");
    }

    /**
     * Does nothing when the platform prefix is the text "null". On a successful license check, the
     * receipt is submitted under "purchase". When the service accepts it, the board with the
     * returned id is deleted. Cancel, restore and failure results are ignored.
     */
    private void checkPurchase(String token) {
        this.purchaseId = BoardFiles.getPlatformPrefix();
        if (!this.purchaseId.equals("null")) {
            BoardFiles.checkLicense(token, new LicenseCallback() {
                @Override
                public void onSuccess(String boardId, String receipt) {
                    GameScreen.this.game.gameService.submitScore("purchase", GameScreen.this.purchaseId, receipt, new ActionListener() {
                        @Override
                        public void onAccept() {
                            BoardFiles.deleteBoard(boardId);
                        }

                        @Override
                        public void onDecline() {
                        }
                    });
                }

                @Override
                public void onCancel(String message) {
                }

                @Override
                public void onRestore(String message) {
                }

                @Override
                public void onFailure(String message) {
                }
            });
        }
    }

    /**
     * Counts dead players only, skipping empty slots; hasMoreThanTwo uses it.
     * countFinishedPlayers also counts finished players.
     */
    private int countOutPlayers() {
        int count = 0;
        if (this.human != null && this.human.isDead()) {
            ++count;
        }

        if (this.robot1 != null && this.robot1.isDead()) {
            ++count;
        }

        if (this.robot2 != null && this.robot2.isDead()) {
            ++count;
        }

        if (this.robot3 != null && this.robot3.isDead()) {
            ++count;
        }

        return count;
    }

    /**
     * Clears game over and, in a computer game or the tournament, replays the saved state. Other
     * modes only get the game-over flag cleared.
     */
    private void resumeSavedGame() {
        this.setGameOver(false);
        if (this.game.isComputerGame()) {
            this.matchController.replayMatch();
        } else if (this.game.isTournament()) {
            this.tournamentController.refreshTournament();
        }

    }

    /**
     * Runs in the constructor right after buildBackground, so the players created there are
     * already set up.
     */
    private void setupPlayers() {
        if (this.game.isComputerGame() || this.game.isNetworkGame()) {
            this.matchController.setupBoard();
            this.matchController.resetAnimation();
        } else if (this.game.isTournament()) {
            this.tournamentController.arrangeStages();
        }

    }

    /**
     * Nothing is written when neither the tournament nor a computer game applies. loadGameOver
     * reads the same keys, and a missing key reads as false.
     */
    private void saveGameOver() {
        if (this.game.isTournament()) {
            this.prefs.putBoolean("tourGameOver", this.gameOver).flush();
        } else if (this.game.isComputerGame()) {
            this.prefs.putBoolean("normGameOver", this.gameOver).flush();
        }

    }

    /**
     * Called in the constructor before either controller exists. A missing key reads as false, and
     * network games keep the field's default false.
     */
    private void loadGameOver() {
        if (this.game.isTournament()) {
            this.gameOver = this.prefs.getBoolean("tourGameOver");
        } else if (this.game.isComputerGame()) {
            this.gameOver = this.prefs.getBoolean("normGameOver");
        }

    }

    /**
     * The four region helpers map seats to image names in settings: human, robot1, robot2 and
     * robot3.
     */
    private TextureRegion playerRegion() {
        return this.assets.getRegion(this.settings.humanImage);
    }

    private TextureRegion opponentRegion() {
        return this.assets.getRegion(this.settings.robot1Image);
    }

    private TextureRegion thirdRegion() {
        return this.assets.getRegion(this.settings.robot2Image);
    }

    /**
     * In the tournament this clears auto mode, and setupGameUi then clears it again through
     * clearPlayersAutoMode.
     */
    private void placePlayers() {
        if (!this.game.isComputerGame() && !this.game.isNetworkGame()) {
            if (this.game.isTournament()) {
                this.tournamentController.clearAutoMode();
            }
        } else {
            this.matchController.layoutByStage();
        }

    }

    private TextureRegion fourthRegion() {
        return this.assets.getRegion(this.settings.robot3Image);
    }

    private void loadArrowPref() {
        // A missing key means on. For example, a first launch shows the arrow, and once hideArrow
        // has stored false it stays off.
        this.arrowVisible = !this.prefs.contains("showArrow") || this.prefs.getBoolean("showArrow");
    }

    private void clearPlayersAutoMode() {
        if (!this.game.isComputerGame() && !this.game.isNetworkGame()) {
            if (this.game.isTournament()) {
                this.tournamentController.clearAutoMode();
            }
        } else {
            this.matchController.clearAutoMode();
        }

    }

    /**
     * Each call copies the named skin style, so the font override applies to this button only. The
     * label starts as "0", which isBlankOrZero treats as "no value".
     */
    public TextButton makeOutcomeButton(String styleName, BitmapFont font) {
        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(this.skin.get(styleName, TextButton.TextButtonStyle.class));
        style.font = font;
        return new TextButton("0", style);
    }

    void setSelectedPlayer(TourPlayer player) {
        this.selectedPlayer = player;
    }

    public int getTurnMode() {
        return this.currentTurnMode;
    }

    public void setDialogOpen(boolean open) {
        this.dialogOpen = open;
    }

    public TourPlayer getCurrentPlayer() {
        return this.currentPlayer;
    }

    String getWinnerName() {
        return this.winnerName;
    }

    /**
     * 0 turns music off and unchecks the button, while 1 and 2 turn it on. The choice goes to
     * settings, the sound player and the flushed "musicId" pref. Any other value changes nothing;
     * case 2 falls into the empty default.
     */
    public void setMusicChoice(int musicId) {
        switch (musicId) {
            case 0:
                this.musicButton.setChecked(false);
                this.settings.musicId = 0;
                this.soundPlayer.setMusicMode(0);
                this.prefs.putInteger("musicId", 0);
                this.prefs.flush();
                return;
            case 1:
                this.musicButton.setChecked(true);
                this.settings.musicId = 1;
                this.soundPlayer.setMusicMode(1);
                this.prefs.putInteger("musicId", 1);
                this.prefs.flush();
                return;
            case 2:
                this.musicButton.setChecked(true);
                this.settings.musicId = 2;
                this.soundPlayer.setMusicMode(2);
                this.prefs.putInteger("musicId", 2);
                this.prefs.flush();
            default:
        }
    }

    /**
     * Requires show() to have created resultWindow. The window is loaded with currentPlayer before
     * it shows and the applause plays.
     */
    void showWinnerResult() {
        this.resultWindow.updatePlayer(this.currentPlayer);
        this.resultWindow.show();
        this.soundPlayer.playApplause();
    }

    public boolean isAdvancedMode() {
        // These level checks compare the opponentLevel text exactly, including case, and throw if
        // it is null.
        return this.settings.opponentLevel.equals("Advanced");
    }

    public void setBoardVisible(boolean visible) {
        // Tournament only, since tournamentController is null in every other mode.
        this.tournamentController.onHide(visible);
    }

    public boolean isCustomMode() {
        // True when the game level and the opponent level strings are equal.
        return this.settings.gameLevel.equals(this.settings.opponentLevel);
    }

    public boolean isEasyMode() {
        return this.settings.opponentLevel.equals("Easy");
    }

    public void changeTurnMode(int mode) {
        // The notice is decided by the mode as passed, before any fallback below. In the
        // tournament, an unknown mode such as 99 hides the notice and only afterwards becomes 34,
        // and the notice is not looked at again.
        this.currentTurnMode = mode;
        if (mode == this.human.getLevel()) {
            this.showTurnNotice();
        } else {
            this.hideTurnNotice();
        }

        // Offline outside a computer game, modes apply only in the tournament or local mode, and any
        // unknown mode falls back to 34. In a computer game or online only 34 and 36 are kept; 35,
        // 37 and anything else become 34.
        if (!this.game.isComputerGame() && !this.game.isNetworkGame()) {
            // Offline outside these two modes, the mode is stored as given and no player's auto
            // mode changes.
            if (this.game.isTournament() ||
                this.game.isLocalMode()) {
                switch (mode) {
                    case 34:
                        this.human.setAutoMode(false);
                        break;
                    case 35:
                        this.robot2.setAutoMode(false);
                        break;
                    case 36:
                        this.robot1.setAutoMode(false);
                        break;
                    case 37:
                        this.robot3.setAutoMode(false);
                        break;
                    default:
                        this.human.setAutoMode(false);
                        this.currentTurnMode = 34;
                }

            }
        } else {
            switch (mode) {
                case 34:
                    this.human.setAutoMode(false);
                    break;
                case 35:
                case 37:
                default:
                    this.human.setAutoMode(false);
                    this.currentTurnMode = 34;
                    break;
                case 36:
                    this.robot1.setAutoMode(false);
            }
        }

    }


    public boolean isGameOver() {
        return this.gameOver;
    }

    public void setDialogFlag(boolean flag) {
    }

    public boolean isHardMode() {
        return this.settings.opponentLevel.equals("Hard");
    }

    /**
     * Also records the player's name as winner name. A null or empty name becomes "Human".
     */
    public void setCurrentPlayer(TourPlayer player) {
        this.currentPlayer = player;
        this.setWinnerName(player.name);
    }

    /**
     * False while human is null, or when the stored mode is not its level.
     */
    public boolean isLocalTurn() {
        if (this.human != null) {
            if (this.currentTurnMode == this.human.getLevel()) {
                return true;
            }
        }

        return false;
    }

    public void setWinnerName(String name) {
        // Null or empty becomes "Human", so getWinnerName gives the text "null" only before any
        // name is set.
        this.winnerName = name != null && !name.equals("") ? name : "Human";
    }


    boolean isHumanCurrent() {
        // Uses TourPlayer.equals, and is false while no current player is set.
        return this.currentPlayer != null && this.currentPlayer.equals(this.human);
    }

    /**
     * Shown only when it is not the local player's turn, unless forced. messageShown stays true
     * until the callback reports COMPLETE.
     */
    void showMessage(String text, int alignment, boolean force) {
        if (!this.isLocalTurn() || force) {
            this.networkLabel.setText(text);
            this.networkLabel.setAlignment(alignment);
            // Stops any show or hide tween already running on the banner, so a new message
            // restarts the sequence from its current scale.
            this.tweenManager.killTarget(this.networkTable);
            this.networkTable.setVisible(true);
            this.messageShown = true;
            this.networkTable.toFront();
            // One sequence scales in over 0.5 s, holds for 10 s and scales out over 0.5 s, 11 s in
            // all. COMPLETE then fires the shared callback's network branch.
            Timeline.createSequence().beginSequence().push(Tween.to(this.networkTable, 3, 0.5F).target(1.0F, 1.0F).ease(Elastic.INOUT)).pushPause(10.0F).push(Tween.to(this.networkTable, 3, 0.5F).target(1.0F, 0.0F).ease(Elastic.IN)).end().setCallbackTriggers(TweenCallback.COMPLETE).setCallback(this.hideNoticeCallback).start(this.tweenManager);
        }
    }

    public boolean isNormalMode() {
        return this.settings.opponentLevel.equals("Normal");
    }

    /**
     * Builds a new ConfirmDialog on each call, with the "important" caption and fixed colours. The
     * two flags and the listener go straight to ConfirmDialog.show.
     */
    public void showDialog(String text, boolean confirmable, boolean cancellable, ActionListener listener) {
        var dialog = new ConfirmDialog(this);
        dialog.setTransparent(true);
        dialog.setBackgroundColor(Color.GREEN);
        dialog.setCaption(this.game.formatText("important"));
        dialog.setTextColors(null, Color.YELLOW);
        dialog.show(text, confirmable, cancellable, listener);
    }

    /**
     * True outside the tournament once at least one player is finished or dead.
     */
    public boolean hasFinishedPlayer() {
        int finished = this.countFinishedPlayers();
        return !this.game.isTournament() && finished >= 1;
    }

    /**
     * In the tournament the turn advances. In a computer or network game the match result is
     * shown.
     */
    public void showRoundResult() {
        if (!this.game.isComputerGame() && !this.game.isNetworkGame()) {
            if (this.game.isTournament()) {
                this.tournamentController.advanceTurn();
            }
        } else {
            this.matchController.showResult();
        }

    }

    public void showOpponentNotReady() {
        this.messageDialog.show(this.game.formatText("oppNotReady"));
    }

    public boolean isRobot1Turn() {
        // These turn checks are false while the seat is empty.
        return this.robot1 != null && this.currentTurnMode == this.robot1.getLevel();
    }

    /**
     * Posts the dialog to the render thread, so it can be requested from any thread. It appears on
     * the next loop, captioned "exit" and cancellable.
     */
    public void showExitDialog(final String text, final boolean interrupt, final boolean allowRetry, final ActionListener listener) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                ConfirmDialog dialog = new ConfirmDialog(GameScreen.this);

                dialog.setCancellable(true);
                dialog.setTransparent(true);
                dialog.setBackgroundColor(Color.GREEN);
                dialog.setCaption(GameScreen.this.game.formatText("exit"));
                dialog.setTextColors(null, Color.YELLOW);
                dialog.show(text, interrupt, allowRetry, listener);
            }
        });
    }

    public boolean isRobot2Turn() {
        return this.robot2 != null && this.currentTurnMode == this.robot2.getLevel();
    }

    /**
     * Only after markSurrendered. Both answers set surrenderExit and show overlay 1.
     */
    public void confirmSurrender() {
        if (this.surrendered) {
            this.showExitDialog(this.game.formatText("surrenderExit"), true, false, new ActionListener() {
                @Override
                public void onAccept() {
                    GameScreen.this.game.surrenderExit = true;
                    GameScreen.this.game.setOverlayVisible(true, 1);
                }

                @Override
                public void onDecline() {
                    GameScreen.this.game.surrenderExit = true;
                    GameScreen.this.game.setOverlayVisible(true, 1);
                }
            });
        }

    }

    public boolean isRobot3Turn() {
        return this.robot3 != null && this.currentTurnMode == this.robot3.getLevel();
    }

    public boolean isArrowVisible() {
        return this.arrowVisible;
    }

    /**
     * True once show() has built the turn notice.
     */
    public boolean isDisplayReady() {
        return this.turnLabel != null;
    }

    /**
     * No guided mode exists, so a piece that gets home always hands on to its owner.
     */
    public boolean isGuided() {
        return false;
    }

    /**
     * The tournament, with at least three players finished or dead.
     */
    public boolean hasThreeOrMore() {
        int finished = this.countFinishedPlayers();
        return this.game.isTournament() && finished >= 3;
    }

    public boolean isTourTurnAllowed() {
        // The mode check runs first, so the possibly null tournament controller is reached only in
        // the tournament.
        return this.game.isTournament() && this.tournamentController.isActive();
    }

    public void showTurnNotice() {
        // Shown only once the notice exists, when the "showTurn" setting is on, when
        // human.countTotal() is not 0, the local player is not out and the notice is not already
        // up. Any running tween on the table is stopped before it scales in over 0.5 s.
        if (this.turnLabel != null && this.settings.showTurn && this.human.countTotal() != 0 && !this.human.isDead() && !this.turnTextShown) {
            this.turnTextShown = true;
            this.tweenManager.killTarget(this.turnTable);
            this.turnTable.setVisible(true);
            Tween.to(this.turnTable, 3, 0.5F).target(1.0F, 1.0F).ease(Elastic.INOUT).start(this.tweenManager);
        }

    }

    void clearRecentLists() {
        // Clears both histories, so isRecentMove and isRecentRoll return false until new pushes.
        this.recentMoves.clear();
        this.recentRolls.clear();
    }

    /**
     * The tournament, with more than two dead players.
     */
    public boolean hasMoreThanTwo() {
        int out = this.countOutPlayers();
        return this.game.isTournament() && out > 2;
    }

    /**
     * Ignored while already shown. typingShown clears, and the scale returns to 0, when the
     * callback reports COMPLETE.
     */
    public void showTypingBanner() {
        if (!this.typingShown) {
            // The banner goes in front of other actors and is re-labelled with the opponent's
            // name, or a generic text when none is set.
            this.typingTable.toFront();
            this.typingShown = true;
            if (this.settings.robot1Name != null && !this.settings.robot1Name.isEmpty()) {
                this.typingLabel.setText(this.settings.robot1Name + " " + this.game.formatText("typing"));
            } else {
                this.typingLabel.setText(this.game.formatText("typingMsg"));
            }
            // Tween.set first puts the scale at (1, 0), so each run unfolds from a collapsed
            // banner. It then grows over 0.5 s, holds 5 s and folds over 0.5 s, 6 s in all.
            Timeline.createSequence().push(Tween.set(this.typingTable, 3).target(1.0F, 0.0F)).push(Tween.to(this.typingTable, 3, 0.5F).target(1.0F, 1.0F)).pushPause(5.0F).push(Tween.to(this.typingTable, 3, 0.5F).target(1.0F, 0.0F)).setCallbackTriggers(TweenCallback.COMPLETE).setCallback(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    if (type == TweenCallback.COMPLETE) {
                        GameScreen.this.typingTable.setScale(0.0F, 0.0F);
                        GameScreen.this.typingShown = false;

                    }

                }
            }).start(this.tweenManager);
        }

    }

    /**
     * Builds "clientInfo1 <opponent name> clientInfo2" in the shared builder and shows it in the
     * message dialog.
     */
    void showClientInfo() {
        this.messageBuilder.length = 0;
        this.messageBuilder.append(this.game.formatText("clientInfo1")).append(" ").append(this.settings.robot1Name).append(" ").append(this.game.formatText("clientInfo2"));
        this.messageDialog.show(this.messageBuilder.toString());
    }

    /**
     * The match controller is told only when the result window was actually showing. Before that
     * (the last move still playing, or the award up) the window closes as soon as it shows.
     */
    public void continueGame() {
        if (this.resultWindow.isShowing()) {
            this.resultWindow.hide();
            this.matchController.switchActivePlayer();
        } else {
            this.resultWindow.continued = true;
        }

        this.showDialog(this.game.formatText("youCanContinue"), true, false, null);
    }

    /**
     * Order per frame: tweens, then stage act and draw, then Ticker.tick, dice faces, chat window
     * and the delayed action. Stage.act() with no argument uses the frame delta capped at 1/30 s.
     */
    @Override
    public void render(float delta) {
        if (this.tweenManager != null) {
            this.tweenManager.update(delta);
        }

        if (this.stage != null) {
            this.stage.act();
            this.stage.draw();
            Ticker.tick();
        }

        if (this.diceDisplay != null) {
            this.diceDisplay.showRandomFaces();
        }

        if (this.chatWindow != null) {
            this.chatWindow.updateStage(this.stage);
        }

        if (this.delayedAction != null) {
            this.delayedAction.update();
        }

    }


    /**
     * Searches recentMoves; isRecentRoll searches recentRolls.
     */
    public boolean isRecentMove(int value) {
        if (this.recentMoves.isEmpty()) {
            return false;
        } else {
            for (int index = 0; index < this.recentMoves.size; ++index) {
                int entry = this.recentMoves.get(index);
                if (value == entry) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Applies the same flag to every seat that exists.
     */
    void setPlayersAutoMode(boolean selected) {
        if (this.human != null) {
            this.human.setAutoMode(selected);
        }

        if (this.robot1 != null) {
            this.robot1.setAutoMode(selected);
        }

        if (this.robot2 != null) {
            this.robot2.setAutoMode(selected);
        }

        if (this.robot3 != null) {
            this.robot3.setAutoMode(selected);
        }

    }

    /**
     * Does nothing unless the result window is showing. In the tournament it clears auto mode, and
     * in a computer or network game it switches the active player.
     */
    void endTurnIfActive() {
        if (this.resultWindow.isShowing()) {
            if (!this.game.isComputerGame() && !this.game.isNetworkGame()) {
                if (this.game.isTournament()) {
                    this.tournamentController.clearAutoMode();
                }
            } else {
                this.matchController.switchActivePlayer();
            }

        }
    }

    /**
     * Marks and stores game over, tells the session the opponent is ready, refreshes the local
     * pieces, names the local player winner and adds one to its score before the round result is
     * shown. The back key calls this while dialogOpen is set.
     */
    public void declareHumanWinner() {
        this.setGameOver(true);
        GameSession.getInstance().setOpponentReady(true);
        this.human.refreshPieces();
        this.setWinnerName(this.human.name);
        this.human.score += 1;
        this.showRoundResult();
    }

    /**
     * Sets the flag that confirmSurrender checks, then asks the local player to finish.
     */
    public void markSurrendered() {
        this.surrendered = true;
        this.human.tryFinish();

    }

    /**
     * Stops sound, pauses the tweens and saves before the game is finished.
     */
    @Override
    public void hide() {
        this.soundPlayer.stopAll();
        this.game.onPauseToggle(false);
        this.tweenManager.pause();
        this.saveGame();
        this.game.finishGame();
    }

    /**
     * MainGame frees the screen itself through disposeAll().
     */
    @Override
    public void dispose() {
    }

    public void showOverlay() {
        this.game.setOverlayVisible(true, 1);
    }

    Button buildOkButton() {
        return new Button(this.skin, "ok");
    }

    TextButton buildPlainButton(String text) {
        return new TextButton(text, this.rectButtonStyle);
    }

    /**
     * Both notices pass force=true, so they show even on the local turn. Alignment 1 is libGDX's
     * Align.center.
     */
    public void showResumedNotice() {
        this.showMessage(this.settings.robot1Name + " " + this.game.formatText("hasResumed"), 1, true);
    }

    public void showPausedNotice() {
        this.showMessage(this.settings.robot1Name + " " + this.game.formatText("hasPaused"), 1, true);
    }

    /**
     * Submits the local score, then updates the labels and stored rank from the rank the service
     * returns.
     */
    public void requestLeaderboard() {
        this.game.gameService.submitLeaderboardScore(this.human.score, new PairListener() {
            @Override
            public void onPair(int score, int rank) {
                GameScreen.this.updateRankLabels(rank);
            }
        });
    }

    /**
     * Offline only. forNow=true stops the bounce and hides the arrow so a later step can show it
     * again. false also stores "showArrow" off and removes the actor from the stage.
     */
    public void dismissArrow(boolean forNow) {
        if (this.arrowVisible) {
            if (!this.game.isNetworkGame()) {
                if (forNow) {
                    this.tweenManager.killTarget(this.arrowImage);
                    this.arrowImage.setVisible(false);
                } else {
                    this.hideArrow();
                    this.tweenManager.killTarget(this.arrowImage);
                    this.stage.getRoot().removeActor(this.arrowImage, true);
                }
            }
        }

    }

    /**
     * Writes die one, die two and their sum onto the three buttons.
     */
    public void refreshOutcomeLabels() {
        this.outcome1Button.getLabel().setText(this.diceDisplay.getDieOne());
        this.outcome2Button.getLabel().setText(this.diceDisplay.getDieTwo());
        this.outcome3Button.getLabel().setText(this.diceDisplay.getSum());
    }

    public void hideTurnNotice() {
        // The END trigger selects the turn branch of the shared callback, which clears
        // turnTextShown and hides the table.
        if (this.turnTextShown) {
            Tween.to(this.turnTable, 3, 0.5F).target(1.0F, 0.0F).ease(Elastic.IN).setCallbackTriggers(TweenCallback.END).setCallback(this.hideNoticeCallback).start(this.tweenManager);
        }

    }

    /**
     * With five entries held, index 4, the latest one, is removed before the add. For example
     * [1,2,3,4,5] plus 6 becomes [1,2,3,4,6], so the first four stay.
     */
    public void pushRecentRoll(int value) {
        if (this.recentRolls.size >= 5) {
            this.recentRolls.removeIndex(4);
        }

        this.recentRolls.add(value);
    }

    /**
     * Clears game over. Offline outside a computer game the tournament is reset; otherwise the
     * match shows its game-over state.
     */
    protected void resumeFinishedGame() {
        this.setGameOver(false);
        if (!this.game.isComputerGame() && !this.game.isNetworkGame()) {
            this.tournamentController.resetTournament();
        } else {
            this.matchController.showResult();
        }

    }

    public void refreshScoreLabels() {
        this.myScoreLabel.setText(this.human.score);
        this.winsLabel.setText(this.game.formatText("win") + " " + this.human.score);
    }

    /**
     * Clears game over and refreshes the players. In the tournament, tournament players and the
     * dice roll are reset; in a computer game or online, dialogOpen is cleared first.
     */
    void resetTurnState() {
        this.setGameOver(false);
        this.refreshPlayerViews();
        if (!this.game.isComputerGame() && !this.game.isNetworkGame()) {
            if (this.game.isTournament()) {
                this.tournamentController.resetTournament();
                this.diceDisplay.clearRoll();
            }
        } else {
            this.dialogOpen = false;
            this.matchController.restartGame();
        }

    }


    /**
     * Steps 0, 1 and 2 place the arrow high, mid and low. Other values, and network games, do
     * nothing.
     */
    public void playArrowForStep(int step) {
        if (this.arrowVisible && !this.game.isNetworkGame()) {
            switch (step) {
                case 0:
                    this.animateArrowHigh();
                    break;
                case 1:
                    this.animateArrowMid();
                    break;
                case 2:
                    this.animateArrowLow();
            }
        }

    }

    /**
     * Same five-entry rule as pushRecentRoll: at five entries the last one is replaced.
     */
    public void pushRecentMove(int value) {
        if (this.recentMoves.size >= 5) {
            this.recentMoves.removeIndex(4);
        }

        this.recentMoves.add(value);
    }

    /**
     * Joins "errorMsg3" and "errorMsg1" into one message. Declining shows overlay 1.
     */
    public void showErrorDialog() {
        this.showDialog(this.game.formatText("errorMsg3") + " " + this.game.formatText("errorMsg1"), true, false, new ActionListener() {
            @Override
            public void onDecline() {
                GameScreen.this.game.setOverlayVisible(true, 1);
            }

            @Override
            public void onAccept() {
            }
        });
    }

    /**
     * Refreshes the score-panel names and writes corner names with the same boardStyle mapping as
     * refreshProfileSlots. Style 31 leaves corners 2 and 4 untouched.
     */
    void refreshPlayerLabels() {
        if (this.playerNameLabel != null) {
            this.playerNameLabel.setText(this.settings.playerName);
        }

        if (this.opponentNameLabel != null) {
            this.opponentNameLabel.setText(this.settings.robot1Name);
        }

        // Style 30 puts the player in corners 1 and 4, and the default case puts it in 1 and 3.
        switch (this.settings.boardStyle) {
            case 30:
                this.cornerFrame.setCornerText(this.settings.playerName, 1);
                this.cornerFrame.setCornerText(this.settings.playerName, 4);
                this.cornerFrame.setCornerText(this.settings.robot1Name, 2);
                this.cornerFrame.setCornerText(this.settings.robot1Name, 3);
                break;
            case 31:
                this.cornerFrame.setCornerText(this.settings.playerName, 1);
                this.cornerFrame.setCornerText(this.settings.robot1Name, 3);
                break;
            default:
                this.cornerFrame.setCornerText(this.settings.playerName, 1);
                this.cornerFrame.setCornerText(this.settings.playerName, 3);
                this.cornerFrame.setCornerText(this.settings.robot1Name, 2);
                this.cornerFrame.setCornerText(this.settings.robot1Name, 4);
        }

    }

    /**
     * Offline only. Pauses the seat whose mode is current: 34 human, 35 robot2, 36 robot1, 37
     * robot3. Other modes do nothing.
     */
    public void pauseTurnPlayer() {
        if (!this.game.isNetworkGame()) {
            switch (this.currentTurnMode) {
                case 34:
                    if (this.human != null) {
                        this.human.onPause();
                    }
                    break;
                case 35:
                    if (this.robot2 != null) {
                        this.robot2.onPause();
                    }
                    break;
                case 36:
                    if (this.robot1 != null) {
                        this.robot1.onPause();
                    }
                    break;
                case 37:
                    if (this.robot3 != null) {
                        this.robot3.onPause();
                    }
            }

        }
    }

    public boolean isRecentRoll(int value) {
        if (this.recentRolls.isEmpty()) {
            return false;
        } else {
            for (int index = 0; index < this.recentRolls.size; ++index) {
                int entry = this.recentRolls.get(index);
                if (value == entry) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Unlike refreshOutcomeLabels, the dice roll is cleared first, so the buttons show the cleared
     * values.
     */
    public void refreshOutcomeButtons() {
        this.diceDisplay.clearRoll();
        this.outcome1Button.getLabel().setText(this.diceDisplay.getDieOne());
        this.outcome2Button.getLabel().setText(this.diceDisplay.getDieTwo());
        this.outcome3Button.getLabel().setText(this.diceDisplay.getSum());
    }

    /**
     * Stores the image name for the slot in settings, then redraws every corner from settings.
     */
    public void setPlayerImage(int slot, String name) {
        this.settings.setImage(slot, name);
        this.refreshProfileSlots();
    }

    /**
     * Walks the seed list up to the size it had when the loop began, skipping null entries.
     */
    public void resetSeeds() {
        if (this.seeds != null) {
            int size = this.seeds.size;
            if (size != 0) {
                for (int index = 0; index < size; ++index) {
                    SeedWidget seed = this.seeds.get(index);
                    if (seed != null) {
                        seed.reset();
                    }
                }

            }
        }
    }

    /**
     * Online it asks first, as confirmExit does. Offline it sets exiting and shows overlay 1 with
     * no dialog.
     */
    public void confirmQuit() {
        if (this.game.isNetworkGame()) {
            this.showDialog(this.game.formatText("quitWarning"), true, true, new ActionListener() {
                @Override
                public void onDecline() {
                    GameScreen.this.game.onMenuToggle(true);
                    GameScreen.this.exiting = true;
                    GameScreen.this.game.finishGame();
                    GameScreen.this.game.setOverlayVisible(true, 1);
                }

                @Override
                public void onAccept() {
                }
            });
        } else {
            this.exiting = true;
            this.game.setOverlayVisible(true, 1);
        }

    }

    /**
     * Blocked in the tournament once the first player is out. Confirming marks the game over
     * before resigning.
     */
    public void confirmResign() {
        if (!this.checkAlreadyDead()) {
            this.showDialog(this.game.formatText("resignInfo"), true, true, new ActionListener() {
                @Override
                public void onDecline() {
                    GameScreen.this.setGameOver(true);
                    GameScreen.this.finishTurnOrQuit();
                }

                @Override
                public void onAccept() {
                }
            });
        }

    }

    /**
     * Refreshes each seat that exists.
     */
    public void refreshPlayerViews() {
        if (this.human != null) {
            this.human.refreshView();
        }

        if (this.robot1 != null) {
            this.robot1.refreshView();
        }

        if (this.robot2 != null) {
            this.robot2.refreshView();
        }

        if (this.robot3 != null) {
            this.robot3.refreshView();
        }

    }

    public int getBoardAngle() {
        return this.boardAngle;
    }

    /**
     * Offered only in a computer game or the tournament while the game is not over.
     */
    public void confirmRestart() {
        if (!this.gameOver && this.isOfflineMatch()) {
            this.showDialog(this.game.formatText("restartInfo"), true, true, new ActionListener() {
                @Override
                public void onDecline() {
                    GameScreen.this.restartMatch();
                }

                @Override
                public void onAccept() {
                }
            });
        } else {
            this.showDialog(this.game.formatText("restartNotAllowed"), true, false, null);
        }

    }

    /**
     * Freezes the dice, pauses tweens, saves and stops sound. Online, unless exiting is set, the
     * opponent is sent "pause" with key 39.
     */
    @Override
    public void pause() {
        this.diceDisplay.freeze();
        this.tweenManager.pause();
        this.saveGame();
        this.soundPlayer.stopAll();
        if (this.game.isNetworkGame() && !this.exiting) {
            GameMessageSender.getInstance().sendMessageWithKey("pause", 39);
        }

    }

    /**
     * Does nothing while human is null. Otherwise it shows the given rank and human.score, and
     * stores the rank only when it is above 0.
     */
    public void updateRankLabels(int rank) {
        if (this.human != null) {
            if (this.rankLabel != null) {
                this.rankLabel.setText(this.game.formatText("rank") + " " + String.valueOf(rank));
            }

            if (this.winsLabel != null) {
                this.winsLabel.setText(this.game.formatText("win") + " " + String.valueOf(this.human.score));
            }

            if (rank > 0) {
                this.prefs.putInteger("leaderBoardRank", rank).flush();
            }

        }
    }

    /**
     * Resumes tweens, dice and music. Online, the opponent is sent "resume" with key 40, whatever
     * exiting holds.
     */
    @Override
    public void resume() {
        this.tweenManager.resume();
        this.diceDisplay.unfreeze();
        this.soundPlayer.replayMusic();
        if (this.game.isNetworkGame()) {
            GameMessageSender.getInstance().sendMessageWithKey("resume", 40);
        }

    }

    /**
     * Counts seats that are finished or dead, skipping empty ones. hasFinishedPlayer and
     * hasThreeOrMore use it.
     */
    public int countFinishedPlayers() {
        int count = 0;
        if (this.human != null && this.human.isFinishedOrDead()) {
            ++count;
        }

        if (this.robot1 != null && this.robot1.isFinishedOrDead()) {
            ++count;
        }

        if (this.robot2 != null && this.robot2.isFinishedOrDead()) {
            ++count;
        }

        if (this.robot3 != null && this.robot3.isFinishedOrDead()) {
            ++count;
        }

        return count;
    }

    /**
     * turnLabel, turnTable and networkTable do not exist until buildTurnNotice and
     * buildNetworkNotice run below. setupGameUi and refreshTurnState run before them, and
     * refreshTurnState may already call changeTurnMode. selectLocalPlayer comes after both
     * builders, so the notice it triggers can show. The menu screen's resources are released
     * first.
     */
    @Override
    public void show() {
        this.game.onPauseToggle(true);
        this.game.setReady(false);
        // The menu screen is released and cleared so the next show() does not release it again.
        if (this.game.menuScreen != null) {
            this.game.menuScreen.disposeResources();
            this.game.menuScreen = null;
        }

        this.setupGameUi();
        this.refreshTurnState();
        this.playerNamesDialog = new PlayerNamesDialog(this, new Action() {
            @Override
            public void call() {
                GameScreen.this.refreshPlayerNames();
            }
        });
        this.buildMessageDialog();
        // testCount goes 1, 2, 3, 4 over the first four shows, each stored at once. From the fifth
        // show on, no tutorial step runs.
        int testCount = this.prefs.getInteger("testCount");
        if (testCount < 4) {
            ++testCount;
            this.showTutorialStep(testCount);
            this.prefs.putInteger("testCount", testCount).flush();
        }

        this.tipController = new TipController(this);
        this.loadOpponentAvatar();
        this.buildTurnNotice();
        this.buildNetworkNotice();
        this.selectLocalPlayer();
        if (this.game.isNetworkGame()) {
            // Online, the match queue and session are started on this screen's TweenManager, so
            // they run from render().
            MatchQueue.getInstance().start(this.tweenManager);
            GameSession.getInstance().start(this.tweenManager);
        }

        // Any touch on the stage closes an open pair chooser and starts hiding the network notice.
        // The event then continues to the touched actor.
        this.stage.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                if (GameScreen.this.human.getPairChooser() != null) {
                    GameScreen.this.human.getPairChooser().dismiss();
                }

                GameScreen.this.hideNetworkNotice();
                return super.touchDown(event, x, y, pointer, button);
            }
        });
        this.scheduleSetup();
        this.game.gameService.flush();
        // Offline, a pushed message appears in a dialog posted to the render thread, and declining
        // it shows overlay 1. A reconnect notice shows overlay 1 directly. Online, both are
        // ignored.
        this.game.gameService.setPushListener(new PublishCallback() {
            @Override
            public void onMessage(final String message) {
                if (!GameScreen.this.game.isNetworkGame()) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            GameScreen.this.showDialog(message, true, true, new ActionListener() {
                                @Override
                                public void onDecline() {
                                    GameScreen.this.game.setOverlayVisible(true, 1);
                                }

                                @Override
                                public void onAccept() {
                                }
                            });
                        }
                    });
                }

            }

            @Override
            public void onReconnect(String message) {
                if (!GameScreen.this.game.isNetworkGame()) {
                    GameScreen.this.game.setOverlayVisible(true, 1);
                }

            }
        });
        this.showFinishedMarks();
        this.checkPurchase(this.settings.board);
        // On iOS offline, the splash is shown and hidden straight away.
        if (!this.game.isNetworkGame() && this.game.isIos()) {
            this.game.gameService.showSplash();
            this.game.gameService.hideSplash();
        }

    }

    /**
     * Saves only in a computer game or the tournament. pause() and hide() call it.
     */
    public void saveGame() {
        if (this.game.isComputerGame()) {
            this.matchController.saveState();
        } else if (this.game.isTournament()) {
            this.tournamentController.saveTournament();
        }
    }

    TourPlayer getSelectedPlayer() {
        return this.selectedPlayer;
    }

    /**
     * Sends the finish message, then ends the turn if the result window is showing.
     */
    void endMatchNotice() {
        GameMessageSender.getInstance().sendFinish();
        this.endTurnIfActive();
    }

    void setBoardAngle(int count) {
        this.boardAngle = count;
    }

    /**
     * Every change is stored at once in the mode's pref (see saveGameOver), so a reopened screen
     * reads it back through loadGameOver.
     */
    public void setGameOver(boolean gameOver) {
        this.gameOver = gameOver;
        this.saveGameOver();
    }

    @Override
    public void resize(int width, int height) {
    }

}
