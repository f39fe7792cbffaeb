package app.game;

import static org.junit.Assert.*;

import static testutil.GameRunner.savedPrefs;
import static testutil.Ui.*;

import com.badlogic.gdx.scenes.scene2d.ui.Button;
import app.profile.GameSettings;
import org.junit.Test;
import testutil.GameRunner;

/** The language chosen in the settings window gives its texts, after the menu restarts and after a new start. */
public class LanguageTest {
    @Test public void frenchTextsShowAndStayAfterARestart() {
        GameRunner runner = new GameRunner("LanguageTest");
        MainGame game = runner.game;
        MainMenuScreen menu = game.loadingScreen;
        runner.run(() -> menu.popupManager.show());
        runner.waitFor(1f);
        runner.run(() -> selectBox(menu.stage.getRoot(), "French").setSelected("French"));
        runner.waitFor(1f);
        runner.run(() -> touch(last(menu.stage.getRoot(), Button.class, b -> b.getStyle() == menu.skin.get("ok", Button.ButtonStyle.class))));
        runner.waitUntil(() -> game.loadingScreen != null && game.loadingScreen != menu && game.getScreen() == game.loadingScreen);
        MainMenuScreen restarted = game.loadingScreen;
        runner.run(() -> restarted.popupManager.show());
        runner.waitFor(1f);
        assertNotNull(runner.call(() -> label(restarted.stage.getRoot(), "Paramètres")));
        // A new start builds its settings from the saved preferences, then loads the texts.
        assertEquals("French", savedPrefs().getString("lang"));
        runner.run(() -> {
            game.settings = new GameSettings(game);
            game.loadBundle();
        });
        assertEquals("Contre l'ordinateur", game.formatText("withComputer"));
        runner.exit();
    }
}
