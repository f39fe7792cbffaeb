/*
 * Runs one desktop game for the whole class and changes player names, settings options, the
 * language and the rate prompt through the game's own dialogs. After each change it checks both
 * the live GameSettings and the saved preferences. Each test reads game.menuScreen when it starts,
 * because the language test replaces the menu with a new instance. Check boxes are found by text
 * from game.formatText, so those lookups keep working after the language changes.
 */
package app.game;

import static org.junit.Assert.*;

import static testutil.GameRunner.savedPrefs;
import static testutil.Ui.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import app.profile.GameSettings;
import app.ludo.RateDialog;
import java.lang.reflect.Field;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testutil.GameRunner;

/** Player names and the settings window's options, driven through the game's own dialogs on the desktop host. */
public class PlayerChoicesTest {
    private static GameRunner runner;
    private static MainGame game;

    @BeforeClass public static void start() {
        runner = new GameRunner("PlayerChoicesTest");
        game = runner.game;
    }

    @AfterClass public static void stop() {
        runner.exit();
    }

    @Test public void emptyNameIsIgnoredAndOthersAreSaved() {
        MainMenuScreen menu = game.menuScreen;
        String before = menu.settings.playerName;
        runner.run(() -> menu.playerNamesDialog.show());
        runner.waitFor(1f);
        // The name fields are the text fields whose hint is "Enter name", and there must be four
        // of them.
        Array<TextField> fields = runner.call(() -> all(menu.stage.getRoot(), TextField.class, f -> "Enter name".equals(f.getMessageText())));
        assertEquals(4, fields.size);
        runner.run(() -> {
            fields.get(0).setText("");
            fields.get(1).setText("Rita");
            // The fields sit two levels below the form table, and the checks below expect a touch
            // on its last child to apply the names.
            Table form = (Table) fields.get(0).getParent().getParent();
            touch(form.getChildren().peek());
        });
        // Field 0 was emptied, so the player's name must stay as it was before the dialog opened.
        assertEquals(before, menu.settings.playerName);
        assertEquals("Rita", menu.settings.robot1Name);
        assertEquals("Rita", savedPrefs().getString("robot1Name"));
    }

    @Test public void assistantOptionIsKeptUnderTheKeyTheSettingsLoad() {
        MainMenuScreen menu = game.menuScreen;
        runner.run(() -> menu.settingsWindow.show());
        runner.waitFor(1f);
        // The wanted value is the opposite of the current one, so the check sees a change whatever
        // state earlier tests left.
        boolean wanted = !menu.settings.isAssist;
        runner.run(() -> ((CheckBox) menu.stage.getRoot().findActor(game.formatText("assistant"))).setChecked(wanted));
        assertEquals(wanted, menu.settings.isAssist);
        // The fallback is the opposite value, so a key that was never written fails the check.
        assertEquals(wanted, savedPrefs().getBoolean("isAssist", !wanted));
    }

    @Test public void languageSwitchIsSavedAndItsConfirmationRestartsTheMenu() {
        MainMenuScreen menu = game.menuScreen;
        runner.run(() -> menu.settingsWindow.show());
        runner.waitFor(1f);
        runner.run(() -> selectBox(menu.stage.getRoot(), "French").setSelected("French"));
        assertEquals("French", menu.settings.language);
        assertEquals("French", savedPrefs().getString("lang"));
        runner.waitFor(1f);
        // The newest button in the ok style is the one touched to confirm the language switch.
        runner.run(() -> touch(newest(menu.stage.getRoot(), menu.skin.get("ok", Button.ButtonStyle.class), null)));
        runner.waitUntil(() -> game.menuScreen != null && game.menuScreen != menu && game.getScreen() == game.menuScreen);
        MainMenuScreen restarted = game.menuScreen;
        assertEquals("French", runner.call(() -> selectBox(restarted.stage.getRoot(), "French").getSelected()));
        assertNotNull(runner.call(() -> label(restarted.stage.getRoot(), "Paramètres")));
        // A new start builds its settings from the saved preferences, then loads the texts.
        runner.run(() -> {
            game.settings = new GameSettings(game);
            game.loadBundle();
        });
        assertEquals("Contre l'ordinateur", game.formatText("withComputer"));
    }

    @Test public void rateDialogShowsOnItsTurnAndNeverStopsIt() {
        MainMenuScreen menu = game.menuScreen;
        // A one-element array lets the anonymous listener record the call, since a captured local
        // must be effectively final.
        boolean[] never = {false};
        RateDialog.RateListener listener = new RateDialog.RateListener() {
            public void onRate() { }
            public void onFeedback() { }
            public void onNotNow() { }
            public void onNever() { never[0] = true; }
        };
        runner.run(() -> {
            RateDialog rate = new RateDialog(menu, "Store", listener);
            // With the prompt count and the count passed to showIfDue both 1, the scale check
            // below expects the prompt to show.
            rate.setPromptGameCount(1);
            rate.showIfDue(1);
        });
        runner.waitFor(1f);
        TextButton neverButton = runner.call(() -> (TextButton) newest(menu.stage.getRoot(), null, "Never"));
        // The dialog's window is the button's great-grandparent, and a scale of 1 means shown
        // while 0 means hidden.
        Actor window = neverButton.getParent().getParent().getParent();
        assertEquals(1f, window.getScaleX(), 0.01f);
        runner.run(() -> fire(neverButton, InputEvent.Type.touchUp));
        runner.waitFor(1f);
        assertTrue(never[0]);
        assertEquals(0f, window.getScaleX(), 0.01f);
        // A later start reads "never" back and does not ask again.
        runner.run(() -> {
            // A second dialog built with the same arguments must stay at scale 0, which shows that
            // the never choice is read back rather than kept in the first dialog.
            RateDialog rate = new RateDialog(menu, "Store", listener);
            rate.setPromptGameCount(1);
            rate.showIfDue(1);
        });
        runner.waitFor(1f);
        Actor later = runner.call(() -> newest(menu.stage.getRoot(), null, "Never").getParent().getParent().getParent());
        assertNotSame(window, later);
        assertEquals(0f, later.getScaleX(), 0.01f);
    }

    @Test public void everyOptionOfTheSettingsWindowIsReadBackAfterARestart() throws Exception {
        MainMenuScreen menu = game.menuScreen;
        runner.run(() -> menu.settingsWindow.show());
        runner.waitFor(1f);
        boolean soundBefore = menu.settings.soundOn;
        int flipped = runner.call(() -> {
            // Every check box in the settings window is flipped, and the returned count must be
            // 16.
            Array<CheckBox> boxes = all(menu.settingsWindow.window, CheckBox.class, b -> true);
            for (CheckBox box : boxes) box.setChecked(!box.isChecked());
            selectBox(menu.settingsWindow.window, "Rigid").setSelected("Rigid");
            selectBox(menu.settingsWindow.window, "Advanced").setSelected("Advanced");
            menu.settingsWindow.hide();
            return boxes.size;
        });
        assertEquals(16, flipped);
        assertEquals(!soundBefore, menu.settings.soundOn);
        // A fresh GameSettings loads from the saved preferences, as a restart would.
        GameSettings restarted = new GameSettings(game);
        restarted.prefs = savedPrefs();
        restarted.loadSettings();
        for (String option : new String[]{"soundOn", "doubleDice", "isDirectCount", "isAssist", "showName", "showProfileImage", "oppHand",
                "enableQuote", "endAnim", "showTurn", "allowRotate", "safeZone", "takeaway", "playAgain", "noCapture", "musicOn", "barrier", "gameLevel"}) {
            // Each option is read by reflection from the public field of the same name and
            // compared between the live and the reloaded settings, with the option name as the
            // failure message.
            Field field = GameSettings.class.getField(option);
            assertEquals(option, field.get(menu.settings), field.get(restarted));
        }
        // opponentLevel is not in the loop's list, so it is checked here against the chosen text.
        assertEquals("Rigid", restarted.barrier);
        assertEquals("Advanced", restarted.opponentLevel);
    }

    /** The last button on the stage with the given style, or the last text button with the given text. */
    private static Button newest(Group group, Button.ButtonStyle style, String text) {
        // Matches by style identity when a style is given and by exact button text otherwise, and
        // peek returns the last match that all() collected.
        return all(group, Button.class, b -> style != null ? b.getStyle() == style
                : b instanceof TextButton && text.contentEquals(((TextButton) b).getText())).peek();
    }
}
