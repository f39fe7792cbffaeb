/*
 * Keeps each board's local files, a PNG image and an encoded license text file side by side in
 * basePath/boardName/, and decides from them whether a board is usable. saveBoard writes the
 * license as a trial window or a purchase token, passed five times through StringCodec. isUnlocked
 * and checkLicense read it back through the same five decode passes and apply the same rules: one
 * returns a boolean, the other reports through LicenseCallback. A board with only its image or
 * only its license is wiped. setBasePath and setPlatform must run first, since every path and the
 * platform prefix come from these static fields.
 */
package app.boards.purchase;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import app.ludo.DateUtil;
import app.profile.StringCodec;

public class BoardFiles {
	/**
	 * Static state shared by all methods; basePath is joined directly to the board name, so it
	 * needs its own trailing separator, e.g. "img/" + "fish" + "/" gives "img/fish/".
	 */
	private static String basePath,platformPrefix;
	
	public static void checkLicense(String boardName,LicenseCallback lc) {
		String dirPath = basePath + boardName + "/";
		String licenseFile = boardName + ".txt";
		FileHandle lFile = Gdx.files.local(dirPath + licenseFile);
		
		// Daten konsistent? → Wenn nicht → löschen & abbrechen
		if ((!lFile.exists() && imageExists(boardName)) ||
			(!imageExists(boardName) && lFile.exists())) {
			// Exactly one of image and license is present, so the board directory is removed
			// before onFailure and the next check starts from nothing.
			deleteBoard(boardName);
			lc.onFailure(boardName);
			return;
		}
		
		// Neither file present means nothing is installed yet, reported as onRestore; otherwise
		// both exist and the license is decoded.
		if (!lFile.exists() && !imageExists(boardName)) lc.onRestore(boardName);
		else {
			String content = decodeRepeatedly(lFile.readString());
			if (content == null || content.isEmpty()) {
				deleteBoard(boardName);
				lc.onRestore(boardName);
				return;
			}
			// Trial content is boardName + "trial" + end + "@#" + start (see saveBoard), so info
			// gets the end timestamp and key gets the start timestamp; an expired trial deletes
			// the board and asks for restore, an active one ends in onCancel.
			if (content.contains("trial")) {
				String info = extractTrialToken(boardName, content);
				String key = extractKey(content);
				if (DateUtil.isOutsideDateTimeRange(key, info)) {
					deleteBoard(boardName);
					lc.onRestore(boardName);
				} else lc.onCancel(boardName);
			} else if (content.contains("purchased")) {
				// Purchase content is boardName + "purchased@#" + token; only a token passing
				// isValidReceipt reports onSuccess, anything else falls back to onRestore without
				// deleting files.
				String token = extractPurchaseToken(content);
				if (isValidReceipt(token)) lc.onSuccess(boardName, token);
				else lc.onRestore(boardName);
			} else lc.onRestore(boardName);
		}
	}
	
	/**
	 * Removes the whole board directory, image and license together; a missing directory is a
	 * no-op.
	 */
	public static void deleteBoard(String boardName) {
		FileHandle boardDir = Gdx.files.local(basePath + boardName + "/");
		if (!boardDir.exists()) return;
		boardDir.deleteDirectory();
	}
	
	public static FileHandle boardImage(String boardName) {
		String dir = basePath + boardName + "/", name = boardName + ".png";
		return Gdx.files.local(dir + name);
	}
	
	/**
	 * Assumes content starts with boardName + "trial" and returns the text from there up to the
	 * first "@#": content "fishtrialA@#B" with board "fish" gives "A". Content without "@#" makes
	 * substring throw.
	 */
	private static String extractTrialToken(String boardName, String content) {
		String pref = boardName + "trial";
		String time = content.substring(pref.length());
		time = time.substring(0, time.indexOf("@#"));
		return time;
	}

	/**
	 * Builds basePath/boardName/boardName+suffix, e.g. "img/", "fish", ".png" gives
	 * "img/fish/fish.png".
	 */
	public static String buildBoardPath(String boardName,String suffix) {
		String fileName = boardName + suffix;
		return basePath + boardName + "/" + fileName;
	}
	/**
	 * Returns everything after the first "@#"; the + 2 skips the two-character separator.
	 */
	private static String extractPurchaseToken(String content) {
		return content.substring(content.indexOf("@#") + 2);
	}
	
	public static String boardDir(String boardName) { return basePath + boardName + "/"; }
	
	private static String extractKey(String content) {
		return content.substring(content.indexOf("@#") + 2);
	}
	
	public static String getPlatformPrefix() { return platformPrefix; }
	
	/**
	 * Same decision tree as checkLicense, but returns true only for an active trial or a valid
	 * purchase receipt; inconsistent, empty or expired data deletes the board directory.
	 */
	public static boolean isUnlocked(String boardName) {
		String dirPath = basePath + boardName + "/";
		String licenseFile = boardName + ".txt";
		FileHandle lFile = Gdx.files.local(dirPath + licenseFile);
		
		// Daten inkonsistent - löschen & abbrechen
		if ((!lFile.exists() && imageExists(boardName)) ||
			(!imageExists(boardName) && lFile.exists())) {
			deleteBoard(boardName);
			return false;
		}
		
		if (!lFile.exists() && !imageExists(boardName))
			return false;
		
		String content = decodeRepeatedly(lFile.readString());
		
		if (content == null || content.isEmpty()) {
			deleteBoard(boardName);
			return false;
		}
		
		if (content.contains("trial")) {
			String timeToken = extractTrialToken(boardName, content);
			String key = extractKey(content);
			if (DateUtil.isOutsideDateTimeRange(key, timeToken)) {
				deleteBoard(boardName);
				return false;
			} else return true;
		} else if (content.contains("purchased")) {
			String token = extractPurchaseToken(content);
			return isValidReceipt(token);
		} else return false;
	}
	
	private static boolean isAndroid() {
		return Gdx.app.getType() == Application.ApplicationType.Android;
	}
	
	private static boolean isIos() {
		return Gdx.app.getType() == Application.ApplicationType.iOS;
	}
	
	/**
	 * Checks the 17 characters at indexes 4 to 20 for exactly three dashes:
	 * "GPA.1234-5678-9012-34" yields "1234-5678-9012-34" and passes. Tokens shorter than 21
	 * characters throw in substring and are caught as false.
	 */
	private static boolean looksLikeReceipt(String token) {
		try {
			String part = token.substring(4, 21);
			int dashes = 0;
			for (int i = 0; i < part.length(); i++)
				if (part.charAt(i) == '-') dashes++;
			return dashes == 3;
		} catch (Exception ignored) {
			return false;
		}
	}
	
	/**
	 * On Android a token needs "GPA." and the dash pattern; on iOS any non-empty token is
	 * accepted; every other platform fails.
	 */
	private static boolean isValidReceipt(String token) {
		if (token.isEmpty()) return false;
		if (isAndroid()) {
			return token.contains("GPA.") && looksLikeReceipt(token);
		}
		if (isIos()) {
			return true;
		}
		return false;
	}
	
	private static boolean imageExists(String boardName) {
		String dir = basePath + boardName + "/", name = boardName + ".png";
		return Gdx.files.local(dir + name).exists();
	}
	
	/**
	 * Applies StringCodec.encode five times (i runs 0 to 4); decodeRepeatedly must use the same
	 * count to read the file back.
	 */
	private static String encodeRepeatedly(String input) {
		String out = input;
		int i = 0;
		while (i++ < 5) out = StringCodec.encode(out);
		return out;
	}
	
	/**
	 * Overwrites boardName.txt in the board directory. A trial stores the 30-minute end timestamp
	 * before "@#" and the current timestamp after it; a purchase stores the token after "@#".
	 */
	public static void saveBoard(String boardName, String purchaseToken, boolean isTrial) {
		String dirPath = basePath + boardName + "/";
		String licenseFile = boardName + ".txt";
		
		if (isTrial) {
			String timeToken = DateUtil.currentTimestamp();
			String endKey = DateUtil.timestampPlusMinutes(30);
			String content = endKey + "@#" + timeToken;
			content = encodeRepeatedly(boardName + "trial" + content);
			Gdx.files.local(dirPath + licenseFile).writeString(content, false);
		} else {
			String content = encodeRepeatedly(boardName + "purchased" + "@#" + purchaseToken);
			Gdx.files.local(dirPath + licenseFile).writeString(content, false);
		}
	}
	
	public static void setBasePath(String path) { basePath = path; }
	
	/**
	 * Non-mobile platforms get the literal string "null", which BoardPurchaseFlow compares to skip
	 * store calls; this must run before a BoardPurchaseFlow copies the prefix in its constructor.
	 */
	public static void setPlatform(String channel) {
		if (isAndroid()) platformPrefix = "android/" + channel;
		else if (isIos()) platformPrefix = "iOS/" + channel;
		else platformPrefix = "null";
	}
	
	private static String decodeRepeatedly(String input) {
		String out = input;
		int i = 0;
		while (i++ < 5) out = StringCodec.decode(out);
		return out;
	}
}
