package app.game;

import static org.junit.Assert.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import app.ludo.AppPrefs;
import app.profile.GameSettings;
import app.ludo.RateDialog;
import desktop.DesktopGameService;
import java.lang.reflect.Proxy;
import java.lang.reflect.Field;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testutil.GdxHarness;

/** Player names and the settings window's options, driven through the game's own dialogs on the desktop host. */
public class PlayerChoicesTest {
    private static GdxHarness harness;
    private static MainGame game;

    @BeforeClass public static void start() {
        game = new MainGame(new DesktopGameService());
        harness = new GdxHarness(new ApplicationAdapter() {
            @Override public void create() { Gdx.graphics = phoneSized(Gdx.graphics); game.create(); }
            @Override public void render() { game.render(); }
        }, ".ludo-test/PlayerChoicesTest-" + System.nanoTime());
        waitUntil(() -> game.loadingScreen != null && game.getScreen() == game.loadingScreen);
    }

    @AfterClass public static void stop() throws InterruptedException {
        harness.exit();
        Thread.sleep(1000);
        // AppPrefs keeps the game's preferences for the whole test JVM: leave them as a fresh install has them.
        AppPrefs.gamePrefs.clear();
        AppPrefs.gamePrefs.flush();
    }

    @Test public void emptyNameIsIgnoredAndOthersAreSaved() {
        MainMenuScreen menu = game.loadingScreen;
        String before = menu.settings.playerName;
        harness.run(() -> menu.notificationManager.show());
        harness.waitFor(1f);
        Array<TextField> fields = harness.call(() -> nameFields(menu.stage.getRoot(), new Array<>()));
        assertEquals(4, fields.size);
        harness.run(() -> {
            fields.get(0).setText("");
            fields.get(1).setText("Rita");
            Table form = (Table) fields.get(0).getParent().getParent();
            touch(form.getChildren().peek());
        });
        assertEquals(before, menu.settings.playerName);
        assertEquals("Rita", menu.settings.robot1Name);
        assertEquals("Rita", savedPrefs().getString("robot1Name"));
    }

    @Test public void assistantOptionIsKeptUnderTheKeyTheSettingsLoad() {
        MainMenuScreen menu = game.loadingScreen;
        harness.run(() -> menu.popupManager.show());
        harness.waitFor(1f);
        boolean wanted = !menu.settings.isAssist;
        harness.run(() -> ((CheckBox) menu.stage.getRoot().findActor(game.formatText("assistant"))).setChecked(wanted));
        assertEquals(wanted, menu.settings.isAssist);
        assertEquals(wanted, savedPrefs().getBoolean("isAssist", !wanted));
    }

    @Test public void languageSwitchIsSavedAndItsConfirmationRestartsTheMenu() {
        MainMenuScreen menu = game.loadingScreen;
        harness.run(() -> menu.popupManager.show());
        harness.waitFor(1f);
        harness.run(() -> selectBox(menu.stage.getRoot(), "French").setSelected("French"));
        assertEquals("French", menu.settings.language);
        assertEquals("French", savedPrefs().getString("lang"));
        harness.waitFor(1f);
        harness.run(() -> touch(newest(menu.stage.getRoot(), menu.skin.get("ok", Button.ButtonStyle.class), null)));
        waitUntil(() -> game.loadingScreen != null && game.loadingScreen != menu && game.getScreen() == game.loadingScreen);
        MainMenuScreen restarted = game.loadingScreen;
        assertEquals("French", harness.call(() -> selectBox(restarted.stage.getRoot(), "French").getSelected()));
    }

    @Test public void rateDialogShowsOnItsTurnAndNeverStopsIt() {
        MainMenuScreen menu = game.loadingScreen;
        boolean[] never = {false};
        RateDialog.RateListener listener = new RateDialog.RateListener() {
            public void onRate() { }
            public void onFeedback() { }
            public void onNotNow() { }
            public void onNever() { never[0] = true; }
        };
        harness.run(() -> {
            RateDialog rate = new RateDialog(menu, "Store", listener);
            rate.setPromptStar(1);
            rate.onDismissRequested(1);
        });
        harness.waitFor(1f);
        TextButton neverButton = harness.call(() -> (TextButton) newest(menu.stage.getRoot(), null, "Never"));
        Actor window = neverButton.getParent().getParent().getParent();
        assertEquals(1f, window.getScaleX(), 0.01f);
        harness.run(() -> {
            InputEvent up = new InputEvent();
            up.setType(InputEvent.Type.touchUp);
            up.setStage(neverButton.getStage());
            neverButton.fire(up);
        });
        harness.waitFor(1f);
        assertTrue(never[0]);
        assertEquals(0f, window.getScaleX(), 0.01f);
        // A later start reads "never" back and does not ask again.
        harness.run(() -> {
            RateDialog rate = new RateDialog(menu, "Store", listener);
            rate.setPromptStar(1);
            rate.onDismissRequested(1);
        });
        harness.waitFor(1f);
        Actor later = harness.call(() -> newest(menu.stage.getRoot(), null, "Never").getParent().getParent().getParent());
        assertNotSame(window, later);
        assertEquals(0f, later.getScaleX(), 0.01f);
    }

    @Test public void everyOptionOfTheSettingsWindowIsReadBackAfterARestart() throws Exception {
        MainMenuScreen menu = game.loadingScreen;
        harness.run(() -> menu.popupManager.show());
        harness.waitFor(1f);
        boolean soundBefore = menu.settings.soundOn;
        int flipped = harness.call(() -> {
            Array<CheckBox> boxes = checkBoxes(menu.popupManager.window, new Array<>());
            for (CheckBox box : boxes) box.setChecked(!box.isChecked());
            selectBox(menu.popupManager.window, "Rigid").setSelected("Rigid");
            selectBox(menu.popupManager.window, "Advanced").setSelected("Advanced");
            menu.popupManager.hide();
            return boxes.size;
        });
        assertEquals(16, flipped);
        assertEquals(!soundBefore, menu.settings.soundOn);
        GameSettings restarted = new GameSettings(game);
        restarted.prefs = savedPrefs();
        restarted.loadSettings();
        for (String option : new String[]{"soundOn", "doubleDice", "isDirectCount", "isAssist", "showName", "showProfileImage", "oppHand",
                "enableQuote", "endAnim", "showTurn", "allowRotate", "safeZone", "takeaway", "playAgain", "noCapture", "musicOn", "barrier", "gameLevel"}) {
            Field field = GameSettings.class.getField(option);
            assertEquals(option, field.get(menu.settings), field.get(restarted));
        }
        assertEquals("Rigid", restarted.barrier);
        assertEquals("Advanced", restarted.opponentLevel);
    }

    private static Array<CheckBox> checkBoxes(Group group, Array<CheckBox> out) {
        for (Actor a : group.getChildren()) {
            if (a instanceof CheckBox) out.add((CheckBox) a);
            else if (a instanceof Group) checkBoxes((Group) a, out);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static SelectBox<Object> selectBox(Group group, String item) {
        for (Actor a : group.getChildren()) {
            if (a instanceof SelectBox && ((SelectBox<Object>) a).getItems().contains(item, false)) return (SelectBox<Object>) a;
            if (a instanceof Group) {
                SelectBox<Object> found = selectBox((Group) a, item);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The last button on the stage with the given style, or the last text button with the given text. */
    private static Button newest(Group group, Button.ButtonStyle style, String text) {
        Button found = null;
        for (Actor a : group.getChildren()) {
            if (a instanceof Button && (style != null ? ((Button) a).getStyle() == style
                    : a instanceof TextButton && text.contentEquals(((TextButton) a).getText()))) found = (Button) a;
            if (a instanceof Group) {
                Button inner = newest((Group) a, style, text);
                if (inner != null) found = inner;
            }
        }
        return found;
    }

    /** The headless backend reports a 0x0 screen; the game lays out for a phone held upright. */
    private static Graphics phoneSized(Graphics real) {
        return (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[]{Graphics.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getWidth": case "getBackBufferWidth": return 480;
                case "getHeight": case "getBackBufferHeight": return 800;
                default: return m.invoke(real, a);
            }
        });
    }

    private static Array<TextField> nameFields(Group group, Array<TextField> out) {
        for (Actor a : group.getChildren()) {
            if (a instanceof TextField && "Enter name".equals(((TextField) a).getMessageText())) out.add((TextField) a);
            else if (a instanceof Group) nameFields((Group) a, out);
        }
        return out;
    }

    private static void touch(Actor actor) {
        InputEvent event = new InputEvent();
        event.setType(InputEvent.Type.touchDown);
        event.setStage(actor.getStage());
        event.setPointer(0);
        event.setButton(0);
        actor.fire(event);
    }

    /** The game's preferences as a restarted program reads them back from their file. */
    private static Preferences savedPrefs() {
        try {
            Field file = HeadlessPreferences.class.getDeclaredField("file");
            file.setAccessible(true);
            return new HeadlessPreferences((FileHandle) file.get(AppPrefs.gamePrefs));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitUntil(java.util.function.BooleanSupplier ready) {
        for (int i = 0; i < 300 && !harness.call(ready::getAsBoolean); i++) harness.waitFor(0.1f);
        assertTrue(harness.call(ready::getAsBoolean));
    }
}
