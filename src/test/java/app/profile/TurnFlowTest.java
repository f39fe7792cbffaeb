package app.profile;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;

import java.lang.reflect.Proxy;

import org.junit.Test;

import app.game.GameScreen;
import app.game.MainGame;
import app.ludo.DiceDisplay;
import app.ludo.SeedWidget;
import desktop.DesktopGameService;
import testutil.GdxHarness;

/** A game against the computer goes on turn after turn: the human plays, the computer plays, the human rolls again. */
public class TurnFlowTest {
    private MainGame game;
    private GdxHarness harness;

    private void waitUntil(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 300 && !harness.call(condition::getAsBoolean); i++) {
            harness.waitFor(0.1f);
        }
        assertTrue(harness.call(condition::getAsBoolean));
    }

    /** What the die buttons and a tap on a marked piece do for the human (GameScreen's listeners). */
    private void playHuman(GameScreen screen) {
        TourPlayer human = screen.human;
        DiceDisplay dice = screen.diceDisplay;
        if (!human.isAtLevel() || dice.busy || !human.active) return;
        if (human.isReady()) {
            for (SeedWidget seed : screen.seeds) {
                if (seed.isIndicatorVisible()) {
                    human.onPieceSelected(seed);
                    return;
                }
            }
        } else if (dice.getTotal() == 0) {
            human.onStart();
        } else if (dice.getDieOne() > 0 && !human.onCheck(dice.getDieOne()) && !human.isWaiting()) {
            human.onDrag(dice.getDieOne(), 1);
        } else if (dice.getDieTwo() > 0 && !human.onCheck(dice.getDieTwo()) && !human.isWaiting()) {
            human.onDrag(dice.getDieTwo(), 2);
        }
    }

    @Test
    public void theComputerPlaysAfterTheHumanAndTheHumanRollsAgain() {
        game = new MainGame(new DesktopGameService());
        harness = new GdxHarness(new ApplicationAdapter() {
            @Override
            public void create() {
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
        }, ".ludo-test/TurnFlowTest-" + System.nanoTime());
        try {
            waitUntil(() -> game.loadingScreen != null);
            harness.run(() -> {
                game.setState(1);
                game.settings.loadActiveGame();
                game.setOverlayVisible(true, 2);
            });
            waitUntil(() -> game.boardScreen != null && game.getScreen() == game.boardScreen);
            GameScreen screen = game.boardScreen;
            // The tutorial arrow forces a six on die one; a player past the tutorial has used die two.
            harness.run(() -> screen.toggleTipBubble(false));
            boolean computerHadTurn = false;
            boolean humanRolledAfterIt = false;
            for (int i = 0; i < 1200 && !humanRolledAfterIt; i++) {
                harness.waitFor(0.05f);
                boolean computerTurn = harness.call(() -> screen.robot1.isAtLevel());
                computerHadTurn |= computerTurn;
                if (computerHadTurn && !computerTurn) {
                    humanRolledAfterIt = harness.call(() -> screen.diceDisplay.getTotal() > 0 && screen.human.isAtLevel());
                }
                harness.run(() -> playHuman(screen));
            }
            assertTrue(computerHadTurn);
            assertTrue(humanRolledAfterIt);
        } finally {
            harness.exit();
        }
    }
}
