/*
 * Holds the player's game options and profile data in public fields with built-in defaults, and
 * moves them between libGDX preferences, a JSON message for peers and the running game.
 * loadSettings fills the fields from stored keys and picks a default for any absent key.
 * saveSettings writes them back outside network games. For multiplayer, buildSettingsJson packs
 * the rule options, publishSettings sends that object over the channel chosen by the app state,
 * and loadSettingsJson unpacks it on the receiving side. Names, profile images, the board and the
 * active-game flag are saved by their own methods, and each flushes at once.
 */
package app.profile;

import app.game.MainGame;
import app.ludo.AppPrefs;
import app.ludo.CategoryValidator;
import app.network.MultiplayerManager;
import com.badlogic.gdx.Preferences;
import org.json.JSONObject;

public class GameSettings {
    public boolean soundOn = true;
    public boolean doubleDice = true;
    public boolean enableQuote;
    public boolean endAnim = true;
    public boolean soundEffect;
    public boolean musicOn = false;
    public boolean showTurn = true;
    public int boardStyle = 29;
    public boolean allowRotate = true;
    public boolean isDirectCount = false;
    public boolean safeZone = false;
    public boolean takeaway = true;
    public boolean playAgain = false;
    public String language = "Automatic";
    public String playerName = "Me";
    public String robot1Name = "Player1";
    public String robot2Name = "Player2";
    public String robot3Name = "Player3";
    /**
     * Holds the name that restoreRobot1Name puts back; saveNames records robot1Name here through
     * applyDefaultRobot1Name outside network games.
     */
    private String defaultRobot1Name = "Player1";
    public String gameLevel = "Easy";
    public String opponentLevel = "Easy";
    public boolean isAssist = true;
    public String barrier = "None";
    public String board = "friends";
    public boolean oppHand = true;
    public int gameBack = 0;
    public boolean showName = true;
    public boolean noCapture = false;
    public boolean showProfileImage = true;
    public int seedNumber = 4;
    public String countryCode = "null";
    public int musicId = 0;
    public boolean showHints;
    public String humanImage = "m1";
    public String robot1Image = "f1";
    public String robot2Image = "m2";
    public String robot3Image = "f2";
    private boolean activeGame;
    /**
     * Null until buildSettingsJson runs; publishSettings reads it.
     */
    public JSONObject settingsJson;
    private MainGame app;
    public Preferences prefs;
    /**
     * The sum-11 rule: a 5 and a 6 with pieces in base gives an extra roll and lets a base piece
     * go straight home. No option changes it.
     */
    public boolean elevenRule = true;
    /**
     * Read from the "btAutoConnect" preference by the Bluetooth panel.
     */
    public boolean autoConnect;

    public GameSettings(MainGame app) {
    	this.app = app;
    	this.prefs = AppPrefs.gamePrefs;
    	// Reading the language here means it is set before loadSettings runs; loadSettings reads
    	// the same key again.
    	if (prefs.contains("lang")) {
    		language = prefs.getString("lang");
    	}
    	countryCode = app.gameService.getCountryCode();
    	// When the game service returns null or an empty code, the field holds the text "null".
    	if (countryCode == null || countryCode.isEmpty()) 
    		countryCode = "null";
	}
    
    /**
     * Loads the saved profile image paths.
     */
    private void loadImagePaths() {
		// An absent key leaves the built-in image name unchanged.
		if (prefs.contains("humanImage"))
			humanImage = prefs.getString("humanImage");
		
		if (prefs.contains("robot1Image"))
			robot1Image = prefs.getString("robot1Image");
		
		if (prefs.contains("robot2Image"))
			robot2Image = prefs.getString("robot2Image");
		
		if (prefs.contains("robot3Image"))
			robot3Image = prefs.getString("robot3Image");
	}

    public void applyDefaultRobot1Name() {
        // Records the current robot1Name so that a later restoreRobot1Name returns to it.
        this.defaultRobot1Name = robot1Name;
    }

	/**
	 * The tournament and the computer game use separate keys. In any other mode activeGame keeps its
	 * current value.
	 */
	public void loadActiveGame() {
		if (app.isTournament()) {
			activeGame = prefs.getBoolean("tourActiveGame");
		} else if (app.isComputerGame()) {
			activeGame = prefs.getBoolean("normActiveGame");
		}
	}
	
    public boolean isActiveGame() {
    	return activeGame;
    }

    /**
     * No option selects a plain board, so the modern style always uses the fancy base slots.
     */
    public boolean isPlainBoard() {
        return false;
    }

    public void loadSettings() {
    	loadImagePaths();
    	if (prefs.contains("lang")) {
    		language = prefs.getString("lang");
    	}
    	if (prefs.contains("board")) {
    		board = prefs.getString("board");
    	}
    	// Checks the board whether or not a key was stored; when CategoryValidator rejects it, the
    	// board reverts to "friends".
    	if (!CategoryValidator.isValid(board)) {
            board = "friends";
        }
    	if (prefs.contains("gameLevel")) {
    		gameLevel = prefs.getString("gameLevel");
            // Both levels take the stored value; when the key is absent, each keeps its current
            // value.
            opponentLevel = gameLevel;
    	}
    	if (prefs.contains("name")) {
    		playerName = prefs.getString("name");
    	}
    	if (prefs.contains("boardStyle")) {
    		boardStyle = prefs.getInteger("boardStyle");
    	}
    	if (prefs.contains("barrier")) {
    		barrier = prefs.getString("barrier");
    	}
    	if (prefs.contains("seedNumber")) {
    		seedNumber = prefs.getInteger("seedNumber");
    	}
    	// libGDX returns 0 for an absent integer key, so on a first run musicId and gameBack
    	// become 0 rather than keeping their earlier values.
    	musicId = prefs.getInteger("musicId");
    	if (prefs.contains("robot1Name")) {
    		robot1Name = prefs.getString("robot1Name");
    	}
    	if (prefs.contains("robot2Name")) {
    		robot2Name = prefs.getString("robot2Name");
    	}
    	if (prefs.contains("robot3Name")) {
    		robot3Name = prefs.getString("robot3Name");
    	}
    	gameBack = prefs.getInteger("gameBack");
		prefs.getBoolean("loginSuccess");
		// The pattern !contains || getBoolean reads an absent key as true, so these options
		// default to on. For example, enableQuote starts false but becomes true after a first load
		// with no stored key.
		isAssist = !prefs.contains("isAssist") || prefs.getBoolean("isAssist");
		soundOn = !prefs.contains("soundOn") || prefs.getBoolean("soundOn");
		doubleDice = !prefs.contains("doubleDice") || prefs.getBoolean("doubleDice");
		enableQuote = !prefs.contains("enableQuote") || prefs.getBoolean("enableQuote");
		endAnim = !prefs.contains("endAnim") || prefs.getBoolean("endAnim");
		// A plain getBoolean reads an absent key as false, so musicOn, isDirectCount, safeZone,
		// noCapture and playAgain default to off.
		musicOn = prefs.getBoolean("musicOn");
		allowRotate = !prefs.contains("allowRotate") || prefs.getBoolean("allowRotate");
		showName = !prefs.contains("showName") || prefs.getBoolean("showName");
		isDirectCount = prefs.getBoolean("isDirectCount");
		safeZone = prefs.getBoolean("safeZone");
		takeaway = !prefs.contains("takeaway") || prefs.getBoolean("takeaway");
		showProfileImage = !prefs.contains("showProfileImage") || prefs.getBoolean("showProfileImage");
		noCapture = prefs.getBoolean("noCapture");
		oppHand = !prefs.contains("oppHand") || prefs.getBoolean("oppHand");
		playAgain = prefs.getBoolean("playAgain");
		showTurn = !prefs.contains("showTurn") || prefs.getBoolean("showTurn");
	}
	
	public void buildSettingsJson() {
		// Each call builds a new object from the current fields. The one-letter keys must match
		// those that loadSettingsJson reads back.
		settingsJson = new JSONObject();
		try {
			settingsJson.put("key", 8)
					.put("i", doubleDice)
					.put("j", allowRotate)
					.put("k", isDirectCount)
					.put("l", isAssist)
					.put("m", safeZone)
					.put("n", takeaway)
					.put("o", noCapture)
					.put("p", oppHand)
					.put("q", showName)
					.put("r", playAgain)
					.put("s", gameLevel)
					.put("u", barrier)
					.put("v", boardStyle)
					.put("w", seedNumber);
		} catch (Exception e) {
			// On a JSON error the object keeps the entries put before it.
			e.printStackTrace();
		}
	}
	
	public void publishSettings() {
		// State 3 sends through MultiplayerManager and state 12 over Bluetooth; any other state
		// sends nothing. buildSettingsJson must run first, or settingsJson.toString() throws a
		// NullPointerException.
		switch (app.getState()) {
		case 3:
			MultiplayerManager.getInstance().sendPeerUpdate(settingsJson.toString());
			break;

		case 12:
			app.gameService.sendBluetoothMessage(settingsJson.toString());
			break;
		}
	}

	public void clearNormActiveGame() {
		// Clears the computer-game flag in any mode, unlike setActiveGame, which picks its key by
		// mode.
		activeGame = false;
		prefs.putBoolean("normActiveGame", false).flush();	
	}

	public void resetGame() {
		// Sets the opponent fields to the text "null", then puts robot1Name back to the last
		// recorded default.
		app.opponentFirstName = "null";
		app.opponentPictureId = "null";
		restoreRobot1Name();
	}

    public void restoreRobot1Name() {
        robot1Name = defaultRobot1Name;
    }

    public void saveSettings() {
    	// Returns early in network games, so rule options received from a peer through
    	// loadSettingsJson are not written into the local preferences.
    	if (app.isNetworkGame()) { 
    		return;
    	}
    	// One flush at the end commits the whole batch; robot names are saved by saveNames and
    	// images by setImage.
    	prefs.putString("lang", language)
			.putBoolean("isAssist", isAssist)
    		.putString("board", board)
    		.putString("name", playerName)
    		.putInteger("boardStyle", boardStyle)
			.putBoolean("soundOn", soundOn)
			.putBoolean("showName", showName)
			.putBoolean("doubleDice", doubleDice)
			.putBoolean("endAnim", endAnim)
			.putBoolean("musicOn", musicOn)
			.putBoolean("allowRotate", allowRotate)
			.putBoolean("isDirectCount", isDirectCount)
			.putBoolean("safeZone", safeZone)
			.putBoolean("takeaway", takeaway)
			.putBoolean("showProfileImage", showProfileImage)
			.putBoolean("noCapture", noCapture)
			.putBoolean("playAgain", playAgain)
			.putString("barrier", barrier)
			.putInteger("seedNumber", seedNumber)
			.putBoolean("oppHand", oppHand)
			.putBoolean("showTurn", showTurn)
    		.flush();
    }

    public void saveNames() {
		// The player's own name is stored in every mode; robot names and the default robot1 name
		// change only outside network games.
		prefs.putString("name", playerName);
		if (!app.isNetworkGame()) {
			prefs.putString("robot1Name", robot1Name);
			prefs.putString("robot2Name", robot2Name);
			prefs.putString("robot3Name", robot3Name);
			applyDefaultRobot1Name();
		}
		prefs.flush();
	}
	
	public void setBoard(String board) {
		this.board = board;
		// Stored as given and flushed at once; CategoryValidator checks the value only when
		// loadSettings reads it back.
		prefs.putString("board", board).flush();
	}

	/**
	 * Outside the tournament, slots 3 and 4 update humanImage or robot1Image by board style: 30
	 * and 31 use one mapping and 29 the other. Other styles change nothing in this block.
	 */
	public void setImage(int imageNum, String imagePath) {
		if (!app.isTournament()) {
			switch (imageNum) {
			case 1:
				humanImage = imagePath;
				prefs.putString("humanImage", humanImage).flush();
				break;
				
			case 2:
				robot1Image = imagePath;
				prefs.putString("robot1Image", robot1Image).flush();
				break;
				
			case 3:
				if (boardStyle == 31 || boardStyle == 30) {
					robot1Image = imagePath;
					prefs.putString("robot1Image", robot1Image).flush();
				} else if (boardStyle == 29) {
					humanImage = imagePath;
					prefs.putString("humanImage", humanImage).flush();
				}
				break;
				
			case 4:
				if (boardStyle == 31 || boardStyle == 30) {
					humanImage = imagePath;
					prefs.putString("humanImage", humanImage).flush();
				} else if (boardStyle == 29) {
					robot1Image = imagePath;
					prefs.putString("robot1Image", robot1Image).flush();
				}
				break;
			}
		}
		
		// This switch runs in every mode, after the block above. For example, outside the
		// tournament, slot 3 with boardStyle 29 sets humanImage and then robot2Image to the same
		// path.
		switch (imageNum) {
		case 1:
			humanImage = imagePath;
			prefs.putString("humanImage", humanImage).flush();
			break;
			
		case 2:
			robot1Image = imagePath;
			prefs.putString("robot1Image", robot1Image).flush();
			break;
			
		case 3:
			robot2Image = imagePath;
			prefs.putString("robot2Image", robot2Image).flush();
			break;
			
		case 4:
			robot3Image = imagePath;
			prefs.putString("robot3Image", robot3Image).flush();
			break;
		}
	}

    /**
     * The field is always updated but persisted only in the tournament or the computer game.
     */
    public void setActiveGame(boolean enabled) {
        this.activeGame = enabled;

        if (app.isTournament()) {
            prefs.putBoolean("tourActiveGame", enabled).flush();
        } else if (app.isComputerGame()) {
            prefs.putBoolean("normActiveGame", enabled).flush();
        }
    }

    public void loadSettingsJson(JSONObject content, final Runnable r) {
    	// A null object returns without running r.
    	if (content == null) return;
    	try {
			// Keys are read in order, and a missing or mistyped key throws. The catch keeps the
			// fields already set, leaves the later ones unchanged and skips r. For example, with
			// no "s" the first ten booleans apply, but gameLevel, barrier, boardStyle and
			// seedNumber do not.
			doubleDice = content.getBoolean("i");
			allowRotate = content.getBoolean("j");
			isDirectCount = content.getBoolean("k");
			isAssist = content.getBoolean("l");
			safeZone = content.getBoolean("m");
			takeaway = content.getBoolean("n");
			noCapture = content.getBoolean("o");
			oppHand = content.getBoolean("p");
			showName = content.getBoolean("q");
			playAgain = content.getBoolean("r");
			gameLevel = content.getString("s");
			barrier = content.getString("u");
			boardStyle = content.getInt("v");
			seedNumber = content.getInt("w");
			if (r != null) {
				r.run();
			}
    	} catch (Exception e) {
		}
	}
}
