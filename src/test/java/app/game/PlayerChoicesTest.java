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
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import app.ludo.AppPrefs;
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

    @AfterClass public static void stop() { harness.exit(); }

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
