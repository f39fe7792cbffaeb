package app.game;

import static org.junit.Assert.*;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import app.ludo.AppPrefs;
import app.ludo.BoardStyleManager;
import desktop.DesktopGameService;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testutil.GdxHarness;

/** Options chosen in the menu's settings windows are saved and used by the next game against the computer. */
public class NextGameChoicesTest {
    private static GdxHarness harness;
    private static MainGame game;
    private static GameScreen screen;

    @BeforeClass public static void start() {
        game = new MainGame(new DesktopGameService());
        harness = new GdxHarness(new ApplicationAdapter() {
            @Override public void create() { Gdx.graphics = phoneSized(Gdx.graphics); game.create(); }
            @Override public void render() { game.render(); }
        }, ".ludo-test/NextGameChoicesTest-" + System.nanoTime());
        waitUntil(() -> game.loadingScreen != null && game.getScreen() == game.loadingScreen);
        MainMenuScreen menu = game.loadingScreen;
        harness.run(() -> menu.popupManager.show());
        harness.waitFor(1f);
        harness.run(() -> {
            Group root = menu.stage.getRoot();
            selectBox(root, "4").setSelected("2");
            selectBox(root, "Eight-In-One").setSelected("Eight-In-One");
            ((CheckBox) root.findActor(game.formatText("noCapture"))).setChecked(true);
            ((CheckBox) root.findActor(game.formatText("doubleDice"))).setChecked(false);
            menu.popupManager.hide();
            menu.exitDialog.show();
            selectBox(root, "Bird").setSelected("Bird");
            selectBox(root, "Green Texture").setSelected("Green Texture");
            menu.exitDialog.hide();
        });
        harness.waitFor(1f);
        harness.run(() -> touch(textButton(menu.stage.getRoot(), game.formatText("withComputer"))));
        waitUntil(() -> game.boardScreen != null && game.getScreen() == game.boardScreen);
        screen = game.boardScreen;
    }

    @AfterClass public static void stop() throws InterruptedException {
        harness.exit();
        Thread.sleep(1000);
        // AppPrefs keeps the game's preferences for the whole test JVM: leave them as a fresh install has them.
        AppPrefs.gamePrefs.clear();
        AppPrefs.gamePrefs.flush();
    }

    @Test public void pieceCountAndRulesApplyToTheNextGame() {
        assertEquals(4 * 2, (int) harness.call(() -> screen.seeds.size));
        assertTrue(screen.settings.noCapture);
        assertFalse(screen.settings.doubleDice);
        Preferences saved = savedPrefs();
        assertEquals(2, saved.getInteger("seedNumber"));
        assertTrue(saved.getBoolean("noCapture"));
        assertFalse(saved.getBoolean("doubleDice", true));
    }

    @Test public void boardStyleChangesTheBoard() {
        assertTrue(BoardStyleManager.getInstance().isModernStyle());
        assertEquals(31, savedPrefs().getInteger("boardStyle"));
        // Eight-In-One seats the two players in corners 1 and 3; corners 2 and 4 stay empty.
        assertTrue(harness.call(() -> pictureShown(screen.cornerFrame.getBottomLeft()) && pictureShown(screen.cornerFrame.getTopRight())));
        assertFalse(harness.call(() -> pictureShown(screen.cornerFrame.getTopLeft()) || pictureShown(screen.cornerFrame.getBottomRight())));
    }

    @Test public void boardTypeAndBackgroundAreSavedAndTheBoardShowsThem() {
        Preferences saved = savedPrefs();
        assertEquals("bird", saved.getString("board"));
        assertEquals(1, saved.getInteger("gameBack"));
        assertTrue(harness.call(() -> showsImage(screen.stage.getRoot(), "bird.png")));
        assertTrue(harness.call(() -> ((FileTextureData) screen.assets.getCachedBackground().getRegion().getTexture().getTextureData())
                .getFileHandle().name().equals("backGreen.jpg")));
    }

    @Test public void musicChoiceOnTheBoardIsSaved() {
        harness.run(() -> {
            Label drum = label(screen.stage.getRoot(), "Drum");
            Group row = drum.getParent();
            ((CheckBox) row.getChildren().get(row.getChildren().indexOf(drum, true) - 1)).setChecked(true);
        });
        assertEquals(2, screen.settings.musicId);
        assertEquals(2, savedPrefs().getInteger("musicId"));
    }

    private static boolean pictureShown(Group card) {
        for (Actor a : card.getChildren()) if (a instanceof Stack) return a.isVisible();
        throw new AssertionError("no picture in the card");
    }

    private static boolean showsImage(Group group, String file) {
        for (Actor a : group.getChildren()) {
            if (a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable) {
                Object data = ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion().getTexture().getTextureData();
                if (data instanceof FileTextureData && ((FileTextureData) data).getFileHandle().name().equals(file)) return true;
            }
            if (a instanceof Group && showsImage((Group) a, file)) return true;
        }
        return false;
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

    private static TextButton textButton(Group group, String text) {
        for (Actor a : group.getChildren()) {
            if (a instanceof TextButton && text.contentEquals(((TextButton) a).getText())) return (TextButton) a;
            if (a instanceof Group) {
                TextButton found = textButton((Group) a, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Label label(Group group, String text) {
        for (Actor a : group.getChildren()) {
            if (a instanceof Label && text.contentEquals(((Label) a).getText())) return (Label) a;
            if (a instanceof Group) {
                Label found = label((Group) a, text);
                if (found != null) return found;
            }
        }
        return null;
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
