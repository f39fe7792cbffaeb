/*
 * Serves as the libGDX application root for a board game. create builds the stage and a
 * full-screen splash, then starts a tween chain. That chain's START callback shows the logo and
 * initialises settings, the language bundle, fonts, assets and the network singletons. Its END
 * callback builds the loading window and starts menu loading, which render then advances one step
 * per frame. An integer state field sets the game kind, and the predicates that read it decide
 * whether finishGame and confirmExit tear down a Bluetooth or online session. Screens, the overlay
 * and a shared InputMultiplexer are switched from here, and counters persist in libGDX
 * Preferences.
 */
package app.game;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import de.golfgl.gdxgamesvcs.IGameServiceClient;
import de.golfgl.gdxgamesvcs.IGameServiceListener;
import de.golfgl.gdxgamesvcs.NoGameServiceClient;

import java.util.HashMap;
import java.util.Locale;

import app.ludo.ActionListener;
import app.ludo.AppPrefs;
import app.ludo.BoardStyleManager;
import app.ludo.DelayedAction;
import app.ludo.FacebookProfile;
import app.boards.purchase.BoardFiles;
import app.quotes.QuoteManager;
import app.profile.ActorAccessor;
import app.profile.ActorSizes;
import app.profile.CloudManager;
import app.profile.GameAssets;
import app.profile.GameService;
import app.profile.GameSettings;
import app.profile.ImageTextureLoader;
import app.profile.SoundPlayer;
import app.profile.StringCodec;
import app.network.GameMessageSender;
import app.network.GameSession;
import app.network.MatchQueue;
import app.network.MultiplayerManager;
import app.network.RemotePlayer;
import app.network.RoomIdStore;
import app.network.ServerMessageHandler;
import app.setup.Setup;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Back;

public class MainGame extends Game implements IGameServiceListener {
    /**
     * Read from preferences in initGame; only saveGameTested writes it back, so setGameTested
     * alone does not persist it.
     */
    private boolean gameTested;
    public ImageTextureLoader opponentAvatarLoader;
    public String opponentFirstName;
    /**
     * The literal string "null" marks that no opponent picture is set; finishGame restores it.
     */
    public String opponentPictureId = "null";
    private boolean busy;
    public boolean surrenderExit;
    private boolean tourEnabled = true;
    private InputMultiplexer inputMultiplexer;
    private int score;
    private int rank;
    public int successfulOnlineGames;
    private boolean ready;
    /**
     * Persisted launch count. Only countAdvert on iOS raises it, so on other platforms it stays 0
     * and shouldShowAdvert never returns true.
     */
    private int advertCounter;
    public QuoteManager quoteManager;
    public SoundPlayer soundPlayer;
    private boolean paused;
    public IGameServiceClient gameServiceClient;
    private boolean exitHandled;
    public boolean active;
    private Image brandImage;
    private Window loadingWindow;
    private Label loadingLabel;
    /**
     * Advanced by render each frame. startDelayedLoad replaces it, so only the most recently
     * scheduled load fires.
     */
    private DelayedAction delayedAction;

    /**
     * i18n bundle
     */
    private I18NBundle bundle;

    public Preferences preferences;
    public Preferences launcherPreferences;
    public float worldWidth;
    public float worldHeight;

    /**
     * render calls its load steps only once this is non-null, which initGame ensures.
     */
    public GameAssets assets;

    public MainMenuScreen menuScreen;
    public GameScreen boardScreen;
    public GameSettings settings;

    private Viewport viewport;
    private Stage stage;

    /**
     * Both flags are polled every frame in render and drive incremental asset loading.
     */
    public boolean loadingGame;
    public boolean loadingMenu;

    /**
     * Full-screen splash created in create and reused as the loading window background, so
     * createLoadingWindow's load branch only runs if this is null.
     */
    private Texture splashTexture;
    private Texture fontTexture;

    private TweenManager tweenManager;

    /**
     * One map shared by sendKeyRequest and sendStepFourRequest, cleared before each fill so only
     * the key entry goes out.
     */
    private HashMap<String, Object> requestParams;

    /**
     * Game kind read by the predicates: 1 computer, 2, 3 and 12 network, 3 online, 12 Bluetooth,
     * 32 online state, 33 tournament. The default 0 matches none of them.
     */
    private int state;

    public String playerId;
    boolean loaderStarted;
    BitmapFont largeFont;
    BitmapFont mediumFont;
    BitmapFont smallFont;
    /**
     * 0 until resetMode sets it to 1.
     */
    private int mode;

    // START shows the logo splash and initialises the game, END builds the loading window
    private TweenCallback tweenCallback = new TweenCallback() {
        @Override
        public void onEvent(int type, BaseTween<?> source) {
            switch (type) {
                case TweenCallback.START:
                    showLogoSplash();
                    initGame();
                    return;
                case TweenCallback.END:
                    createLoadingWindow();
                    loadingMenu = true;
                    return;
            }
        }
    };
    public GameService gameService;

    /**
     * Only stores the platform service; all other setup waits for create, which libGDX calls once
     * the graphics context exists.
     */
    public MainGame(GameService gameService) {
        this.gameService = gameService;
    }

    private boolean isAutomaticLanguage() {
        // matches requires the whole string to equal "Automatic", so any other text selects an
        // explicit locale.
        return settings.language.matches("Automatic");
    }

    private void showMenuScreen() {
        loaderStarted = true;
        menuScreen = new MainMenuScreen(this);
        setScreen(menuScreen);
    }

    /**
     * Order matters here. preferences and gameService come from create, settings must exist before
     * loadBundle reads its language, and fontTexture must load before createFonts. The singletons
     * receive this instance before any network traffic. Stored values missing from preferences
     * read as false and 0.
     */
    private void initGame() {
        gameService.load();
        this.playerId = gameService.getInstallationId();
        StringCodec.toPlayerId(this.playerId);
        RoomIdStore.getInstance().setGame(this);
        // The room id starts out as the installation id.
        RoomIdStore.getInstance().setRoomId(this.playerId);
        // Runs once per initialisation, so the iOS advert count grows by one per launch.
        this.countAdvert();
        settings = new GameSettings(this);
        this.loadBundle();
        assets = new GameAssets(this);
        fontTexture = new Texture(Gdx.files.internal("dist.png"));
        fontTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.createFonts();
        quoteManager = new QuoteManager(this);
        quoteManager.load();
        Setup.run();
        CloudManager.getInstance().initialize();
        GameSession.getInstance().setGame(this);
        ServerMessageHandler.getInstance().setGame(this);
        GameMessageSender.getInstance().setGame(this);
        RemotePlayer.getInstance().setGame(this);
        BoardStyleManager.getInstance().load(this);
        MatchQueue.getInstance().init();
        this.gameTested = this.preferences.getBoolean("gameTested");
        opponentAvatarLoader = new ImageTextureLoader(this);
        this.loadSuccessfulOnlineGames();
    }

    private void loadSuccessfulOnlineGames() {
        successfulOnlineGames = preferences.getInteger("successfulOnlineGame");
    }

    /**
     * Runs only in state 12, the Bluetooth game. If any step in the try throws, the exception is
     * swallowed and the remaining steps are skipped.
     */
    private void leaveBluetoothGame() {
        if (this.isBluetoothGame()) {
            AppPrefs.hosting = false;
            if (this.menuScreen != null) {
                this.menuScreen.bluetoothPanel.setOptionsVisible(false);
            }

            try {
                GameSession.getInstance().reset();
                ServerMessageHandler.getInstance().disable();
                gameService.closeBluetooth();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs only in state 3, the online game. As in leaveBluetoothGame, a throwing step silently
     * skips the steps after it.
     */
    public void leaveOnlineGame() {
        if (this.isOnlineGame()) {
            AppPrefs.hosting = false;

            try {
                GameSession.getInstance().reset();
                ServerMessageHandler.getInstance().disable();
                MultiplayerManager.getInstance().disconnect();
                MultiplayerManager.getInstance().setState(0);
            } catch (Exception e) {
            }
        }
    }

    private void showLogoSplash() {
        // This local texture shadows the field; dispose reaches it through brandImage's drawable.
        Texture splashTexture = new Texture(Gdx.files.internal("telbelio.png"));
        TextureRegionDrawable drawable = new TextureRegionDrawable(new TextureRegion(splashTexture, 256, 48));
        brandImage = new Image(drawable);
        // Width is a 2.7th of the world width and height a fifth of that: a world width of 1080
        // gives 400 by 80, centred on the screen.
        float w = worldWidth / 2.7F;
        float h = w * 0.2F;
        brandImage.setSize(w, h);
        brandImage.setPosition(ActorSizes.screenWidth() / 2.0F - w / 2.0F, ActorSizes.screenHeight() / 2.0F - h / 2.0F);
        stage.addActor(brandImage);
        brandImage.setOrigin(brandImage.getWidth() / 2.0F, brandImage.getHeight() / 2.0F);
        // The image starts at zero scale. The tween targets (1, 1) on accessor type 3 with
        // Back.OUT easing over one second, and its END event fires tweenCallback.
        brandImage.setScale(0.0F, 0.0F);
        Tween.to(brandImage, 3, 1.0F).target(1.0F, 1.0F).ease(Back.OUT).setCallbackTriggers(TweenCallback.END).setCallback(tweenCallback).start(tweenManager);
    }

    private void createFonts() {
        // Each font needs its own instance because scale lives in the font data. All three share
        // one texture and font file. Only medium and small differ by platform: 8 and 7 on Android,
        // 8.5 and 7.5 elsewhere.
        if (this.isAndroid()) {
            largeFont = new BitmapFont(Gdx.files.internal("dist.fnt"), new TextureRegion(fontTexture), false);
            largeFont.getData().setScale(this.computeFontScale(10.0F));
            mediumFont = new BitmapFont(Gdx.files.internal("dist.fnt"), new TextureRegion(this.fontTexture), false);
            mediumFont.getData().setScale(this.computeFontScale(8.0F));
            smallFont = new BitmapFont(Gdx.files.internal("dist.fnt"), new TextureRegion(this.fontTexture), false);
            smallFont.getData().setScale(this.computeFontScale(7.0F));
        } else {
            largeFont = new BitmapFont(Gdx.files.internal("dist.fnt"), new TextureRegion(fontTexture), false);
            largeFont.getData().setScale(this.computeFontScale(10.0F));
            mediumFont = new BitmapFont(Gdx.files.internal("dist.fnt"), new TextureRegion(this.fontTexture), false);
            mediumFont.getData().setScale(this.computeFontScale(8.5F));
            smallFont = new BitmapFont(Gdx.files.internal("dist.fnt"), new TextureRegion(this.fontTexture), false);
            smallFont.getData().setScale(this.computeFontScale(7.5F));
        }

    }

    /**
     * Runs at the logo tween's END, after initGame created mediumFont. The window covers the world
     * and stays hidden until setOverlayVisible(true, ...) adds and shows it.
     */
    private void createLoadingWindow() {
        Window.WindowStyle style = new Window.WindowStyle();
        style.titleFont = mediumFont;
        loadingWindow = new Window("", style);
        loadingWindow.setSize(worldWidth, worldHeight);
        Label.LabelStyle labelStyle = new Label.LabelStyle(mediumFont, Color.WHITE);
        loadingLabel = new Label("Loading...", labelStyle);
        loadingWindow.add(loadingLabel);
        loadingWindow.setVisible(false);
        if (splashTexture == null) {
            splashTexture = new Texture(Gdx.files.internal("splash.png"));
            splashTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        loadingWindow.setBackground(new TextureRegionDrawable(new TextureRegion(splashTexture)));
    }

    /**
     * The result equals effective height × size / 10000. Heights above 2208 are first multiplied
     * by 3.35/3.4 on tablets or 3/3.4 otherwise. For example, size 8 at height 1920 gives 1.536,
     * and size 10 at 2400 on a phone gives about 2117.6 / 1000 ≈ 2.118.
     */
    private float computeFontScale(float size) {
        float divisor = 10000.0F / size;
        float height = Gdx.graphics.getBackBufferHeight();
        float scaled = height;
        if (height > 2208.0F) {
            if (gameService.isTablet()) {
                scaled = height / 3.4F * 3.35F;
            } else {
                scaled = height / 3.4F * 3.0F;
            }
        }

        return scaled / divisor;
    }

    /**
     * Action 1 sets loadingMenu, so render polls loadMenuStep each frame. Action 2 sets
     * loadingGame, so render polls loadGameStep with the loading label. Other values only
     * show the window. Neither flag is cleared in this class.
     */
    private void handleOverlayAction(int action) {
        switch (action) {
            case 1:
                if (this.isAndroid()) {
                    gameService.setSoundEnabled(true);
                }

                // Game assets are unloaded before menu loading begins, so both sets are not held
                // at once.
                assets.unloadGameAssets();
                loadingMenu = true;
                return;
            case 2:
                gameService.refresh();
                assets.unloadMenuAssets();
                loadingGame = true;
            // Case 2 falls into this empty default; there is no further work.
            default:
        }
    }

    /**
     * Only on iOS: reads the stored count (0 when absent), adds one and flushes at once.
     */
    private void countAdvert() {
        if (this.isIos()) {
            advertCounter = preferences.getInteger("advertCounter") + 1;
            preferences.putInteger("advertCounter", advertCounter);
            preferences.flush();
        }
    }

    public int getRank() {
        return rank;
    }

    public void recordSuccessfulOnlineGame() {
        // Increments the in-memory count and persists it under the same key
        // loadSuccessfulOnlineGames reads.
        ++successfulOnlineGames;
        preferences.putInteger("successfulOnlineGame", successfulOnlineGames).flush();
    }

    public int getScore() {
        return score;
    }

    /**
     * bundle is set by loadBundle inside initGame, so this needs initialisation to have run.
     */
    public String formatText(String key) {
        return bundle.format(key);
    }

    public float getScaledHeight() {
        float h = Gdx.graphics.getBackBufferHeight();
        // Back buffer heights up to 2208 pass through unchanged. A height of 2400 becomes 2400/3 ×
        // 2.43 = 1944 on a phone, or 2400/3.1 × 3 ≈ 2322.6 on a tablet.
        return h > 2208.0F ? (gameService.isTablet() ? h / 3.1F * 3.0F : h / 3.0F * 2.43F) : h;
    }

    public float getScaledWidth() {
        float s = Gdx.graphics.getBackBufferWidth();
        // Widths up to 1242 pass through unchanged. A width of 1440 becomes about 1416.8 on a
        // phone or 1114.8 on a tablet.
        if (s > 1242.0F) {
            if (gameService.isTablet()) {
                s = s / 3.1F * 2.4F;
            } else {
                s = s / 3.1F * 3.05F;
            }
        }

        return s;
    }

    public float getSideMargin() {
        // 17% of the scaled width: 1080 gives 183.6.
        return getScaledWidth() * 0.17F;
    }

    public int getMode() {
        return mode;
    }

    public float getLayoutOffset() {
        return gameService.getUsableHeight();
    }

    public boolean isAndroid() {
        return Gdx.app.getType() == Application.ApplicationType.Android;
    }

    public boolean isBluetoothGame() {
        return state == 12;
    }

    public boolean getReady() {
        return ready;
    }

    public boolean isTourEnabled() {
        return tourEnabled;
    }

    public void setTourEnabled(boolean tourEnabled) {
        this.tourEnabled = tourEnabled;
    }

    public boolean isRankCached() {
        // rank defaults to 0, so any positive value set through setRank counts as cached.
        return rank > 0;
    }

    /**
     * No state of this build is a local mode, so this is always false.
     */
    public boolean isLocalMode() {
        return false;
    }

    /**
     * The computer's barrier strategy and its per-level forced-six counter are always on.
     */
    public boolean isBuildDisabled() {
        return false;
    }

    public boolean isCasualMode() {
        return false;
    }

    public boolean isSymbolsOnly(String s) {
        // True when s contains no ASCII letter or digit: "#!?" yields true and "a!" false.
        // Accented or non-Latin letters count as symbols here. The third pattern adds no case
        // beyond the first two.
        return !s.matches(".*[A-Za-z].*") && !s.matches(".*[0-9].*") && !s.matches(".*[A-Za-z0-9].*");
    }

    public boolean isOnlineState() {
        // State 32 is distinct from state 3, which isOnlineGame checks.
        return state == 32;
    }

    public boolean getBusy() {
        return busy;
    }

    public boolean isHost() {
        // Reads the shared static flag that both leave methods clear.
        return AppPrefs.hosting;
    }

    /**
     * States 2, 3 and 12 count as a network game, so finishGame and confirmExit also act in the
     * Bluetooth game (12).
     */
    public boolean isNetworkGame() {
        return state == 3 || state == 2 || state == 12;
    }

    public boolean isComputerGame() {
        return state == 1;
    }

    public boolean isOnlineGame() {
        return state == 3;
    }

    public boolean getPaused() {
        return paused;
    }

    public boolean isTournament() {
        return state == 33;
    }

    public boolean isIos() {
        return Gdx.app.getType() == Application.ApplicationType.iOS;
    }

    public void loadBundle() {
        // Automatic lets I18NBundle pick the default locale; otherwise the code from
        // getLanguageCode is used. Calling this again rebuilds the bundle after a language change.
        FileHandle syntax = Gdx.files.internal("i18n/MyBundle");
        if (!isAutomaticLanguage()) {
            bundle = I18NBundle.createBundle(syntax, new Locale(getLanguageCode()));
        } else {
            bundle = I18NBundle.createBundle(syntax);
        }
    }

    @Override
    public void create() {
        // The public client may be assigned before create; otherwise the gdx-gamesvcs
        // NoGameServiceClient is used, so later calls need no null checks.
        if (this.gameServiceClient == null) {
            this.gameServiceClient = new NoGameServiceClient();
        }

        this.gameServiceClient.setListener(this);
        this.gameServiceClient.resumeSession();
        // The world is ActorSizes.screenWidth wide and as tall as the back buffer; worldWidth and
        // worldHeight copy it for layout code.
        this.viewport = new FitViewport(ActorSizes.screenWidth(), Gdx.graphics.getBackBufferHeight());
        this.worldWidth = this.viewport.getWorldWidth();
        this.worldHeight = this.viewport.getWorldHeight();
        this.stage = new Stage(this.viewport);
        this.inputMultiplexer = new InputMultiplexer();
        this.preferences = AppPrefs.gamePrefs;
        this.launcherPreferences = AppPrefs.launcherPrefs;
        FacebookProfile.loadProfile();
        BoardFiles.setPlatform("ludo");
        // The Actor accessor must be registered before any Tween.to on an actor, as showLogoSplash
        // does.
        Tween.setCombinedAttributesLimit(4);
        Tween.registerAccessor(Actor.class, new ActorAccessor());
        soundPlayer = new SoundPlayer(this);
        this.requestParams = new HashMap<>();
        this.tweenManager = new TweenManager();
        this.splashTexture = new Texture(Gdx.files.internal("splash.png"));
        Image splashImg = new Image(new TextureRegion(this.splashTexture));
        splashImg.setSize(ActorSizes.screenWidth(), Gdx.graphics.getBackBufferHeight());
        splashImg.setPosition(0.0F, 0.0F);
        this.stage.addActor(splashImg);
        // The START trigger fires tweenCallback on the first tweenManager update in render, so
        // initialisation happens on the first frame rather than inside create.
        Tween.call(this.tweenCallback).setCallbackTriggers(TweenCallback.START).start(this.tweenManager);
    }

    /**
     * Showing needs loadingWindow, which exists only after the logo tween ends. Input processors
     * are cleared so screens get no input while loading. Hiding clears every actor from the stage,
     * splash and logo included.
     */
    public void setOverlayVisible(boolean show, int action) {
        if (show) {
            this.clearInputProcessors();
            this.stage.addActor(this.loadingWindow);
            this.loadingWindow.setVisible(true);
            this.handleOverlayAction(action);
        } else {
            if (this.loadingWindow != null) {
                this.loadingWindow.setVisible(false);
            }

            if (this.stage != null) {
                this.stage.clear();
            }
        }

    }

    @Override
    public void resize(int width, int height) {
        if (this.viewport != null) {
            // World size is re-read so getTopPadding and getBoardHeight use the updated viewport.
            this.viewport.update(width, height);
            this.worldWidth = this.viewport.getWorldWidth();
            this.worldHeight = this.viewport.getWorldHeight();
        }

        super.resize(width, height);
    }

    /**
     * Back and menu are caught so the system does not handle them.
     */
    void setCatchKeys() {
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
        Gdx.input.setCatchKey(Input.Keys.MENU, true);
    }

    /**
     * The active screen draws first and the stage after it, so the splash and overlay appear on
     * top.
     */
    @Override
    public void render() {
        Gdx.gl.glClearColor(0.050980393F, 0.44705883F, 0.7490196F, 1.0F);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        super.render();
        if (this.stage != null) {
            this.tweenManager.update(Gdx.graphics.getDeltaTime());
            this.stage.draw();
        }

        // Each frame performs one loading step, so loading is spread across frames and the overlay
        // keeps drawing.
        if (this.loadingMenu) {
            if (this.assets != null) {
                this.assets.loadMenuStep();
            }
        }

        if (this.loadingGame) {
            if (this.assets != null) {
                this.assets.loadGameStep(this.loadingLabel);
            }
        }

        if (this.delayedAction != null) {
            this.delayedAction.update();
        }

    }

    /**
     * Drops the menu screen now; a new one is built 0.2 seconds later through startDelayedLoad.
     */
    public void restartGame() {
        if (this.menuScreen != null) {
            this.menuScreen.disposeResources();
            this.menuScreen = null;
        }

        this.startDelayedLoad();
    }

    public void saveGameTested() {
        this.preferences.putBoolean("gameTested", this.gameTested).flush();
    }

    @Override
    public void dispose() {
        // The session, message handler and connection are torn down after the active screen is
        // released, before textures and fonts go.
        super.dispose();
        GameSession.getInstance().reset();
        ServerMessageHandler.getInstance().disable();
        MultiplayerManager.getInstance().disconnect();
        if (this.inputMultiplexer != null) {
            this.inputMultiplexer.clear();
        }

        if (this.assets != null) {
            this.assets.dispose();
        }

        if (this.fontTexture != null) {
            this.fontTexture.dispose();
        }

        if (this.largeFont != null) {
            this.largeFont.dispose();
        }

        if (this.mediumFont != null) {
            this.mediumFont.dispose();
        }

        if (this.smallFont != null) {
            this.smallFont.dispose();
        }

        if (this.splashTexture != null) {
            this.splashTexture.dispose();
        }

        // The logo's texture is held only by the brand image's drawable.
        if (this.brandImage != null) {
            ((TextureRegionDrawable) this.brandImage.getDrawable()).getRegion().getTexture().dispose();
        }

        if (this.stage != null) {
            this.stage.dispose();
        }

        if (this.tweenManager != null) {
            this.tweenManager.killAll();
        }

        if (this.boardScreen != null) {
            this.boardScreen.disposeAll();
        }

        if (this.menuScreen != null) {
            this.menuScreen.disposeResources();
        }

    }

    /**
     * Empty hook; no behaviour is attached to menu toggles here.
     */
    public void onMenuToggle(boolean enabled) {
    }

    public void onPauseToggle(boolean enabled) {
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void gsOnSessionActive() {
    }

    @Override
    public void gsOnSessionInactive() {
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setGameTested(boolean gameTested) {
        this.gameTested = gameTested;
    }

    public void installInputProcessor() {
        // The multiplexer becomes the global processor. Processors added later take effect without
        // reinstalling, and clearInputProcessors empties it but leaves it installed.
        Gdx.input.setInputProcessor(this.inputMultiplexer);
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void addInputProcessor(InputProcessor processor) {
        this.inputMultiplexer.addProcessor(processor);
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public void gsShowErrorToUser(IGameServiceListener.GsErrorType type, String message, Throwable error) {
    }

    public boolean shouldShowAdvert(boolean allowed) {
        // With a counter of 5 and allowed true, this returns true and stores 0. A counter of 4, or
        // allowed false, returns false and changes nothing.
        if (this.advertCounter >= 5 && allowed) {
            this.advertCounter = 0;
            this.preferences.putInteger("advertCounter", this.advertCounter);
            this.preferences.flush();
            return true;
        } else {
            return false;
        }
    }

    public void clearInputProcessors() {
        this.inputMultiplexer.clear();
    }

    public void hideAll() {
        if (this.brandImage != null) {
            this.brandImage.setVisible(false);
        }

        if (this.loadingWindow != null) {
            this.loadingWindow.setVisible(false);
        }

        if (this.stage != null) {
            this.stage.clear();
        }

        if (this.tweenManager != null) {
            this.tweenManager.killAll();
        }

    }

    public void sendKeyRequest(String key) {
        // The outgoing value is the fixed prefix "AE" followed by key.
        this.requestParams.clear();
        StringBuilder builder = new StringBuilder();
        builder.append("AE");
        builder.append(key);
        this.requestParams.put("key", builder.toString());
        MultiplayerManager.getInstance().setRoomProperties(this.requestParams);
    }

    void quitApp() {
        // Only an online session is left before exit; a Bluetooth session is not closed here.
        this.leaveOnlineGame();
        Gdx.app.exit();
    }

    public void sendStepFourRequest() {
        this.requestParams.clear();
        this.requestParams.put("key", "PUBLIC_STEP4");
        MultiplayerManager.getInstance().setRoomProperties(this.requestParams);
    }

    public void resetMode() {
        this.mode = 1;
    }

    public void notifyBoardMessage(String message, int value, boolean flag) {
        // Messages are dropped while no board screen exists.
        if (this.boardScreen != null) {
            this.boardScreen.showMessage(message, value, flag);
        }

    }

    @Override
    public void pause() {
        super.pause();
        // Pauses the game service session; it is resumed only in create.
        if (this.gameServiceClient != null) {
            this.gameServiceClient.pauseSession();
        }

    }

    /**
     * exitHandled makes the teardown run at most once until resetLocalSession or
     * resetRemoteSession clears it. opponentPictureId and settings.resetGame still run on every call.
     * leaveBluetoothGame acts only in state 12 and leaveOnlineGame only in state 3, so at most one
     * of them does anything.
     */
    public void finishGame() {
        if (this.isNetworkGame()) {
            this.opponentPictureId = "null";
            this.settings.resetGame();
            if (!this.exitHandled) {
                this.exitHandled = true;
                MatchQueue.getInstance().reset();
                this.leaveBluetoothGame();
                this.leaveOnlineGame();
            }

        }
    }

    public void confirmExit() {
        // Acts only in a network state with a board screen. Both listener methods do the same
        // thing, so either dialog button ends the game. If the game is over, the overlay opens
        // with action 1 to load the menu; otherwise the board is marked surrendered and stays
        // shown.
        if (this.isNetworkGame()) {
            if (this.boardScreen != null) {
                if (this.boardScreen.isGameOver()) {
                    this.boardScreen.showExitDialog(this.formatText("exitInfo"), true, false, new ActionListener() {
                        @Override
                        public void onAccept() {
                            MainGame.this.finishGame();
                            MainGame.this.setOverlayVisible(true, 1);
                        }

                        @Override
                        public void onDecline() {
                            MainGame.this.finishGame();
                            MainGame.this.setOverlayVisible(true, 1);
                        }
                    });
                } else {
                    this.boardScreen.showExitDialog(this.formatText("surrender"), true, false, new ActionListener() {
                        @Override
                        public void onAccept() {
                            MainGame.this.finishGame();
                            MainGame.this.boardScreen.markSurrendered();
                        }

                        @Override
                        public void onDecline() {
                            MainGame.this.finishGame();
                            MainGame.this.boardScreen.markSurrendered();
                        }
                    });
                }
            }

        }
    }

    public String translateKey(String key) {
        // Falls back to the key itself when the lookup yields null or an empty string.
        String translated = StringCodec.lookupKey(key);
        if (translated != null && !translated.isEmpty()) {
            return translated;
        }

        return key;
    }

    public void showImportantDialog(String message, ActionListener listener) {
        this.gameService.showMessageDialog("Important", message, listener);
    }

    @Override
    public void resume() {
        super.resume();
    }

    public String translateText(String text) {
        // As in translateKey, the input is returned when no translation is found.
        String translated = StringCodec.lookupText(text);
        if (translated != null && !translated.isEmpty()) {
            return translated;
        }

        return text;
    }

    public float getTopPadding() {
        // Only iOS fullscreen gets padding: a world height of 1920 gives 96.
        return this.isIos() && this.gameService.isFullscreen() ? this.worldHeight / 20.0F : 0.0F;
    }

    public void resetLocalSession() {
        // Clearing exitHandled lets the next finishGame run its teardown again. The opponent name
        // starts as the player's own name.
        this.exitHandled = false;
        FacebookProfile.setOpponentName(this.settings.playerName);
        this.busy = false;
        ServerMessageHandler.getInstance().enable();
    }

    public void showBoardScreen() {
        // Each call builds a new GameScreen and replaces the boardScreen reference.
        boardScreen = new GameScreen(this);
        setScreen(boardScreen);
    }

    public int getState() {
        return this.state;
    }

    public void resetRemoteSession() {
        // Like resetLocalSession, but it also starts connection monitoring and schedules joining
        // or creating a room.
        this.exitHandled = false;
        FacebookProfile.setOpponentName(this.settings.playerName);
        this.busy = false;
        MultiplayerManager.getInstance().startConnectionMonitor();
        ServerMessageHandler.getInstance().enable();
        MultiplayerManager.getInstance().scheduleJoinOrCreate();
    }

    public String getImageUrl() {
        return this.launcherPreferences.getString("imageUrl");
    }

    public void startDelayedLoad() {
        // The callback fires once render has advanced delayedAction by 0.2 seconds. It shows the
        // menu, then hideAll empties the stage and kills tweens.
        this.delayedAction = new DelayedAction();
        this.delayedAction.schedule(0.2F, new DelayedAction.Callback() {
            @Override
            public void call() {
                MainGame.this.showMenuScreen();
                MainGame.this.hideAll();
            }
        });
    }

    public float getBoardHeight() {
        // On iOS fullscreen a tenth is removed: 1920 gives 1728.
        return this.isIos() && this.gameService.isFullscreen() ? this.worldHeight - this.worldHeight / 10.0F : this.worldHeight;
    }

    public String getLanguageCode() {
        String language = this.settings.language;
        // Any name outside this list, including "Automatic", maps to "en".
        switch (language) {
            case "Indonesian":
                return "id";
            case "Portuguese":
                return "pt";
            case "Italian":
                return "it";
            case "Spanish":
                return "es";
            case "French":
                return "fr";
            case "German":
                return "de";
            default:
                return "en";
        }
    }
}
