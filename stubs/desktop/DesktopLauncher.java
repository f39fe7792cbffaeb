package desktop;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;

import app.boards.purchase.StorePurchaser;
import app.game.MainGame;

/**
 * Stand-in for the phone's start (AndroidLauncher/AndroidGame): starts the real MainGame in a
 * desktop window on the LWJGL3 backend, with the desktop host DesktopGameService. With
 * -Dprefs.dir=DIR the preferences (and so the player's id) live in DIR, so two players can run
 * side by side.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Classic Ludo");
        // A phone held upright.
        config.setWindowedMode(480, 800);
        config.setForegroundFPS(60);
        String prefsDir = System.getProperty("prefs.dir");
        if (prefsDir != null) config.setPreferencesConfig(prefsDir, Files.FileType.Absolute);
        StorePurchaser.getInstance().init(new PurchaseManagerGoogleBilling(), PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE);
        new Lwjgl3Application(new MainGame(new DesktopGameService()), config);
    }
}
