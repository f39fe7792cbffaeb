/*
 * Builds and runs the main menu as a libGDX Screen: a background, caption, logo, a pulsing play
 * button between settings and upgrade buttons, a profile image, an account bar and a social bar,
 * plus the menu dialogs, all on one Stage behind a FitViewport. The constructor builds everything
 * once, and its order matters: fonts before styles, and login bars before the download window,
 * which reads the social bar's height. show() runs on each return to the menu: it frees the board
 * screen, restores settings after network games, restarts music and the cloud, picks a startup
 * message, reinstalls input and sets the push listener. Every animation runs on the shared
 * tweenManager, which render() advances before the stage acts and draws. disposeResources()
 * releases the stage, audio and tweens.
 */
package app.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox.CheckBoxStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane.ScrollPaneStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Cubic;
import aurelienribon.tweenengine.equations.Elastic;
import aurelienribon.tweenengine.equations.Expo;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Sine;

import app.profile.Action;
import app.profile.GameAssets;
import app.profile.GameSettings;
import app.profile.StringCodec;
import app.network.BluetoothPanel;
import app.boards.purchase.BoardOverlay;
import app.ludo.ActionListener;
import app.ludo.AppPrefs;
import app.ludo.BluetoothDialog;
import app.ludo.BoardStyleManager;
import app.ludo.DateUtil;
import app.ludo.ConfirmDialog;
import app.ludo.RateDialog;
import app.ludo.TimedImageStack;

public class MainMenuScreen implements Screen
{
    /**
     * Copied from the skin's default text field style in loadStyles, then given the primary font
     * and the atlas cursor.
     */
    private TextField.TextFieldStyle textFieldStyle;
    /**
     * Loaded from the "appVersionReminder" preference and wrapped back to 0 once it reaches 10;
     * the reminder dialog opens only when it is 0 before being incremented.
     */
    private int versionReminderCount;
    /**
     * Created in showSeasonalBanner whether or not the banner appears, and driven by
     * animateCloudIn and animateCloudOut.
     */
    private Image cloudImage;
    /**
     * accountTable holds the login, leaderboard and achievement buttons; socialBar holds the login
     * prompt, Facebook and rate buttons. Both sit on rootGroup at the same top height unless
     * fullscreen moves the account table down.
     */
    private Table accountTable, socialBar;
    private Button leaderboardButton, loginButton, achieveButton, facebookButton,
            loginPromptButton, rateButton;
    /**
     * animating blocks a new expansion from the start of expandLoginButtons until a collapse
     * finishes; loginButtonsVisible turns true only when the expand tween ends and gates
     * collapseLoginButtons.
     */
    private boolean animating, loginButtonsVisible;
    /**
     * Full-screen dark window built once by createDownloadDialog and left hidden on the stage.
     */
    private Window downloadWindow;
    private Label downloadLabel;
    /**
     * Full-screen window built scaled to zero and hidden, so showing it needs both a visibility
     * change and a scale-up.
     */
    private Window connectingWindow;
    private Label titleLabel, connectingLabel;
    /**
     * References to the game's fonts, public so the dialogs that receive this screen can reuse
     * them.
     */
    public BitmapFont primaryFont, secondaryFont;
    public LabelStyle primaryLabelStyle;
    public LabelStyle secondaryLabelStyle;
    public CheckBoxStyle checkBoxStyle;
    public ScrollPaneStyle scrollPaneStyle;
    /**
     * Both copy the skin's "rect" text button style, each with its own up/down region and the
     * primary font.
     */
    public TextButtonStyle cyanButtonStyle, greenButtonStyle;
    /**
     * Used by createCloseButton, so every close button made through it shares the "exit" region.
     */
    private ButtonStyle closeButtonStyle;
    /**
     * One callback shared by both cloud tweens, so their END and COMPLETE events reach
     * onAnimationEvent and restart the crossing.
     */
    private TweenCallback cloudListener = (type, e) -> onAnimationEvent(type, e);

    /**
     * The game's settings object; loaded in the constructor, saved on hide and pause.
     */
    public GameSettings settings;

    /**
     * Every tween started in this screen runs here; it advances only in render and stops while
     * paused.
     */
    public TweenManager tweenManager;
    private OrthographicCamera camera;

    /**
     * World size; set from the game at construction and refreshed in resize.
     */
    public float width, height;
    private Viewport viewport;

    public MainGame game;

    public GameAssets assets;

    private Music backgroundMusic;
    private Sound buttonSound, dialogOpenSound;

    public Skin skin;

    TextureAtlas atlas;
    public  PatchDrawables patchDrawables;

    /**
     * Root of everything drawn; it receives input once registerBackKeyListener adds it as an input
     * processor.
     */
    public Stage stage;

    /**
     * Holds the logo, caption, button bar, account table and social bar so they can be transformed
     * together.
     */
    public Group rootGroup;

    public TimedImageStack profileImage;

    /**
     * The menu dialogs are built in the constructor; the back-key handler checks each one's
     * visibility before deciding to quit.
     */
    public SettingsWindow settingsWindow;
    public RulesDialog rulesDialog;
    public SettingsDialog settingsDialog;
    public MultiplayerDialog multiplayerDialog;
    GameModeDialog gameModeDialog;

    HelpDialog helpDialog;

    public BluetoothPanel bluetoothPanel;

    /**
     * Opened by the settings button.
     */
    private SettingsPopup settingsPopup;

    /**
     * Count of public info entries the player has already seen, read from the "showPubInfo"
     * preference; compared with the service's current count.
     */
    private int showPubInfoCount;
    public BoardOverlay boardOverlay;
    private RateDialog rateDialog;

    public PlayerNamesDialog playerNamesDialog;

    /**
     * Builds the screen once. Fields must exist before methods that read them: width and height
     * before styles, the stage before any actor, and socialBar before the download window.
     */
    MainMenuScreen(MainGame game)
    {

        settings = game.settings;
        // Settings are read from storage here, before any widget uses them, so flags such as
        // showProfileImage are current.
        settings.loadSettings();
        tweenManager = new TweenManager();    // create tween manager
        camera = new OrthographicCamera();   // create new OrthographicCamera

        this.width = game.worldWidth; // store world width
        this.height = game.worldHeight; // store world height

        // FitViewport keeps the world size fixed and letterboxes the screen, so layout can use
        // world units throughout.
        viewport = new FitViewport(this.width, this.height, camera);
        // Centres the camera on the world, since the viewport is not told to centre it.
        camera.position.set( viewport.getWorldWidth() * .5f, viewport.getWorldHeight() * .5f, 0 );

        this.game = game;	// get main game object

        assets = game.assets; // get game assets
        backgroundMusic = assets.getStartMusic();       // get main background menu music
        buttonSound = assets.getSound("button");  // get button sound
        dialogOpenSound = assets.getSound("dialogOpen"); // get dialog opening sound

        skin = assets.skin;       // get skin used by the controllers
        atlas = assets.gameAtlas; // get image atlas

        patchDrawables = new PatchDrawables(this);

        // Fonts are loaded first because loadStyles puts primaryFont and secondaryFont into every
        // style it builds.
        loadFonts();
        loadStyles();

        stage = new Stage( viewport ); // create stage
        rootGroup = new Group(); // create root group
        rootGroup.setSize(width, height); // set root group size


        // Added to the stage first so it draws beneath the seasonal actors and rootGroup.
        final Image bgLayer = new Image( assets.createBackgroundDrawable() ); // create background image
        bgLayer.setSize(width, height);     // set background image size

        final Image title = new Image( atlas.findRegion("caption") );
        // The caption is scaledWidth/2.2 wide and 0.7 of that tall; for a scaled width of 1100
        // that gives 500 by 350.
        float size = game.getScaledWidth() / 2.2f;    // calculate caption image size
        title.setSize(size, size * .7f); // set caption image size
        // Caption, logo and button bar sit at 0.73, 0.53 and 0.38 of the layout offset, stacking
        // from top to bottom.
        title.setPosition(width * .5f - title.getWidth() * .5f,
                (game.getLayoutOffset()) * .73f); // set caption image position

        // For a scaled width of 1000 the side buttons are 150 square and the play button 190
        // square.
        final float sideButtonWidth = game.getScaledWidth() * .15f,
                playButtonWidth = game.getScaledWidth() * .19f; // side and play button widths

        final Button playButton = new Button( skin, "play" ); // create play button

        final Button settingsButton = new Button( skin, "options" );
        final Button upgradeButton = new Button( skin, "upgrade" );

        final Image logo = new Image( atlas.findRegion("logo") );
        size = game.getScaledWidth() * .4f;
        logo.setSize(size, size);
        logo.setPosition(width * .5f - logo.getWidth() * .5f,
                (game.getLayoutOffset()) * .53f );

        final Table buttonGroup = new Table();
        // Tints the nine-patch that assets returns for "pad" cyan.
        assets.getPatch("pad").setColor(Color.CYAN);
        buttonGroup.defaults().pad( 4 );
        buttonGroup.setBackground(new TextureRegionDrawable(atlas.findRegion("controlBack")));

        stage.addActor( bgLayer );
        // Called after the background and before rootGroup is added, so the cloud and any banner
        // image draw between them.
        showSeasonalBanner();
        rootGroup.addActor( logo );
        rootGroup.addActor( title );

        buttonGroup.add( settingsButton ).width(sideButtonWidth).height(sideButtonWidth);
        buttonGroup.add( playButton ).width( playButtonWidth )
                .height( playButtonWidth ).padRight( 0 ).padLeft( 0 );
        buttonGroup.add( upgradeButton ).width( sideButtonWidth ).height( sideButtonWidth );

        // Width is 0.59 of scaled width and height is a side button plus a side button divided by
        // 1.2; with side 150 that is 150 + 125 = 275.
        buttonGroup.setSize(game.getScaledWidth() * .59f,
                sideButtonWidth + sideButtonWidth / 1.2f );
        buttonGroup.setPosition(width * .5f - buttonGroup.getWidth() * .5f,
                (game.getLayoutOffset()) * .38f);
        stage.addActor( rootGroup );



        // The profile image is a sixth of the world width and sits 5 units in from the top-right
        // corner of the usable height.
        float imageSize = width / 6;
        float usableHeight = game.gameService.getUsableHeight();
        profileImage = new TimedImageStack();

        profileImage.setSize(imageSize, imageSize);
        profileImage.setCacheFile( Gdx.files.local("profile/image.png") );

        profileImage.scheduleImageReveal( atlas.findRegion("profile_border"), 100,true );

        profileImage.setPosition(width - (profileImage.getWidth() + 5),
                usableHeight - ( profileImage.getHeight() + 5 ) );

        stage.addActor( profileImage );
        // Starts from the saved preference; setProfileVisible changes it later.
        profileImage.setVisible( settings.showProfileImage );

        // Any click on the stage collapses the login buttons; collapseLoginButtons does nothing
        // unless they are fully expanded, so the click that starts an expansion does not undo it.
        stage.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                collapseLoginButtons();

            }
        });

        rootGroup.addActor( buttonGroup );

        // Transform lets the whole group scale around its centre, which uses the size set on it
        // above.
        rootGroup.setTransform(true);
        rootGroup.setOrigin(  rootGroup.getWidth() / 2, rootGroup.getHeight() / 2 );

        // Acts on press rather than release: resets the game state to 0, plays the sound and opens
        // the game mode dialog.
        playButton.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button)
            {
                game.setState(0);
                MainMenuScreen.this.playButtonSound();
                gameModeDialog.show();
                // InputListener's default touchDown returns false, so this press does not go on to
                // receive drag or release events.
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        settingsButton.addListener( new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                MainMenuScreen.this.playButtonSound();
                settingsPopup.show();
                // Returning true keeps the press on this button for the rest of the touch.
                return true;
            }
        });

        upgradeButton.addListener( new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                MainMenuScreen.this.playButtonSound();
                // Runs the same launcher the constructor runs at start-up, here with false instead
                // of true.
                new ProfileLauncher().launch(MainMenuScreen.this, false);
                return true;
            }
        });

        // Transform and a centred origin let pulseActor scale the play button around its middle.
        playButton.setTransform(true);
        playButton.setOrigin(playButtonWidth / 2, playButtonWidth / 2);
        pulseActor( playButton );

        // The dialogs are built after fonts, styles and the stage exist, and each is given this
        // screen.
        settingsWindow = new SettingsWindow(this ); // create settings window
        rulesDialog = new RulesDialog(this ); // create rules panel
        settingsDialog = new SettingsDialog(this ); // create settings panel
        gameModeDialog = new GameModeDialog(this); // create game mode dialog
        multiplayerDialog = new MultiplayerDialog(this); // create multiplayer dialog
        helpDialog = new HelpDialog(this); // create game play hint dialog
        bluetoothPanel = new BluetoothPanel( this ); // create Bluetooth panel
        settingsPopup = new SettingsPopup(this ); // create settings popup
        // Must run before createDownloadDialog, which reads socialBar's height to place its close
        // button.
        createLoginButtons(); // create login buttons


        createDownloadDialog();

        createConnectingDialog(); // create connecting dialog

        // libGDX preferences return 0 for a missing integer key, so a fresh install has seen no
        // public info.
        showPubInfoCount = settings.prefs.getInteger("showPubInfo");

        // create board overlay
        boardOverlay = new BoardOverlay(this);

        // create rate dialog
        final String storeName = game.isAndroid() ? "Play Store." :
                game.isIos() ? "App Store" : "Store";
        rateDialog = new RateDialog(this, storeName,
                new RateDialog.RateListener() {
                    @Override
                    public void onRate() {

                    }

                    @Override
                    public void onFeedback() {
                        // Only the feedback choice acts, asking the game service for a review; the
                        // other three choices do nothing here.
                        game.gameService.requestReview();
                    }

                    @Override
                    public void onNotNow() {

                    }

                    @Override
                    public void onNever() {

                    }
                });
        // The rate dialog gets the same store URL the rate button opens.
        rateDialog.setUrl(game.gameService.getStoreUrl());
        new ProfileLauncher().launch(this, true);

        // create player names dialog
        playerNamesDialog = new PlayerNamesDialog(this, null);

    }

    /**
     * Tweens socialBar's type 3 values over half a second: true sends them to 0,0 and false to
     * 1,1.
     */
    private void setSocialBarVisible( boolean visible )
    {
        Tween.to( socialBar, 3, .5f )
                .target( visible ? 0 : 1, visible ? 0 : 1 )
                .ease( Sine.INOUT ).start( tweenManager );
    }

    /**
     * The null check makes repeat calls do nothing, so the window is built and added to the stage
     * once.
     */
    private void createDownloadDialog()
    {
        if( downloadWindow == null ) // not previously created
        {

            // store image width
            float closeSize = width / 8;

            // create close image button
            final Button closeBtn = new Button( skin, "close" );
            closeBtn.setSize(closeSize, closeSize); // set close image button size

            // calculate close image button y position
            float y = game.gameService.getUsableHeight() - (socialBar.getHeight() + 5);

            // position close image button
            closeBtn.setPosition(width / 2 - closeSize / 2, y );

            downloadWindow = new Window("", skin, "windowDark"); // create download window
            downloadWindow.setSize(width, height);

            // create download label
            downloadLabel = new Label(game.formatText("downloadProgress"), primaryLabelStyle);
            downloadLabel.setAlignment( Align.center ); // set center alignment
            downloadLabel.setWrap( true ); // set multiline text wrapping

            // add download label to download window
            downloadWindow.add( downloadLabel ).width(width / 1.5f);
            downloadWindow.addActor(closeBtn); // add close button to download window
            // A centred origin with transform enabled lets the window be scaled about its middle.
            downloadWindow.setOrigin(width / 2, height / 2); // set download window orgin
            downloadWindow.setTransform(true); // enable download window scale transform
            stage.addActor( downloadWindow ); // add download window to stage
            downloadWindow.setVisible(false); // hide download window


            // Closing only hides the window; it stays on the stage for reuse.
            closeBtn.addListener(new ClickListener()
            {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    hideDownloadDialog();
                }
            });


        }

    }

    /**
     * Determines whether there is public information newer than what the player has seen.
     *
     * @return Whether the public info count exceeds the stored seen count.
     */
    private boolean hasUnseenPubInfo()
    {
        // For example, with a service count of 3 and a stored count of 2 this is true; once
        // showPublishInfo stores 3 it stays false until the count rises.
        return game.gameService.getPublicInfoCount() > showPubInfoCount;
    }

    /**
     * Receives the cloud tween events through cloudListener; other event types pass through the
     * switch with no effect.
     */
    private void onAnimationEvent(int type, BaseTween<?> e)
    {
        switch(type)
        {
            // END and COMPLETE match the values given to setCallbackTriggers in animateCloudIn and
            // animateCloudOut. Both lead back into animateCloudIn, so once started the cloud keeps
            // crossing the screen.
            case TweenCallback.END:
            case TweenCallback.COMPLETE:
                animateCloudIn();
                break;

        }
    }

    /**
     * Always creates the cloud, then adds the seasonal image only when the date check passes and
     * happy.png exists in the internal files.
     */
    private void showSeasonalBanner()
    {

        final String seasonStart = "2022-01-01", seasonEnd = "2022-01-07";

        cloudImage = new Image( atlas.findRegion("cloud"));
        // The cloud is a square a sixth of the world height, starting in the top-left corner.
        cloudImage.setSize(height / 6, height / 6);
        cloudImage.setPosition(0, height - cloudImage.getHeight());
        stage.addActor(cloudImage);


        // Returning here is safe for the cloud because it was already created and added above.
        if( DateUtil.isOutsideDateRange(seasonStart, seasonEnd)) return;

        FileHandle handle = Gdx.files.internal("happy.png");

        if( !handle.exists() ) return;

        final Image snowMan = new Image( new Texture( handle ) );
        // This local width hides the field, so the tweens below use this.width for the screen
        // width; for a scaled width of 1000 the image is 700 by 140.
        float width = game.getScaledWidth() * .7f;
        snowMan.setSize(width, width * .2f);
        snowMan.setPosition(0, height / 4);

        snowMan.setOrigin( snowMan.getWidth() / 2, snowMan.getHeight() / 2 );

        stage.addActor( snowMan );

        // Sets type 1 to (-imageWidth, y), waits 2 s, tweens it to the centred x in 0.5 s, tweens
        // type 5 to 360, waits 5 s, tweens type 1 to the screen width with Elastic.OUT, and
        // repeats forever with no delay.
        Timeline.createSequence().beginSequence().push( Tween.set( snowMan, 1 )
                .target(-snowMan.getWidth(), snowMan.getY() ) ).pushPause(2).push(
                Tween.to( snowMan, 1, .5f )
                    .target( this.width / 2 - snowMan.getWidth() / 2,
                            snowMan.getY() ).ease( Expo.INOUT ) )
                .push( Tween.to(snowMan, 5, .5f ).target( 360 ).ease( Expo.INOUT ) )
                .pushPause( 5 )
                .push( Tween.to( snowMan, 1, .5f )
                        .target( this.width, snowMan.getY() ).ease( Elastic.OUT ) )
                  .end().repeat(Tween.INFINITY, 0).start( tweenManager );
    }

    /**
     * When Facebook is not logged in, asks the player to confirm sign-in; otherwise asks the
     * player to confirm logout.
     */
    private void showFacebookDialog()
    {
        if( !game.gameService.isFacebookLoggedIn() )
        {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setBackgroundColor( Color.CYAN );
            dialog.setCancellable(true);
            dialog.setTransparent( true ); // enable backscreen transparency
            dialog.setCaption( game.formatText("important") ); // set custom message dialog caption text
            // In this dialog and the others below, the action runs in onDecline while onAccept
            // does nothing.
            dialog.show(game.formatText("fbLoginWarning"), true, true,
                    new ActionListener()
            {
                @Override
                public void onAccept()
                {

                }

                @Override
                public void onDecline()
                {
                    // Signs in only when the network is up; otherwise it shows the check-internet
                    // message with just an OK button.
                    if (game.gameService.isNetworkAvailable())
                    {
                        game.gameService.signInWithFacebook(new Action()
                        {
                            @Override
                            public void call()
                            {
                            }
                        });
                    }
                    else
                    {
                        showDialog( game.formatText("checkInternet")
                                , true, false, null);
                    }
                }
            });
        }
        else
        {
            // Logged-in branch: confirming removes the cached local profile picture before logging
            // out of Facebook.
            showDialog(game.formatText("facebookLogoutWarn")
                    , true, true, new ActionListener()
            {
                @Override
                public void onAccept()
                {
                    // do nothing
                }

                @Override
                public void onDecline()
                {
                    FileHandle picture = Gdx.files.local("profile/pic.png");
                    if( picture.exists() ) picture.delete(); // delete profile image

                    game.gameService.logOutOfFacebook(); // sign out of fb

                }
            });
        }
    }

    /** Called by the menu dialogs once they have finished sliding in; nothing waits on it. **/
    public void onDialogShown()
    {
    }

    /**
     * Shared green confirmation dialog with the "important" caption; callers pass a null callback
     * for messages that need no answer.
     */
    public void showDialog(String msg, boolean showOk, boolean showCancel, ActionListener callback)
    {
        ConfirmDialog dialog = new ConfirmDialog( this );
        dialog.setTransparent( true ); // enable backscreen transparency
        dialog.setBackgroundColor( Color.GREEN ); // set dialog background color
        dialog.setCaption( game.formatText("important") ); // set custom message dialog caption text
        dialog.setTextColors( null, Color.YELLOW );
        dialog.show(msg, showOk, showCancel, callback);
    }

    /**
     * Same as showDialog but lets the caller set whether the dialog can be cancelled.
     */
    public void showDialogWithOptions(String msg, boolean cancellable, boolean showOk,
                                       boolean showCancel, ActionListener callback)
    {
        ConfirmDialog dialog = new ConfirmDialog( this );
        dialog.setTransparent( true );
        dialog.setCancellable( cancellable );
        dialog.setBackgroundColor( Color.GREEN ); // set dialog background color
        dialog.setCaption( game.formatText("important") ); // set custom message dialog caption text
        dialog.setTextColors( null, Color.YELLOW );
        dialog.show(msg, showOk, showCancel, callback);
    }



    /**
     * The host signs in first and runs the action once signed in.
     */
    private void signInThen( RunnableAction action )
    {
        game.gameService.signIn( action );
    }

    /**
     * Puts the cloud just off the left edge at the top, waits 1 s, then moves it across in 100 s
     * at constant speed; the END callback calls this again, so the cloud loops.
     */
    private void animateCloudIn()
    {

        Timeline.createSequence().push( Tween.set( cloudImage, 1 )
            .target(-cloudImage.getWidth(), height - cloudImage.getHeight()) ).pushPause(1)
            .push( Tween.to( cloudImage, 1, 100 )
                    .target( width, cloudImage.getY() ).ease( Linear.INOUT ) )
                .setCallbackTriggers(TweenCallback.END).setCallback(cloudListener).start( tweenManager );

    }

    /**
     * Moves the cloud from wherever it is to the right edge over a full 100 s, however far it has
     * left to go, and COMPLETE then starts animateCloudIn.
     */
    private void animateCloudOut()
    {
        Tween.to(cloudImage, 1, 100 ).target( width, cloudImage.getY() )
                .ease( Linear.INOUT ).setCallbackTriggers(TweenCallback.COMPLETE).setCallback(cloudListener).start( tweenManager );
    }

    /**
     * Runs only when no expand/collapse cycle is in progress: grows accountTable to 1.1, then on
     * END marks the buttons visible and shows them 0.1 s apart.
     */
    private void expandLoginButtons()
    {

        if( !animating )
        {

            // Stays true until collapseLoginButtons finishes, so presses in between cannot start a
            // second expansion.
            animating = true;
            Timeline.createSequence().push( Tween.to( accountTable, 3, .5f )
                    .target( 1.1f, 1.1f ).ease( Cubic.OUT ) )
                    .setCallbackTriggers(TweenCallback.END).setCallback( new TweenCallback()
            {
                @Override
                public void onEvent(int type, BaseTween<?> event)
                {
                    switch( type )
                    {
                        case TweenCallback.END:
                            loginButtonsVisible = true;
                            showWithDelay(loginButton, true, 0);
                            showWithDelay(leaderboardButton, true, .1f);
                            showWithDelay(achieveButton, true, .2f);
                            break;
                    }
                }
            }).start( tweenManager );

        }

    }

    public Button createCloseButton()
    {
        return new Button( closeButtonStyle );
    }

    /**
     * Each call returns a new dialog.
     */
    public BluetoothDialog createBluetoothDialog()
    {
        return new BluetoothDialog(this); // create popup dialog
    }

    /**
     * Returns false after showing the no-internet dialog, so callers can just return on false.
     */
    public boolean checkInternetAvailable()
    {

        if( !game.gameService.isNetworkAvailable() )
        {
            showDialog( game.formatText("internetInfo")
                    , true, false, null);
            return false;
        }
        return true;
    }

    public void setProfileVisible(boolean visible)
    {
        profileImage.setVisible( visible );
    }



    /** Plays button sound, if available. **/
    private void playButtonSound()
    {
        // soundOn is checked on every press, so a change in settings takes effect at once.
        if( settings.soundOn && buttonSound != null )
        {
            buttonSound.play();
        }
    }

    /** Plays dialog open sound, if available. **/
    void playDialogSound()
    {
        if( settings.soundOn && dialogOpenSound!= null )
        {
            dialogOpenSound.play();
        }
    }

    /**
     * Tweens advance before the stage acts, so values set by tweens are in place when actors draw.
     */
    @Override
    public void render(float delta)
    {
        // Tweens use the frame delta passed in; stage.act() with no argument reads the delta from
        // Gdx.graphics itself.
        if( tweenManager != null ) tweenManager.update( delta ); // update tweens, if available

        if( stage != null )
        {
            stage.act();    // update stage elements
            stage.draw();   // draw
        }

    }

    /**
     * Sets screen music playing status.
     * @param play Whether music should be playing.
     */
    void setMusicPlaying( boolean play )
    {
        if( play )
        {
            if( backgroundMusic != null )
                backgroundMusic.play();
        }
        else
        {
            if( backgroundMusic != null )
                backgroundMusic.stop();
        }
    }

    /**
     * With a FitViewport the world size does not change, so width and height keep their
     * constructor values; only the screen mapping changes.
     */
    @Override
    public void resize(int w, int h)
    {
        viewport.update(w, h); // update viewport
        width = viewport.getWorldWidth(); // store world width
        height = viewport.getWorldHeight(); // store world height

        // Re-centres the camera on the world after the update.
        camera.position.set(camera.viewportWidth * .5f, camera.viewportHeight * .5f, 0 );
    }

    public TextButton createTextButton(String txt)
    {
        return new TextButton( txt, cyanButtonStyle );
    }

    /**
     * Saves settings and stops the multiplayer and Bluetooth panels' activity when another screen
     * takes over.
     */
    @Override
    public void hide()
    {
        settings.saveSettings();
        multiplayerDialog.resetPanels();
        bluetoothPanel.stopDots();
    }

    /** MainGame releases this screen through disposeResources. **/
    @Override
    public void dispose()
    {
    }

    /**
     * Saves settings because the app may be killed while paused, and freezes tweens until resume.
     */
    @Override
    public void pause()
    {
        settings.saveSettings();
        tweenManager.pause();
    }

    @Override
    public void resume()
    {
        tweenManager.resume();
    }

    /**
     * Runs each time the menu becomes the current screen, resetting state left by the last game.
     */
    @Override
    public void show()
    {
        // Frees the board screen left over from the last game and clears the reference.
        if( game.boardScreen != null )
        {
            game.boardScreen.disposeAll();
            game.boardScreen = null;
        }
    AppPrefs.hosting = false;

      settings.robot1Name = "Opponent";

        // After a network game, settings come back from the stored JSON and the board style is
        // restored before the rate prompt is checked.
        if( game.isNetworkGame() )
        {
            game.settings.loadSettingsJson( game.settings.settingsJson, null );

            BoardStyleManager.getInstance().restoreActiveStyle();
            updateRatePrompt();

        }


        settingsWindow.init(); // initialize settings window

        // Same state value the play button sets.
        game.setState( 0 ); // update game state

        if( settings.musicOn ) // menu music is on
        {
            if( backgroundMusic != null ) backgroundMusic.play(); // music available
        }



        // The cloud's chain from an earlier show is dropped, so only one moves it.
        tweenManager.killTarget(cloudImage);
        animateCloudOut();

        // The version reminder below is considered only when this is true and the installed
        // version is not current.
        boolean ignoreVersionCheck = game.gameService.isNewSession();

        // Publish info takes priority, so at most one of the two startup dialogs opens per show.
        if( hasPendingPublishInfo() )
        {
            showPublishInfo( game.gameService.getPublicInfo() );
        }
        else if( !game.gameService.isVersionCurrent() &&  ignoreVersionCheck )
        {
            showVersionReminder();
        }

        // showVersionReminder returns early unless loaderStarted is true, so it is called above
        // before this reset.
        game.loaderStarted = false;
        game.gameService.refresh();

        // Input processors are reinstalled on each show, after the board screen's were dropped.
        registerBackKeyListener(); // listen to back key press events

        verifyInstallation();

        updateStateOnShow(); // update game state on return to menu

        // Replaces the push listener on each show; both callbacks return at once while a network
        // game is running.
        game.gameService.setPushListener( new PublishCallback()
        {
            @Override
            public void onReconnect(final String id)
            {
                if( game.isNetworkGame() ) return;

                multiplayerDialog.rejoin();
            }

            @Override
            public void onMessage(final String publishMessage)
            {
                if( game.isNetworkGame() ) return;

                    // postRunnable moves dialog creation onto the render thread, since the push
                    // message may arrive on another thread.
                    Gdx.app.postRunnable(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showDialog(publishMessage, true, true
                                    , new ActionListener()
                            {
                                @Override
                                public void onAccept()
                                {
                                }

                                @Override
                                public void onDecline()
                                {
                                    multiplayerDialog.rejoin();
                                }
                            });

                        }
                    });


            }
        });

        // If the session flag is set when the menu appears, the multiplayer dialog tries to rejoin
        // at once.
        if( SessionFlag.getInstance().isEnabled() )
        {
            multiplayerDialog.rejoin();
        }
    }

    /**
     * Example: stored 0 shows the dialog and stores 1; later calls store 2 to 10 without a dialog;
     * at 10 the load resets to 0, so the dialog shows again. That is one dialog every ten
     * qualifying shows.
     */
    private void showVersionReminder()
    {

        if( !game.loaderStarted ) return;

        loadVersionReminderCount(); // load version reminder count

        if( versionReminderCount == 0 ) // reminder not previously seen by customer
        {
            versionReminderCount++; // increment value
            settings.prefs.putInteger("appVersionReminder", versionReminderCount)
                    .flush(); // store new value
            showDialog(game.formatText("versionInfo")
                    , true, true, new ActionListener()
            {
                @Override
                public void onAccept()
                {
                }

                @Override
                public void onDecline()
                {
                    // Opens the store page in the browser.
                    Gdx.net.openURI("https://play.google.com/store/apps/details?id=com.example.app");
                }
            });
        }
        else if( versionReminderCount > 0 )
        {
            versionReminderCount++; // increment value
            settings.prefs.putInteger("appVersionReminder", versionReminderCount)
                    .flush(); // store new value
        }
    }

    /** Updates game state when the main menu is shown. **/
    private void updateStateOnShow()
    {
        // A game still marked active is only cleared; otherwise music is disabled through the
        // service when a mode is set, or the mode is reset, and the menu toggle is turned off.
        if( game.active )
        {
            game.active = false;
        }
        else
        {
            if( game.getMode() > 0 )
            {
                game.gameService.setMusicEnabled( false );
            }
            else
            {
                game.resetMode(); // reset game mode and other states
            }
            game.onMenuToggle(false);

        }
    }

    /**
     * Shows publish information.
     * @param msg Message to be shown.
     */
    private void showPublishInfo(final String msg)
    {
        if( msg == null ) return; // no message to publish

        showDialog(msg, true, true, new ActionListener()
        {
            @Override
            public void onAccept()
            {
                // update has shown publish info
                game.preferences.putInteger("showPubInfo", game.gameService.getPublicInfoCount())
                        .flush();
                showPubInfoCount = game.gameService.getPublicInfoCount();
            }

            @Override
            public void onDecline()
            {
                // update has shown publish info
                game.preferences.putInteger("showPubInfo", game.gameService.getPublicInfoCount())
                        .flush();
                showPubInfoCount = game.gameService.getPublicInfoCount();

                // The address is opened only when it is non-null and not the text "null".
                if( game.gameService.getPublicInfoAddress() != null &&
                        !game.gameService.getPublicInfoAddress().equals("null"))
                {
                    Gdx.net.openURI(game.gameService.getPublicInfoAddress());
                }
            }
        });
    }

    /**
     * Called to update the rate prompt.
     */
    private void updateRatePrompt()
    {
        if( !rateDialog.isFirstTime() ) // not first time seeing dialog
        {
            rateDialog.setPromptGameCount( 2 );
            rateDialog.showIfDue( game.successfulOnlineGames );
        }
        else if( rateDialog.isPromptDue() )
        {
            rateDialog.setPromptGameCount( 1 );
            rateDialog.showIfDue( game.successfulOnlineGames );
        }
    }

    /** Loads version reminder count. **/
    private void loadVersionReminderCount()
    {
        versionReminderCount =
                settings.prefs.getInteger("appVersionReminder");

        if( versionReminderCount >= 10 ) versionReminderCount = 0; // reset count
    }

    /** Determines whether the available publish information has not been consumed. **/
    private boolean hasPendingPublishInfo()
    {
        return game.gameService.getPublicInfo() != null &&
                !game.gameService.getPublicInfo().isEmpty() && hasUnseenPubInfo();
    }

    /** Creates the connecting dialog. **/
    private void createConnectingDialog()
    {
        connectingWindow = new Window("", skin, "windowDark");
        connectingWindow.setSize(width, height);
        connectingWindow.setPosition(0, 0);
        float closeSize = width / 8;

        connectingLabel = new Label("Connecting to Gamehub....", primaryLabelStyle);
        titleLabel = new Label("Gamehub", primaryLabelStyle);
        titleLabel.setAlignment( Align.center );
        connectingLabel.setAlignment(Align.center);
        connectingLabel.setWrap(true);

        Button closeBtn = new Button(skin, "close");
        closeBtn.setSize(closeSize, closeSize);
        // For a width of 720 the close button is 90 square and centred against the top edge.
        closeBtn.setPosition(width / 2 - closeSize / 2, height - closeSize);

        connectingWindow.add(connectingLabel).width(width / 1.3f);
        connectingWindow.row();
        connectingWindow.add(titleLabel).padTop(width / 20);
        connectingWindow.addActor( closeBtn );
        stage.addActor(connectingWindow);
        connectingWindow.setTransform(true);
        connectingWindow.setOrigin(connectingWindow.getWidth()/2, connectingWindow.getHeight()/2);
        connectingWindow.setScale(0, 0);
        connectingWindow.setVisible(false);

        // Ends the game on press; ClickListener's touchDown returns true, so the button still
        // tracks the touch.
        closeBtn.addListener(new ClickListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                game.finishGame();
                return super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    /** Registers listeners to back key press. **/
    private void registerBackKeyListener()
    {
        game.setCatchKeys();

        InputAdapter adapter = new InputAdapter()
        {
            @Override
            public boolean keyDown(int keycode)
            {
                // checking event keycode
                if(keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE )
                {

                    if(settingsWindow.active || rulesDialog.shown ||
                            settingsDialog.visible ||
                            multiplayerDialog.isShown() ||
                            gameModeDialog.isShown() ||
                            helpDialog.isShowing() || bluetoothPanel.isOptionsShown() )
                    {
                        if(settingsWindow.active) settingsWindow.hide();
                        if(rulesDialog.shown) rulesDialog.hide();
                        if(settingsDialog.visible ) settingsDialog.hide();
                        if(multiplayerDialog.isShown()) multiplayerDialog.hideMenu();
                        if(gameModeDialog.isShown() ) gameModeDialog.hide();
                        if(helpDialog.isShowing()) helpDialog.hide();
                        if(bluetoothPanel.isOptionsShown()) bluetoothPanel.setOptionsVisible(false);
                    }
                    else
                    {

                        game.quitApp();
                    }
                }

                // The default keyDown returns false, so the key is not reported as handled.
                return super.keyDown(keycode);
            }
        };


        // The stage is added before the back-key adapter.
        game.addInputProcessor( stage );

        game.addInputProcessor( adapter );
        game.installInputProcessor();

    }

    /**
     * Called to show/hide actors with timed progression.
     * @param image Actor to be handled.
     * @param visible Whether to show the actor.
     * @param waitTime Waiting time before triggering the animation.
     */
    private void showWithDelay(Actor image, boolean visible, float waitTime)
    {
        // Waits, then tweens type 3 to 1,1 or 0,0 over half a second with Cubic.OUT.
        Timeline.createSequence().pushPause( waitTime )
                .push( Tween.to( image, 3, .5f )
                        .target( visible ? 1 : 0, visible ? 1 : 0 )
                        .ease( Cubic.OUT ) ).start( tweenManager );
    }

    /** Exits the app when the install hash does not match the expected value. **/
    private void verifyInstallation()
    {

        if( game.isAndroid() )
        {
            String sig = StringCodec.value("QhIQwFHzzigrZmMDrqpY7lfoKoo2IAXmjLfAVQEdQ61OfXz6bjRxGdYa9PCCYg1Y",
                    "TE0u9AKwTx9sM0rkR5pqHl0IQTuIN8cYDPC4I8RqzeO=");
            if( !game.gameService.getToken().matches( sig ) )
            {
                Gdx.app.exit();
            }
        }
        else if( game.isIos() )
        {
            String sig = StringCodec.value("QhIQwFHzzigrZmMDrqpY7lBX7wBsfBGnzsNh7qg9dCk=",
                    "TE0u9AKwTx9sM0rkR5pqHl0IQTuIN8cYDPC4I8RqzeO=");
            if( !game.gameService.getToken().matches( sig ) )
            {
                Gdx.app.exit();
            }
        }

    }

    /**
     * Collapses login buttons.
     */
    private void collapseLoginButtons()
    {
        // Does nothing unless the expansion has finished, so clicks during an expand have no
        // effect.
        if( loginButtonsVisible)
        {

            showWithDelay(loginButton, false, 0);
            showWithDelay(leaderboardButton, false, 0);
            showWithDelay(achieveButton, false, 0);
            // Cleared before the table shrinks, so further clicks do not restart the collapse.
            loginButtonsVisible = false;
            Timeline.createSequence()
                    .push( Tween.to( accountTable, 3, .5f )
                            .target( 0, 0 ).ease( Cubic.INOUT ) )
                .setCallbackTriggers(TweenCallback.END)
                .setCallback( new TweenCallback()
            {
                @Override
                public void onEvent(int type, BaseTween<?> event)
                {
                    switch( type )
                    {
                        case TweenCallback.END:
                            // animating clears only here, so a new expansion cannot start until
                            // the table has fully shrunk.
                            animating = false;
                            setSocialBarVisible( false );
                            break;
                    }
                }
            }).start( tweenManager );

        }
    }

    /** Animates a repeating pulse on the provided actor. **/
    private void pulseActor( Actor image )
    {
        // Tweens type 3 from the current value to 0.9 over 1.5 s and back to 1 over 1.5 s, a 3 s
        // cycle repeated forever.
        Timeline.createSequence().beginSequence()
                .push( Tween.to( image, 3, 1.5f )
                        .target( .9f, .9f ).ease( Linear.INOUT ) )
                .push( Tween.to( image, 3, 1.5f )
                        .target( 1, 1 ).ease( Linear.INOUT ) ).
                end().repeat(Tween.INFINITY, 0).start( tweenManager );
    }

    /**
     * Loads fonts to be used throughout the game.
     */
    private void loadFonts()
    {
        // The fonts belong to the game, and disposeResources does not dispose them.
        primaryFont = game.mediumFont;
        secondaryFont = game.smallFont;
    }

    /**
     * Creates label styles to be used in the game.
     */
    private void loadStyles()
    {
        primaryLabelStyle = new Label.LabelStyle();
        primaryLabelStyle.font = primaryFont;

        secondaryLabelStyle = new Label.LabelStyle();
        secondaryLabelStyle.font = secondaryFont;

        // Scroll bars are width/150 wide; for a width of 720 that is 4.8.
        float size = width / 150;

        // create slider drawables
        NinePatch whitePatch = atlas.createPatch("splashWhite");
        // Color.CLEAR makes the scroll track and knob fully transparent.
        whitePatch.setColor(Color.CLEAR);
        NinePatchDrawable whiteSlider = new NinePatchDrawable( whitePatch );


        scrollPaneStyle = new ScrollPaneStyle();


        // set vertical slider
        scrollPaneStyle.vScrollKnob = whiteSlider;
        // Knob and track in both directions share one drawable, so a minimum width set through any
        // of them applies to all four.
        scrollPaneStyle.vScroll = whiteSlider;
        scrollPaneStyle.vScrollKnob.setMinWidth( size );
        scrollPaneStyle.vScrollKnob.setMinWidth( size );

        // set horizontal slider
        scrollPaneStyle.hScrollKnob = whiteSlider;
        scrollPaneStyle.hScroll = whiteSlider;
        scrollPaneStyle.hScrollKnob.setMinWidth( size );
        scrollPaneStyle.hScrollKnob.setMinWidth( size );

        Drawable cursor = new TextureRegionDrawable( atlas.findRegion( "cursor"));
        textFieldStyle = new TextField.TextFieldStyle(
                skin.get(TextField.TextFieldStyle.class));
        textFieldStyle.font = primaryFont;
        textFieldStyle.cursor = cursor;
        cursor.setMinWidth( width / 100 );

        final TextureRegionDrawable cyanDrawable = new TextureRegionDrawable(
                assets.getRegion("button_cyan") );

        final TextureRegionDrawable greenDrawable = new TextureRegionDrawable(
                assets.getRegion("button_green") );

        cyanButtonStyle
                = new TextButtonStyle( skin.get("rect", TextButtonStyle.class));
        cyanButtonStyle.down = cyanDrawable;
        cyanButtonStyle.up = cyanDrawable;
        cyanButtonStyle.font = primaryFont;

        greenButtonStyle
                = new TextButtonStyle( skin.get("rect", TextButtonStyle.class) );
        greenButtonStyle.down = greenDrawable;
        greenButtonStyle.up = greenDrawable;
        greenButtonStyle.font = primaryFont;

        final TextureRegionDrawable closeDrawable = new TextureRegionDrawable(
                assets.getRegion("exit") );

        closeButtonStyle
                = new ButtonStyle(  skin.get("default",
                ButtonStyle.class));
        closeButtonStyle.down = closeDrawable;
        closeButtonStyle.up = closeDrawable;

        // Checkboxes are width/9 square; for a width of 720 that is 80.
        float checkSize = width / 9;

        checkBoxStyle = new CheckBoxStyle();
        checkBoxStyle.checkboxOn =
                new TextureRegionDrawable(assets.getRegion("checkButton") );
        checkBoxStyle.checkboxOff =
                new TextureRegionDrawable(assets.getRegion("checkButton2") );
        checkBoxStyle.checkboxOn.setMinWidth( checkSize );
        checkBoxStyle.checkboxOn.setMinHeight( checkSize );
        checkBoxStyle.checkboxOff.setMinWidth( checkSize );
        checkBoxStyle.checkboxOff.setMinHeight( checkSize );
        checkBoxStyle.font = primaryFont;
    }

    /**
     * Builds both bars: the social bar shows at once, while the account table and its three
     * buttons start at scale zero until expandLoginButtons grows them.
     */
    private void createLoginButtons()
    {
        // For a scaled width of 1000 the login buttons are 105 square and the close button 80
        // square.
        float buttonSize = game.getScaledWidth() * .105f, // get login button size
                closeSize = game.getScaledWidth() * .08f;



        socialBar = new Table(); // create social bar
        socialBar.defaults().pad(width * .003f); // set social bar inner padding

        // create table to hold login buttons
        accountTable = new Table();
        final NinePatch patch = atlas.createPatch("rec");
        final Color color = patch.getColor();
        // Keeps the patch's colour but sets its alpha to 0.6, so the account bar background is
        // partly see-through.
        patch.setColor(new Color(color.r, color.g, color.b, .6f));
        accountTable.setBackground(new NinePatchDrawable(patch));


        leaderboardButton = new Button( skin, "leadBoard" );
        final Button closeBtn = new Button(skin, "close");
        closeBtn.setSize(closeSize, closeSize);

        // iOS uses the "loginIos" style for both login buttons; every other platform uses "login".
        if( game.isIos() )
        {
            loginButton = new Button( skin, "loginIos" );
            loginPromptButton = new Button( skin, "loginIos" );
        }
        else // android game
        {
            loginButton = new Button( skin, "login" );
            loginPromptButton = new Button( skin, "login" );
        }

        achieveButton = new Button( skin, "achieve" );
        facebookButton = new Button(skin, "fb");
        rateButton = new Button(skin, "rate");

        socialBar.add( loginPromptButton ).width( buttonSize ).height( buttonSize );
        socialBar.add( facebookButton ).width( buttonSize ).height( buttonSize );
        socialBar.add( rateButton ).width( buttonSize ).height( buttonSize );

        // Packs to the buttons' natural height, then stretches to the full world width.
        socialBar.pack();
        socialBar.setSize( width, socialBar.getHeight() );

        closeBtn.setPosition(5, socialBar.getHeight() - closeSize );

        // The quit button is added to the social bar only off iOS.
        if( !game.isIos() ) socialBar.addActor(closeBtn);

        float y = game.gameService.getUsableHeight() - (socialBar.getHeight() + 5);

        socialBar.setPosition(width / 2 - socialBar.getWidth() / 2, y);

        accountTable.add( loginButton ).width( buttonSize ).height( buttonSize );
        accountTable.add( leaderboardButton ).width( buttonSize ).height( buttonSize );
        accountTable.add( achieveButton ).width( buttonSize ).height( buttonSize );
        accountTable.pack();

        leaderboardButton.setOrigin(leaderboardButton.getWidth() * .5f,
                leaderboardButton.getHeight() * .5f);

        loginButton.setOrigin(loginButton.getWidth() * .5f,
                loginButton.getHeight() * .5f);

        achieveButton.setOrigin(achieveButton.getWidth() * .5f,
                achieveButton.getHeight() * .5f);

        socialBar.setOrigin(socialBar.getWidth() * .5f,
                socialBar.getHeight() * .5f);



        loginButton.setTransform(true);
        achieveButton.setTransform(true);
        leaderboardButton.setTransform(true);
        socialBar.setTransform(true);

        loginButton.setScale(0, 0);
        leaderboardButton.setScale(0, 0);
        achieveButton.setScale(0, 0);

        y = game.gameService.getUsableHeight() - (socialBar.getHeight() + 5);

        // In fullscreen the account table moves to y = 2, at the bottom; otherwise it sits at the
        // social bar's height.
        if( game.gameService.isFullscreen() ) y = 2;

        accountTable.setPosition(width / 2 - accountTable.getWidth() / 2, y);

        accountTable.setOrigin(accountTable.getWidth() * .5f, accountTable.getHeight() * .5f);

        accountTable.setTransform(true);
        // Starts at scale zero; expandLoginButtons grows it to 1.1 and collapseLoginButtons
        // shrinks it back to 0.
        accountTable.setScale(0, 0);

        rootGroup.addActor( accountTable );

        rootGroup.addActor( socialBar );

        // Changes the social bar first, then either explains sign-in to a signed-out player or
        // expands the account buttons for a signed-in one.
        loginPromptButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                setSocialBarVisible( true );

                if( !game.gameService.isSignedIn() )
                {
                    ConfirmDialog dialog = new ConfirmDialog(MainMenuScreen.this);
                    dialog.setBackgroundColor( Color.CYAN );
                    dialog.setCancellable(true);
                    dialog.setTransparent( true ); // enable backscreen transparency
                    dialog.setCaption( game.formatText("important") ); // set custom message dialog caption text
                    dialog.setMessageWidth( .75f );

                    dialog.show(game.formatText("loginInfo"), true, false,
                            new ActionListener()
                    {
                        @Override
                        public void onAccept()
                        {
                            // Choosing the reminder option sends the social bar back to 1,1 and
                            // shows the reminder message.
                            setSocialBarVisible( false );

                            showDialog(game.formatText("reminderInfo")
                                    , true, false, null);
                        }

                        @Override
                        public void onDecline()
                        {

                            // With a network the account buttons expand and sign-in starts, and
                            // the game mode dialog opens once signed in; without one the bar is
                            // restored and a message shows.
                            if( game.gameService.isNetworkAvailable() )
                            {
                                // expand login buttons
                                expandLoginButtons();


                                signInThen( new RunnableAction()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // show gameplay options
                                        gameModeDialog.show();
                                    }
                                } );
                            }
                            else
                            {
                                setSocialBarVisible(false);
                                showDialog( game.formatText("checkInternet")
                                        , true, false, null);
                            }

                        }
                    });

                }
                else
                {
                    expandLoginButtons();

                }
            }
        });

        facebookButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                showFacebookDialog();
            }
        });

        rateButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Opens the store URL directly, without the rate dialog.
                Gdx.net.openURI(game.gameService.getStoreUrl());
            }
        });

        loginButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Signed in: confirms logout. Signed out: signs in and collapses the account
                // buttons afterwards.
                if( game.gameService.isSignedIn() )
                {

                    ConfirmDialog dialog = new ConfirmDialog(MainMenuScreen.this);
                    dialog.setBackgroundColor( Color.CYAN );
                    dialog.setCancellable(true);
                    dialog.setTransparent( true ); // enable backscreen transparency
                    dialog.setCaption( game.formatText("important") ); // set custom message dialog caption text

                    dialog.show(game.formatText("logoutInfo")
                            , true, true, new ActionListener()
                    {
                        @Override
                        public void onAccept()
                        {

                        }

                        @Override
                        public void onDecline()
                        {
                            if( !game.isIos() )
                            {
                                // Off iOS the prompt button is set back to the "login" style
                                // before signing out.
                                loginPromptButton.setStyle( skin.get( "login", Button.ButtonStyle.class ) );
                            }
                            game.gameService.signOut();
                        }
                    });

                }
                else
                {
                    signInThen( new RunnableAction()
                    {
                        @Override
                        public void run()
                        {
                            collapseLoginButtons();
                        }
                    });
                }
            }
        });

        achieveButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Signed-out players are asked first and signed in before achievements open;
                // signed-in players go straight there.
                if( !game.gameService.isSignedIn() )
                {
                    showDialog(game.formatText("achieveInfo")
                            , true, true, new ActionListener()
                    {
                        @Override
                        public void onAccept()
                        {

                        }

                        @Override
                        public void onDecline()
                        {
                            signInThen( new RunnableAction()
                            {
                                @Override
                                public void run()
                                {
                                    game.gameService.showAchievements();
                                }
                            });
                        }
                    });
                }
                else
                {
                    game.gameService.showAchievements(); // show achievements
                }
            }
        });

        leaderboardButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Same flow as achievements, ending at the leaderboard.
                if( !game.gameService.isSignedIn() )
                {
                    showDialog(game.formatText("leaderInfo")
                            , true, true, new ActionListener()
                    {
                        @Override
                        public void onAccept()
                        {

                        }

                        @Override
                        public void onDecline()
                        {
                            signInThen( new RunnableAction()
                            {
                                @Override
                                public void run()
                                {
                                    game.gameService.showLeaderboard();
                                }
                            });
                        }
                    });
                }
                else
                {
                    game.gameService.showLeaderboard(); // show leaders board
                }
            }
        });

        // Quits on press rather than release.
        closeBtn.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                game.quitApp();
                return super.touchDown(event, x, y, pointer, button);
            }
        });

    }

    /**
     * Each release is null-checked, so it can run on a partly built screen; fonts, skin and atlas
     * are not disposed here.
     */
    public void disposeResources()
    {
        if( game != null )
        {
            game.clearInputProcessors(); // remove input processors
        }

        if( multiplayerDialog != null ) multiplayerDialog.resetPanels();

        if( stage != null ) stage.dispose();

        if( backgroundMusic != null ) backgroundMusic.dispose();
        if( dialogOpenSound != null ) dialogOpenSound.dispose();
        if( buttonSound != null ) buttonSound.dispose();

        // Killing all tweens stops the infinite pulse, banner and cloud loops from touching
        // disposed actors.
        if( tweenManager != null ) tweenManager.killAll();

    }

    public void hideDownloadDialog()
    {
        // Only hides the window, leaving it on the stage for the next use.
        downloadWindow.setVisible( false );
    }


}
