/*
 * Static shared state: two libGDX Preferences stores, opened once when the class loads, plus
 * multiplayer fields any code can read or set.
 */
package app.ludo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class AppPrefs {

    public static final Preferences gamePrefs = Gdx.app.getPreferences("ludoPrefs");
    public static final Preferences launcherPrefs = Gdx.app.getPreferences("com.launcher.info");
    public static int multiplayerState;
    public static boolean hosting;
}
