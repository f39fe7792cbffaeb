package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;

import java.lang.reflect.Proxy;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import desktop.DesktopGameService;
import testutil.GdxHarness;

/** The board screen opened from the menu for a game against the computer. */
public class GameScreenTest {
    private static MainGame game;
    private static GdxHarness harness;
    private static GameScreen screen;

    @BeforeClass
    public static void start() {
        game = new MainGame(new DesktopGameService());
        harness = new GdxHarness(new ApplicationAdapter() {
            @Override
            public void create() {
                // The headless backend reports a 0x0 window; the game sizes its fonts from it.
                final Graphics base = Gdx.graphics;
                Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class[]{Graphics.class}, (p, m, a) -> {
                    String n = m.getName();
                    if (n.equals("getWidth") || n.equals("getBackBufferWidth")) return 480;
                    if (n.equals("getHeight") || n.equals("getBackBufferHeight")) return 800;
                    return m.invoke(base, a);
                });
                game.create();
            }

            @Override
            public void render() {
                game.render();
            }
        }, ".ludo-test/GameScreenTest-" + System.nanoTime());
        waitUntil(() -> game.loadingScreen != null);
        harness.run(() -> {
            // As the menu's "With computer" tile does.
            game.setState(1);
            game.settings.loadActiveGame();
            game.setOverlayVisible(true, 2);
        });
        waitUntil(() -> game.boardScreen != null && game.getScreen() == game.boardScreen);
        screen = game.boardScreen;
    }

    @AfterClass
    public static void stop() {
        harness.exit();
    }

    private static void waitUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 300 && !harness.call(condition::getAsBoolean); i++) {
            harness.waitFor(0.1f);
        }
        assertTrue(harness.call(condition::getAsBoolean));
    }

    /** Finds the newest button of the given skin style on the screen's stage. */
    private static Button findButton(Group group, Button.ButtonStyle style) {
        Button found = null;
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Button && ((Button) actor).getStyle() == style) {
                found = (Button) actor;
            }
            if (actor instanceof Group) {
                Button inner = findButton((Group) actor, style);
                if (inner != null) {
                    found = inner;
                }
            }
        }
        return found;
    }

    private static void press(String styleName) {
        harness.run(() -> {
            Button button = findButton(screen.stage.getRoot(), screen.skin.get(styleName, Button.ButtonStyle.class));
            assertNotNull(styleName, button);
            InputEvent event = new InputEvent();
            event.setType(InputEvent.Type.touchDown);
            event.setStage(screen.stage);
            event.setListenerActor(button);
            button.fire(event);
        });
    }

    @Test
    public void opensTheBoardForTheHumanAndTheComputer() {
        assertEquals(34, (int) harness.call(() -> screen.human.getLevel()));
        assertEquals(36, (int) harness.call(() -> screen.robot1.getLevel()));
        assertSame(screen.zone1, screen.zones.get(0));
        assertSame(screen.zone4, screen.zones.get(3));
    }

    @Test
    public void recentTurnsAndRecentPlayersAreCheckedInTheirOwnList() {
        harness.run(() -> {
            screen.pushRecentTurn(7);
            screen.pushRecentPlayer(9);
        });
        assertTrue(harness.call(() -> screen.isRecentTurn(7)));
        assertFalse(harness.call(() -> screen.isRecentPlayer(7)));
        assertTrue(harness.call(() -> screen.isRecentPlayer(9)));
        assertFalse(harness.call(() -> screen.isRecentTurn(9)));
    }

    @Test
    public void resignAsksFirstAndOnlyOkGivesTheComputerTheWin() {
        harness.run(() -> screen.confirmResign());
        harness.waitFor(0.2f);
        press("cancel");
        assertFalse(harness.call(() -> screen.isGameOver()));
        assertEquals(0, (int) harness.call(() -> screen.robot1.score));

        harness.run(() -> screen.confirmResign());
        harness.waitFor(0.2f);
        press("ok");
        assertTrue(harness.call(() -> screen.isGameOver()));
        assertEquals(1, (int) harness.call(() -> screen.robot1.score));
    }
}
