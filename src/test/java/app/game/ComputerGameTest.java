package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.ludo.SeedWidget;
import desktop.DesktopGameService;
import testutil.GdxHarness;

/** A game against the computer: its level, the in-game menu, and a saved game offered again. */
public class ComputerGameTest {
    private MainGame game;
    private GdxHarness harness;
    private GameScreen screen;

    @Before
    public void start() {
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
        }, ".ludo-test/ComputerGameTest-" + System.nanoTime());
        waitUntil(() -> game.loadingScreen != null);
        harness.run(() -> {
            // As the menu's "With computer" tile does without a saved game.
            game.setState(1);
            game.settings.loadActiveGame();
            game.setOverlayVisible(true, 2);
        });
        waitUntil(() -> game.boardScreen != null && game.getScreen() == game.boardScreen);
        screen = game.boardScreen;
    }

    @After
    public void stop() {
        // The game preferences are shared by the tests of this class: no saved game is left behind.
        harness.run(() -> game.settings.setActiveGame(false));
        harness.exit();
    }

    private void waitUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 300 && !harness.call(condition::getAsBoolean); i++) {
            harness.waitFor(0.1f);
        }
        assertTrue(harness.call(condition::getAsBoolean));
    }

    /** The newest button on the stage with the given skin style, or text button with the given text. */
    private static Button find(Group group, Button.ButtonStyle style, String text) {
        Button found = null;
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Button && (((Button) actor).getStyle() == style
                    || text != null && actor instanceof TextButton && text.contentEquals(((TextButton) actor).getText()))) {
                found = (Button) actor;
            }
            if (actor instanceof Group) {
                Button inner = find((Group) actor, style, text);
                if (inner != null) {
                    found = inner;
                }
            }
        }
        return found;
    }

    /** A touch on the button as a finger gives it (the game's listeners act on touch down). */
    private void press(Stage stage, Button.ButtonStyle style, String text) {
        harness.run(() -> {
            Button button = find(stage.getRoot(), style, text);
            assertNotNull(text, button);
            InputEvent event = new InputEvent();
            event.setType(InputEvent.Type.touchDown);
            event.setStage(stage);
            event.setListenerActor(button);
            button.fire(event);
        });
        harness.waitFor(0.2f);
    }

    private void pressMenu(String key) {
        harness.run(() -> screen.gameMenu.show());
        harness.waitFor(0.2f);
        press(screen.stage, null, game.formatText(key));
    }

    private void pressOk() {
        press(screen.stage, screen.skin.get("ok", Button.ButtonStyle.class), null);
    }

    private SeedWidget seedOf(app.profile.TourPlayer player, int n) {
        int found = 0;
        for (SeedWidget seed : screen.seeds) {
            if (seed.isOwnedBy(player) && found++ == n) return seed;
        }
        return null;
    }

    @Test
    public void onlyOnHardAndAdvancedTheComputerWeighsAnOpponentWithinReachOfItsPiece() {
        // A computer piece on the track with a human piece three squares ahead of it, and one
        // computer piece already home (a computer with none home never chases).
        boolean[] chase = new boolean[4];
        String[] levels = {"Easy", "Normal", "Hard", "Advanced"};
        harness.run(() -> {
            SeedWidget robot = seedOf(screen.robot1, 0);
            SeedWidget human = seedOf(screen.human, 0);
            robot.setState(1);
            robot.setIndex(10);
            seedOf(screen.robot1, 1).setState(3);
            human.setState(1);
            for (int i = 0; i < 48; i++) {
                if (human.getPoint(i).samePositionAs(robot.pointAhead(3))) human.setIndex(i);
            }
            assertTrue(robot.isPathClear(human, 3));
            for (int l = 0; l < 4; l++) {
                screen.settings.opponentLevel = levels[l];
                chase[l] = robot.canChain(3);
            }
            // With captures switched off no level weighs it.
            screen.settings.noCapture = true;
            chase[0] |= robot.canChain(3);
        });
        assertFalse(chase[0]);
        assertFalse(chase[1]);
        assertTrue(chase[2]);
        assertTrue(chase[3]);
    }

    @Test
    public void restartFromTheMenuPutsEveryPieceBackInBase() {
        harness.run(() -> {
            seedOf(screen.human, 0).setState(1);
            seedOf(screen.human, 0).setIndex(12);
        });
        pressMenu("restart");
        pressOk();
        waitUntil(() -> seedOf(screen.human, 0).isIdle());
        assertEquals(0, (int) harness.call(() -> seedOf(screen.human, 0).getPosition()));
        assertFalse(harness.call(() -> screen.isGameOver()));
    }

    @Test
    public void withRotateOnTheBoardTurnsToTheLastWinnerOnRestart() {
        harness.run(() -> {
            screen.settings.allowRotate = true;
            screen.setOpponentName("Human");
        });
        pressMenu("restart");
        pressOk();
        assertEquals(-90, (int) harness.call(() -> screen.getRoundCount()));
        assertSame(screen.zone4, harness.call(() -> screen.human.getPrimaryLink()));

        harness.run(() -> screen.setOpponentName("Robot1"));
        pressMenu("restart");
        pressOk();
        assertEquals(0, (int) harness.call(() -> screen.getRoundCount()));
        assertSame(screen.zone1, harness.call(() -> screen.human.getPrimaryLink()));
    }

    @Test
    public void changeNamesFromTheMenuOpensTheNamesDialog() {
        pressMenu("changeNames");
        assertTrue(harness.call(() -> screen.playerNamesDialog.isShowing()));
        assertFalse(harness.call(() -> screen.gameMenu.isShowing()));
    }

    @Test
    public void exitFromTheMenuGoesBackToTheMainMenu() {
        pressMenu("exit");
        waitUntil(() -> game.getScreen() == game.loadingScreen);
    }

    @Test
    public void aGameLeftInTheMiddleIsResumedWithTheSameBoardPiecesAndTurn() {
        harness.run(() -> {
            seedOf(screen.human, 0).setState(1);
            seedOf(screen.human, 0).setIndex(9);
            seedOf(screen.robot1, 1).setState(1);
            seedOf(screen.robot1, 1).setIndex(20);
            // As a piece leaving base does (SeedWidget.startMove): the game counts as begun.
            screen.human.ensureStarted();
        });
        int turn = harness.call(() -> screen.getTurnMode());
        int angle = harness.call(() -> screen.getRoundCount());
        pressMenu("exit");
        waitUntil(() -> game.getScreen() == game.loadingScreen);
        harness.waitFor(1f);
        press(game.loadingScreen.stage, null, game.formatText("withComputer"));
        press(game.loadingScreen.stage, game.loadingScreen.skin.get("ok", Button.ButtonStyle.class), null);
        waitUntil(() -> game.getScreen() == game.boardScreen);
        screen = game.boardScreen;
        waitUntil(() -> seedOf(screen.human, 0).getPosition() == 9);
        assertEquals(1, (int) harness.call(() -> seedOf(screen.human, 0).getState()));
        assertEquals(20, (int) harness.call(() -> seedOf(screen.robot1, 1).getPosition()));
        assertEquals(0, (int) harness.call(() -> seedOf(screen.human, 1).getPosition()));
        assertEquals(turn, (int) harness.call(() -> screen.getTurnMode()));
        assertEquals(angle, (int) harness.call(() -> screen.getRoundCount()));
    }
}
