/*
 * Loads, hands out and unloads the textures, atlases, skins, sounds and music used by the menu and
 * game screens, through a libGDX AssetManager. Each call to loadMenuStep or loadGameStep advances
 * one step, and only when assetManager.update() reports that all queued loads have finished. Files
 * are queued in one step and fetched in the next; at the end the counter resets and MainGame is
 * notified. Getters such as getRegion, getPatch and getSound read whatever the last completed
 * steps stored. Board textures are created directly, and an unlocked local image is preferred over
 * a bundled one.
 */
package app.profile;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import app.boards.purchase.BoardFiles;
import app.game.MainGame;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GameAssets {

    public AssetManager assetManager;
    public Skin skin;
    /**
     * After loadMenuStep, gameAtlas holds the menu atlas; after loadGameStep it holds the game
     * atlas. getRegion and getPatch therefore search whichever of the two loaded last.
     */
    public TextureAtlas gameAtlas, previewAtlas;
    private TextureRegionDrawable backgroundDrawable;

    /**
     * Current stage of loadGameStep and loadMenuStep. Each runs from 1 to 4 and returns to 0 when
     * it completes.
     */
    private int loadStep = 0;
    private int menuLoadStep = 0;
    private String imageDir = "data1024_1024/";
    private String backgroundDir = "background/";
    private String backgroundFile = "background.png";
    /**
     * Size of the region that createBackground cuts from the origin of the game background
     * texture.
     */
    private int backgroundWidth = 384;
    private int backgroundHeight = 512;
    /**
     * Size of the region that createBackgroundDrawable cuts from the menu background.
     */
    private int drawableWidth = 580;
    private int drawableHeight = 1024;
    private String soundExt = ".mp3";

    private MainGame game;
    /**
     * Create GameAssets
     */
    public GameAssets(MainGame mainGame) {
        game = mainGame;
        assetManager = new AssetManager();
        // The menu background file is chosen once, at construction. It does not switch while the
        // app keeps running across the cutoff.
        if (isPastCutoffDate()) backgroundFile = "background_new.png";
    }

    /**
     * Any board other than friends or bird falls back to friends. settings.board is rewritten
     * only when the file exists, otherwise null is returned.
     */
    private Texture loadBundledBoardTexture() {
        String fileName = game.settings.board;
        if(fileName==null||fileName.isEmpty()) fileName="friends";
        if (!fileName.equals("friends") && !fileName.equals("bird")) fileName = "friends";
        Texture texture = null;
        if (bundledBoardExists(fileName)) {
            // The texture is created directly rather than through assetManager, so neither unload
            // method frees it.
            texture = new Texture(imageDir + fileName + ".png");
            texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
            game.settings.board = fileName;
        }
        return texture;
    }

    private boolean bundledBoardExists(String name) {
        FileHandle image = Gdx.files.internal(imageDir + name + ".png");
        return image.exists();
    }

    private boolean fileExists(String file) {
        return Gdx.files.internal(file).exists();
    }

    /**
     * A missing file is skipped silently, so a later assetManager.get for that path fails. A file
     * already loaded is not queued twice.
     */
    private void loadIfExists(String file, Class type) {
        if (!fileExists(file)) return;
        if (!assetManager.isLoaded(file, type))
            assetManager.load(file, type);
    }

    /**
     * Only gameBack values 0 and 1 queue a texture; any other value queues nothing.
     */
    private void loadBackground() {
        switch (game.settings.gameBack) {
            case 0:
                loadIfExists(backgroundDir + "backBrown.jpg", Texture.class);
                break;
            case 1:
                loadIfExists(backgroundDir + "backGreen.jpg", Texture.class);
                break;
        }
    }

    /**
     * The Class argument decides whether AssetManager builds a Music or a Sound from the same
     * sound folder and extension.
     */
    private void loadMusic(String name, Class type) {
        String fileName = "sound/" + name + soundExt;
        if (!soundExists(fileName)) return;
        if (!assetManager.isLoaded(fileName, type))
            assetManager.load(fileName, type);
    }

    private void loadSound(String name, Class type) {
        String fileName = "sound/" + name + soundExt;
        if (!soundExists(fileName)) return;
        if (!assetManager.isLoaded(fileName, type))
            assetManager.load(fileName, type);
    }

    /**
     * A missing file is skipped, and getSound or getMusic then returns null for that name.
     */
    private void loadSounds() {
        loadSound("applause", Sound.class);
        loadSound("block", Sound.class);
        loadSound("bounce", Sound.class);
        loadSound("button", Sound.class);
        loadSound("dialogOpen", Sound.class);
        loadSound("double", Sound.class);
        loadSound("explosion", Sound.class);
        loadSound("out1", Sound.class);
        loadSound("rolling_dice", Sound.class);
        loadSound("safe_zone", Sound.class);
        loadSound("seed_capture", Sound.class);
        loadSound("wonder", Sound.class);
        loadMusic("start", Music.class);
        loadMusic("flute", Music.class);
        loadMusic("drum", Music.class);
    }

    /**
     * Returns a texture for settings.board only if that board is unlocked and its image exists in
     * local storage.
     */
    private Texture loadLocalTexture() {
        String fileName = game.settings.board;
        Texture texture = null;
        if (BoardFiles.isUnlocked(fileName)) {
            if (localExists(fileName)) {
                texture = new Texture(BoardFiles.boardImage(fileName));
                texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
            }
        }
        return texture;
    }

    /**
     * Reads the texture that loadBackground queued in the previous step. The drawable is cached
     * and handed out by getCachedBackground.
     */
    private void createBackground() {
        Texture texture = null;
        switch (game.settings.gameBack) {
            case 0:
                texture = assetManager.get(backgroundDir + "backBrown.jpg", Texture.class);
                break;
            case 1:
                texture = assetManager.get(backgroundDir + "backGreen.jpg", Texture.class);
                break;
        }
        TextureRegion textureRegion = new TextureRegion(texture, backgroundWidth, backgroundHeight);
        backgroundDrawable = new TextureRegionDrawable(textureRegion);
    }

    private boolean soundExists(String name) {
        FileHandle handle = Gdx.files.internal(name);
        return handle.exists();
    }

    /**
     * Checking isLoaded first means a path that was never loaded is not passed to unload.
     */
    private void unloadIfLoaded(String file) {
        if (!fileExists(file)) return;
        if (assetManager.isLoaded(file))
            assetManager.unload(file);
    }

    /**
     * Releases what loadGameStep queued, plus the flags files queued by loadMenuStep.
     */
    public void unloadGameAssets() {
        unloadIfLoaded(imageDir + "game.png");
        unloadIfLoaded(imageDir + "game.atlas");
        unloadIfLoaded(imageDir + "game.json");
        unloadIfLoaded(backgroundDir + "backBrown.jpg");
        unloadIfLoaded(backgroundDir + "backGreen.jpg");
        unloadIfLoaded("particle.png");
        unloadIfLoaded("flags.png");
        unloadIfLoaded("flags.atlas");
    }

    /**
     * Releases what loadMenuStep queued, except the flags files and the sounds, which stay loaded.
     */
    public void unloadMenuAssets() {
        unloadIfLoaded(imageDir + "menu.png");
        unloadIfLoaded(imageDir + "menu.atlas");
        unloadIfLoaded(imageDir + "menu.json");
        unloadIfLoaded("preview.png");
        unloadIfLoaded("preview.atlas");
        unloadIfLoaded(backgroundDir + backgroundFile);
    }

    /**
     * A local board image takes precedence over the bundled one. Returns null when neither
     * exists.
     */
    public TextureRegion getBoardRegion() {
        Texture texture = loadLocalTexture();
        if(texture==null) texture = loadBundledBoardTexture();
        if (texture != null)
            return new TextureRegion(texture);
        return null;
    }

    public NinePatch getPatch(String name) {
        return gameAtlas.createPatch(name);
    }

    public void dispose() {
        if (assetManager != null)
            assetManager.dispose();
    }

    public TextureRegion getRegion(String name) {
        return gameAtlas.findRegion(name);
    }

    /**
     * The background must already have been loaded by step 1 of loadMenuStep. The filter is set
     * again on every call, and a new drawable is returned each time rather than cached.
     */
    public TextureRegionDrawable createBackgroundDrawable() {
        Texture texture = assetManager.get(backgroundDir + backgroundFile, Texture.class);
        texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        TextureRegion textureRegion = new TextureRegion(texture, drawableWidth, drawableHeight);
        return new TextureRegionDrawable(textureRegion);
    }

    public String getImageDir() {
        return imageDir;
    }

    public TextureRegionDrawable getCachedBackground() {
        return backgroundDrawable;
    }

    /**
     * Returns null if the start track was not loaded. Looping is set on the instance the manager
     * holds, so every caller of getMusic("start") gets the looping track.
     */
    public Music getStartMusic() {
        Music music = getMusic("start");
        if (music != null) music.setLooping(true);
        return music;
    }

    public Music getMusic(String name) {
        String fileName = "sound/" + name + soundExt;
        return assetManager.isLoaded(fileName) ? (Music) assetManager.get(fileName) : null;
    }

    public Sound getSound(String name) {
        String fileName = "sound/" + name + soundExt;
        return assetManager.isLoaded(fileName) ? (Sound) assetManager.get(fileName) : null;
    }

    /**
     * Checks local storage, not internal assets, at the path BoardFiles builds for the name.
     */
    public boolean localExists(String name) {
        return Gdx.files.local(BoardFiles.buildBoardPath(name, ".png")).exists();
    }

    /**
     * Formats the current time as a day string and parses it back, which drops the time of day.
     * Any moment on the cutoff day itself therefore counts as past. A parse failure returns false.
     */
    public boolean isPastCutoffDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date = simpleDateFormat.format(Calendar.getInstance().getTime());
        try {
            Date current = simpleDateFormat.parse(date);
            Date cutoff = simpleDateFormat.parse("2022-01-01");
            if (current.compareTo(cutoff) > 0) return true;
            if (current.compareTo(cutoff) < 0) return false;
            if (current.compareTo(cutoff) == 0) return true;

        } catch (ParseException e) {
            return false;
        }
        return false;
    }

    /**
     * Step 1 queues the background, step 2 the game images, and step 3 fetches them. Step 4 clears
     * game.loadingGame, shows the board screen and resets the counter so the sequence can run
     * again.
     */
    public void loadGameStep(Label label) {
        if (assetManager.update()) {
            loadStep++;
            switch (loadStep) {
                case 1:
                    label.setText("Loading background");
                    loadBackground();
                    break;
                case 2:
                    label.setText("Loading image");
                    loadIfExists(imageDir + "game.atlas", TextureAtlas.class);
                    loadIfExists(imageDir + "game.json", Skin.class);
                    loadIfExists(imageDir + "game.png", Texture.class);
                    loadIfExists("particle.png", Texture.class);
                    break;
                case 3:
                    label.setText("Initializing screen");
                    // These gets succeed only if the files existed in step 2, because loadIfExists
                    // skips missing files.
                    skin = assetManager.get(imageDir + "game.json", Skin.class);
                    gameAtlas = assetManager.get(imageDir + "game.atlas", TextureAtlas.class);
                    createBackground();
                    break;
                case 4:
                    game.loadingGame = false;
                    game.showBoardScreen();
                    loadStep = 0;
                    break;
            }
        }
    }

    /**
     * Follows the same pattern as loadGameStep: step 1 queues the background, and step 2 queues
     * the menu, preview and flags images. Step 3 fetches them and queues the sounds. Those sounds
     * have finished loading before step 4, because update() must return true again first.
     */
    public void loadMenuStep() {
        if (assetManager.update()) {
            menuLoadStep++;
            switch (menuLoadStep) {
                case 1:
                    loadIfExists(backgroundDir + backgroundFile, Texture.class);
                    break;
                case 2:
                    loadIfExists(imageDir + "menu.png", Texture.class);
                    loadIfExists(imageDir + "menu.atlas", TextureAtlas.class);
                    loadIfExists(imageDir + "menu.json", Skin.class);
                    loadIfExists("preview.png", Texture.class);
                    loadIfExists("preview.atlas", TextureAtlas.class);
                    loadIfExists("flags.png", Texture.class);
                    loadIfExists("flags.atlas", TextureAtlas.class);
                    break;
                case 3:
                    gameAtlas = assetManager.get(imageDir + "menu.atlas", TextureAtlas.class);
                    skin = assetManager.get(imageDir + "menu.json", Skin.class);
                    previewAtlas = assetManager.get("preview.atlas", TextureAtlas.class);
                    TextureAtlas flagsAtlas = assetManager.get("flags.atlas", TextureAtlas.class);
                    loadSounds();
                    break;
                case 4:
                    menuLoadStep = 0;
                    game.loadingMenu = false;
                    game.startDelayedLoad();
                    break;
            }
        }
    }
}
