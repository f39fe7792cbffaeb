package app.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Proxy;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.game.GameScreen;
import app.game.MainGame;
import app.profile.GameSettings;
import app.profile.TourPlayer;
import desktop.DesktopGameService;
import testutil.GdxHarness;

/**
 * The rules of the board in a game against the computer, played on the human's turn through the
 * dice, the die buttons' calls and taps on marked pieces. Each test starts a fresh game with its options.
 */
public class BoardRulesTest {
    private static MainGame game;
    private static GdxHarness harness;
    private GameScreen screen;

    @BeforeClass
    public static void start() {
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
        }, ".ludo-test/BoardRulesTest-" + System.nanoTime());
        waitUntil(() -> game.loadingScreen != null);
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

    /** A new game with the computer, as the menu's tile starts it after "new game", with the given options. */
    private void newGame(Consumer<GameSettings> options) {
        GameScreen old = game.boardScreen;
        harness.run(() -> {
            GameSettings s = game.settings;
            s.doubleDice = true;
            s.safeZone = false;
            s.barrier = "None";
            s.noCapture = false;
            s.takeaway = true;
            s.playAgain = false;
            s.isAssist = false;
            s.seedNumber = 4;
            BoardStyleManager.getInstance().setPendingStyle(29);
            options.accept(s);
            // As the menu's "With computer" tile does first.
            BoardStyleManager.getInstance().applyPendingStyle();
            s.prefs.remove("winner");
            game.setState(1);
            s.loadActiveGame();
            s.setActiveGame(false);
            game.setOverlayVisible(true, 2);
        });
        waitUntil(() -> game.boardScreen != null && game.boardScreen != old && game.getScreen() == game.boardScreen
                && game.boardScreen.human != null && game.boardScreen.human.isAtLevel() && game.boardScreen.human.active);
        screen = game.boardScreen;
        // The tutorial arrow would force a six on die one.
        harness.run(() -> screen.toggleTipBubble(false));
    }

    /** A real roll of the dice by the human whose random draws give d1 and d2. */
    private void roll(int d1, int d2) {
        roll(r -> 1 + r.nextInt(6) == d1 && 1 + r.nextInt(6) == d2);
    }

    /** A real roll by the human, with the game's random draws seeded so that they pass the check. */
    private void roll(Predicate<RandomXS128> draws) {
        long seed = 0;
        while (!draws.test(new RandomXS128(seed))) {
            seed++;
        }
        final long found = seed;
        harness.run(() -> {
            MathUtils.random.setSeed(found);
            screen.human.onStart();
        });
        waitUntil(() -> !screen.diceDisplay.busy);
    }

    private Array<SeedWidget> piecesOf(TourPlayer player) {
        return harness.call(() -> {
            Array<SeedWidget> own = new Array<>();
            for (SeedWidget seed : screen.seeds) {
                if (seed.isOwnedBy(player)) own.add(seed);
            }
            return own;
        });
    }

    /** Puts a piece on the given slot of its own track, as restoring a saved game does. */
    private void place(SeedWidget seed, int index) {
        harness.run(() -> {
            seed.setState(index > 50 ? 2 : 1);
            seed.setIndex(index);
            BoardPiece point = seed.getPoint(index);
            seed.setPosition(point.getPosX(), point.getPosY());
            seed.setExpanded(true);
            screen.human.updatePieces();
            screen.robot1.updatePieces();
        });
    }

    /** The slot of the piece's own track that lies on the given point, or -1. */
    private static int indexOn(SeedWidget seed, BoardPiece point) {
        for (int i = 0; i <= 50; i++) {
            if (seed.getPoint(i).samePositionAs(point)) return i;
        }
        return -1;
    }

    /** The computer's piece set on the square the human piece reaches after steps. */
    private SeedWidget placeOpponentAhead(SeedWidget mover, int steps) {
        SeedWidget other = piecesOf(screen.robot1).get(0);
        int index = harness.call(() -> indexOn(other, mover.getPoint(mover.getPosition() + steps)));
        assertTrue(index >= 0);
        place(other, index);
        return other;
    }

    /** What the die-one button does, then a tap on the piece once it is marked. */
    private void playDieOne(SeedWidget seed) {
        harness.run(() -> screen.human.onDrag(screen.diceDisplay.getDieOne(), 1));
        assertTrue(harness.call(seed::isIndicatorVisible));
        harness.run(() -> screen.human.onPieceSelected(seed));
    }

    private int countMarked(TourPlayer player) {
        int marked = 0;
        for (SeedWidget seed : piecesOf(player)) {
            if (harness.call(seed::isIndicatorVisible)) marked++;
        }
        return marked;
    }

    @Test
    public void onlyASixBringsAPieceOutOfBaseOntoItsStartSquare() {
        newGame(s -> { });
        roll(2, 6);
        assertTrue(harness.call(() -> screen.human.isAtLevel()));
        // Die one (2) marks nothing while all pieces wait in base.
        harness.run(() -> screen.human.onDrag(screen.diceDisplay.getDieOne(), 1));
        assertEquals(0, countMarked(screen.human));
        // Die two (6) marks every piece in base.
        harness.run(() -> screen.human.onDrag(screen.diceDisplay.getDieTwo(), 2));
        Array<SeedWidget> own = piecesOf(screen.human);
        assertEquals(own.size, countMarked(screen.human));
        SeedWidget seed = own.get(0);
        harness.run(() -> screen.human.onPieceSelected(seed));
        waitUntil(() -> seed.isPending() && screen.human.active);
        assertEquals(0, (int) harness.call(seed::getPosition));
        assertEquals(seed.getPoint(0).getPosX(), harness.call(seed::getX), 0.5f);
        assertEquals(seed.getPoint(0).getPosY(), harness.call(seed::getY), 0.5f);
        for (SeedWidget other : own) {
            if (other != seed) assertTrue(harness.call(other::isIdle));
        }
    }

    @Test
    public void withDoubleDiceOffOneDieIsRolled() {
        newGame(s -> s.doubleDice = false);
        roll(6, 3);
        assertEquals(6, (int) harness.call(() -> screen.diceDisplay.getDieOne()));
        assertEquals(0, (int) harness.call(() -> screen.diceDisplay.getDieTwo()));
        assertEquals(6, (int) harness.call(() -> screen.diceDisplay.getTotal()));
        // With one die a single 6 is the six that keeps the turn.
        assertTrue(harness.call(() -> screen.diceDisplay.isSixRolled()));
        assertTrue(harness.call(() -> screen.human.isAtLevel()));
    }

    @Test
    public void aPieceFollowsItsOwnColourIntoItsHomeColumn() {
        newGame(s -> { });
        SeedWidget seed = piecesOf(screen.human).get(0);
        place(seed, 48);
        roll(5, 1);
        playDieOne(seed);
        waitUntil(() -> seed.getPosition() == 53 && screen.human.active);
        // Slot 53 of its own track is in its home column, which no other colour's track crosses.
        assertTrue(harness.call(seed::isFinished));
        BoardPiece point = seed.getPoint(53);
        assertEquals(point.getPosX(), harness.call(seed::getX), 0.5f);
        assertEquals(point.getPosY(), harness.call(seed::getY), 0.5f);
        for (SeedWidget other : harness.call(() -> screen.seeds)) {
            if (!other.getSeedColor().equals(seed.getSeedColor())) {
                assertEquals(-1, indexOn(other, point));
            }
        }
    }

    @Test
    public void aCaptureSendsTheOpponentToBaseAndTheCapturerHome() {
        newGame(s -> { });
        SeedWidget seed = piecesOf(screen.human).get(0);
        place(seed, 20);
        SeedWidget victim = placeOpponentAhead(seed, 3);
        roll(3, 1);
        playDieOne(seed);
        // The captured piece walks back; it is done when it stands on its base anchor.
        waitUntil(() -> victim.isIdle() && victim.getPosition() == 0 && Math.abs(victim.getX() - victim.getAnchorX()) < 0.5f);
        // With "takeaway" (on by default) the capturing piece goes straight home.
        assertTrue(harness.call(seed::isDone));
    }

    @Test
    public void withNoCaptureBothPiecesShareTheSquare() {
        newGame(s -> s.noCapture = true);
        SeedWidget seed = piecesOf(screen.human).get(0);
        place(seed, 20);
        SeedWidget victim = placeOpponentAhead(seed, 3);
        int victimIndex = harness.call(victim::getPosition);
        roll(3, 1);
        playDieOne(seed);
        waitUntil(() -> seed.getPosition() == 23 && screen.human.active);
        harness.waitFor(1f);
        assertTrue(harness.call(victim::isPending));
        assertEquals(victimIndex, (int) harness.call(victim::getPosition));
        assertTrue(harness.call(seed::isPending));
    }

    @Test
    public void aPieceOnASafeSquareIsNotCaptured() {
        newGame(s -> s.safeZone = true);
        SeedWidget seed = piecesOf(screen.human).get(0);
        int safe = harness.call(() -> {
            for (int i = 1; i <= 50; i++) {
                if (seed.getPoint(i).isPlaced()) return i;
            }
            return -1;
        });
        assertTrue(safe > 3);
        place(seed, safe - 3);
        SeedWidget victim = placeOpponentAhead(seed, 3);
        roll(3, 1);
        playDieOne(seed);
        waitUntil(() -> seed.getPosition() == safe && screen.human.active);
        harness.waitFor(1f);
        assertTrue(harness.call(victim::isPending));
        assertTrue(harness.call(seed::isPending));
    }

    @Test
    public void aBarrierOfTwoOpponentPiecesCannotBePassed() {
        newGame(s -> s.barrier = "Rigid");
        SeedWidget seed = piecesOf(screen.human).get(0);
        place(seed, 20);
        Array<SeedWidget> theirs = piecesOf(screen.robot1);
        int index = harness.call(() -> indexOn(theirs.get(0), seed.getPoint(22)));
        place(theirs.get(0), index);
        place(theirs.get(1), index);
        assertTrue(harness.call(theirs.get(0)::isActive));
        roll(5, 1);
        harness.run(() -> screen.human.onDrag(screen.diceDisplay.getDieOne(), 1));
        assertFalse(harness.call(seed::isIndicatorVisible));
        // Die two (1) stays in front of the barrier and is allowed.
        harness.run(() -> screen.human.onDrag(screen.diceDisplay.getDieTwo(), 2));
        assertTrue(harness.call(seed::isIndicatorVisible));
    }

    @Test
    public void fiveAndSixTakeABasePieceStraightHome() {
        newGame(s -> s.showIntro = true);
        roll(5, 6);
        // What the sum button does.
        harness.run(() -> {
            screen.diceDisplay.checkExtraRollBonus();
            screen.human.onDrag(screen.diceDisplay.getState(), 3);
        });
        SeedWidget seed = piecesOf(screen.human).get(0);
        assertTrue(harness.call(seed::isIndicatorVisible));
        harness.run(() -> screen.human.onPieceSelected(seed));
        waitUntil(() -> seed.isDone() && seed.getX() == seed.getHomeX() && seed.getY() == seed.getHomeY());
        assertEquals(57, (int) harness.call(seed::getPosition));
    }

    @Test
    public void theLastPieceReachingHomeWinsTheGame() {
        newGame(s -> { });
        Array<SeedWidget> own = piecesOf(screen.human);
        int score = harness.call(() -> screen.human.score);
        harness.run(() -> {
            for (int i = 1; i < own.size; i++) {
                own.get(i).moveToEnd();
                own.get(i).setPosition(own.get(i).getHomeX(), own.get(i).getHomeY());
            }
        });
        SeedWidget last = own.get(0);
        place(last, 52);
        // With only pieces in the home column the roll is drawn from 1 to 5 (third draw: 4).
        roll(r -> { r.nextInt(6); r.nextInt(6); return 1 + r.nextInt(5) == 4; });
        playDieOne(last);
        waitUntil(() -> screen.isGameOver());
        assertTrue(harness.call(last::isDone));
        assertEquals(score + 1, (int) harness.call(() -> screen.human.score));
        assertTrue(harness.call(() -> screen.resultWindow.isShowing()));
    }

    @Test
    public void theNumberOfPiecesAndTheBoardStyleFromTheSettingsShapeTheNextGame() {
        newGame(s -> {
            s.seedNumber = 2;
            BoardStyleManager.getInstance().setPendingStyle(31);
        });
        // The modern style gives each player one colour with twice the number of pieces.
        Array<SeedWidget> own = piecesOf(screen.human);
        assertEquals(4, own.size);
        assertEquals(8, (int) harness.call(() -> screen.seeds.size));
        for (SeedWidget seed : own) {
            assertEquals(own.get(0).getSeedColor(), seed.getSeedColor());
            assertEquals(seed.getAnchorX(), harness.call(seed::getX), 0.5f);
        }
    }
}
