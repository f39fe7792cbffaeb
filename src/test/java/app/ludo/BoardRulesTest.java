package app.ludo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.game.GameScreen;
import app.game.MainGame;
import app.profile.GameSettings;
import app.profile.TourPlayer;
import testutil.GameRunner;
import testutil.Ui;

/**
 * The rules of the board in a game against the computer, played on the human's turn through the
 * dice, the die buttons' calls and taps on marked pieces. Each test starts a fresh game with its options.
 */
public class BoardRulesTest {
    private static GameRunner runner;
    private static MainGame game;
    private GameScreen screen;

    @BeforeClass
    public static void start() {
        runner = new GameRunner("BoardRulesTest");
        game = runner.game;
    }

    @AfterClass
    public static void stop() {
        runner.exit();
    }

    /** A new game with the computer, as the menu's tile starts it after "new game", with the given options. */
    private void newGame(Consumer<GameSettings> options) {
        GameScreen old = game.boardScreen;
        runner.run(() -> {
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
        runner.waitUntil(() -> game.boardScreen != null && game.boardScreen != old && game.getScreen() == game.boardScreen
                && game.boardScreen.human != null && game.boardScreen.human.isAtLevel() && game.boardScreen.human.active);
        screen = game.boardScreen;
        // The tutorial arrow would force a six on die one.
        runner.run(() -> screen.dismissArrow(false));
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
        runner.run(() -> {
            MathUtils.random.setSeed(found);
            screen.human.onStart();
        });
        runner.waitUntil(() -> !screen.diceDisplay.busy);
    }

    private Array<SeedWidget> piecesOf(TourPlayer player) {
        return runner.call(() -> {
            Array<SeedWidget> own = new Array<>();
            for (SeedWidget seed : screen.seeds) {
                if (seed.isOwnedBy(player)) own.add(seed);
            }
            return own;
        });
    }

    /** Puts a piece on the given slot of its own track, as restoring a saved game does. */
    private void place(SeedWidget seed, int index) {
        runner.run(() -> {
            seed.setState(index > 50 ? 2 : 1);
            seed.setIndex(index);
            BoardSlot point = seed.getPoint(index);
            seed.setPosition(point.getPosX(), point.getPosY());
            seed.setExpanded(true);
            screen.human.updatePieces();
            screen.robot1.updatePieces();
        });
    }

    /** The slot of the piece's own track that lies on the given point, or -1. */
    private static int indexOn(SeedWidget seed, BoardSlot point) {
        for (int i = 0; i <= 50; i++) {
            if (seed.getPoint(i).samePositionAs(point)) return i;
        }
        return -1;
    }

    /** The computer's piece set on the square the human piece reaches after steps. */
    private SeedWidget placeOpponentAhead(SeedWidget mover, int steps) {
        SeedWidget other = piecesOf(screen.robot1).get(0);
        int index = runner.call(() -> indexOn(other, mover.getPoint(mover.getPosition() + steps)));
        assertTrue(index >= 0);
        place(other, index);
        return other;
    }

    /** What the die-one button does, then a tap on the piece once it is marked. */
    private void playDieOne(SeedWidget seed) {
        runner.run(() -> screen.human.selectGroup(screen.diceDisplay.getDieOne(), 1));
        assertTrue(runner.call(seed::isIndicatorVisible));
        runner.run(() -> screen.human.onPieceSelected(seed));
    }

    private int countMarked(TourPlayer player) {
        int marked = 0;
        for (SeedWidget seed : piecesOf(player)) {
            if (runner.call(seed::isIndicatorVisible)) marked++;
        }
        return marked;
    }

    @Test
    public void onlyASixBringsAPieceOutOfBaseOntoItsStartSquare() {
        newGame(s -> { });
        roll(2, 6);
        assertTrue(runner.call(() -> screen.human.isAtLevel()));
        // Die one (2) marks nothing while all pieces wait in base.
        runner.run(() -> screen.human.selectGroup(screen.diceDisplay.getDieOne(), 1));
        assertEquals(0, countMarked(screen.human));
        // Die two (6) marks every piece in base.
        runner.run(() -> screen.human.selectGroup(screen.diceDisplay.getDieTwo(), 2));
        Array<SeedWidget> own = piecesOf(screen.human);
        assertEquals(own.size, countMarked(screen.human));
        SeedWidget seed = own.get(0);
        runner.run(() -> screen.human.onPieceSelected(seed));
        runner.waitUntil(() -> seed.isPending() && screen.human.active);
        assertEquals(0, (int) runner.call(seed::getPosition));
        assertEquals(seed.getPoint(0).getPosX(), runner.call(seed::getX), 0.5f);
        assertEquals(seed.getPoint(0).getPosY(), runner.call(seed::getY), 0.5f);
        for (SeedWidget other : own) {
            if (other != seed) assertTrue(runner.call(other::isIdle));
        }
    }

    @Test
    public void withDoubleDiceOffOneDieIsRolled() {
        newGame(s -> s.doubleDice = false);
        roll(6, 3);
        assertEquals(6, (int) runner.call(() -> screen.diceDisplay.getDieOne()));
        assertEquals(0, (int) runner.call(() -> screen.diceDisplay.getDieTwo()));
        assertEquals(6, (int) runner.call(() -> screen.diceDisplay.getTotal()));
        // With one die a single 6 is the six that keeps the turn.
        assertTrue(runner.call(() -> screen.diceDisplay.isSixRolled()));
        assertTrue(runner.call(() -> screen.human.isAtLevel()));
    }

    @Test
    public void aPieceFollowsItsOwnColourIntoItsHomeColumn() {
        newGame(s -> { });
        SeedWidget seed = piecesOf(screen.human).get(0);
        place(seed, 48);
        roll(5, 1);
        playDieOne(seed);
        runner.waitUntil(() -> seed.getPosition() == 53 && screen.human.active);
        // Slot 53 of its own track is in its home column, which no other colour's track crosses.
        assertTrue(runner.call(seed::isFinished));
        BoardSlot point = seed.getPoint(53);
        assertEquals(point.getPosX(), runner.call(seed::getX), 0.5f);
        assertEquals(point.getPosY(), runner.call(seed::getY), 0.5f);
        for (SeedWidget other : runner.call(() -> screen.seeds)) {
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
        runner.waitUntil(() -> victim.isIdle() && victim.getPosition() == 0 && Math.abs(victim.getX() - victim.getAnchorX()) < 0.5f);
        // With "takeaway" (on by default) the capturing piece goes straight home.
        assertTrue(runner.call(seed::isDone));
    }

    @Test
    public void withNoCaptureBothPiecesShareTheSquare() {
        newGame(s -> s.noCapture = true);
        SeedWidget seed = piecesOf(screen.human).get(0);
        place(seed, 20);
        SeedWidget victim = placeOpponentAhead(seed, 3);
        int victimIndex = runner.call(victim::getPosition);
        roll(3, 1);
        playDieOne(seed);
        runner.waitUntil(() -> seed.getPosition() == 23 && screen.human.active);
        runner.waitFor(1f);
        assertTrue(runner.call(victim::isPending));
        assertEquals(victimIndex, (int) runner.call(victim::getPosition));
        assertTrue(runner.call(seed::isPending));
    }

    @Test
    public void aPieceOnASafeSquareIsNotCaptured() {
        newGame(s -> s.safeZone = true);
        SeedWidget seed = piecesOf(screen.human).get(0);
        // Once the game runs, the eight safe-square marks are in front of the pieces it started with.
        assertEquals(8, (int) runner.call(() -> Ui.all(screen.stage.getRoot(), FrontImage.class, f -> f.getZIndex() > seed.getZIndex()).size));
        int safe = runner.call(() -> {
            for (int i = 1; i <= 50; i++) {
                if (seed.getPoint(i).isSafe()) return i;
            }
            return -1;
        });
        assertTrue(safe > 3);
        place(seed, safe - 3);
        SeedWidget victim = placeOpponentAhead(seed, 3);
        roll(3, 1);
        playDieOne(seed);
        runner.waitUntil(() -> seed.getPosition() == safe && screen.human.active);
        runner.waitFor(1f);
        assertTrue(runner.call(victim::isPending));
        assertTrue(runner.call(seed::isPending));
    }

    @Test
    public void aBarrierOfTwoOpponentPiecesCannotBePassed() {
        newGame(s -> s.barrier = "Rigid");
        SeedWidget seed = piecesOf(screen.human).get(0);
        place(seed, 20);
        Array<SeedWidget> theirs = piecesOf(screen.robot1);
        int index = runner.call(() -> indexOn(theirs.get(0), seed.getPoint(22)));
        place(theirs.get(0), index);
        place(theirs.get(1), index);
        assertTrue(runner.call(theirs.get(0)::isActive));
        roll(5, 1);
        runner.run(() -> screen.human.selectGroup(screen.diceDisplay.getDieOne(), 1));
        assertFalse(runner.call(seed::isIndicatorVisible));
        // Die two (1) stays in front of the barrier and is allowed.
        runner.run(() -> screen.human.selectGroup(screen.diceDisplay.getDieTwo(), 2));
        assertTrue(runner.call(seed::isIndicatorVisible));
    }

    @Test
    public void theZonePanelsDieTwoButtonWaitsWhileDieOnesPiecesAreMarked() {
        newGame(s -> { });
        SeedWidget seed = piecesOf(screen.human).get(0);
        place(seed, 20);
        roll(2, 3);
        runner.run(() -> screen.human.selectGroup(screen.diceDisplay.getDieOne(), 1));
        // The zone panel's die-two button (the board's buttons in the medium font).
        runner.run(() -> Ui.touch(Ui.find(screen.stage.getRoot(), TextButton.class, b -> b.getStyle().font == screen.mediumFont
                && b.getStyle().up == screen.skin.get("outCome3", TextButton.TextButtonStyle.class).up)));
        runner.run(() -> screen.human.onPieceSelected(seed));
        runner.waitUntil(() -> seed.getPosition() == 22 && screen.human.active);
    }

    @Test
    public void fiveAndSixTakeABasePieceStraightHome() {
        newGame(s -> s.elevenRule = true);
        roll(5, 6);
        // What the sum button does.
        runner.run(() -> {
            screen.diceDisplay.checkExtraRollBonus();
            screen.human.selectGroup(screen.diceDisplay.getSum(), 3);
        });
        SeedWidget seed = piecesOf(screen.human).get(0);
        assertTrue(runner.call(seed::isIndicatorVisible));
        runner.run(() -> screen.human.onPieceSelected(seed));
        runner.waitUntil(() -> seed.isDone() && seed.getX() == seed.getHomeX() && seed.getY() == seed.getHomeY());
        assertEquals(57, (int) runner.call(seed::getPosition));
        // A piece home stands on no slot of the track.
        assertFalse(runner.call(() -> seed.isAtPoint(screen.zone1.getSlots(), 0)));
    }

    @Test
    public void withAutoMoveTheOnlyBasePieceThatCanMoveTakesFiveAndSixStraightHome() {
        newGame(s -> s.isAssist = true);
        Array<SeedWidget> own = piecesOf(screen.human);
        // The others stand too near home to move 11, so the sum marks one piece and moves it at once.
        for (int i = 1; i < own.size; i++) place(own.get(i), 50);
        roll(5, 6);
        runner.run(() -> {
            screen.diceDisplay.checkExtraRollBonus();
            screen.human.selectGroup(screen.diceDisplay.getSum(), 3);
        });
        SeedWidget seed = own.get(0);
        runner.waitUntil(() -> seed.isDone() || (seed.isPending() && screen.human.active));
        assertEquals(57, (int) runner.call(seed::getPosition));
    }

    @Test
    public void theLastPieceReachingHomeWinsTheGame() {
        newGame(s -> { });
        Array<SeedWidget> own = piecesOf(screen.human);
        int score = runner.call(() -> screen.human.score);
        runner.run(() -> {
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
        runner.waitUntil(() -> screen.isGameOver());
        assertTrue(runner.call(last::isDone));
        assertEquals(score + 1, (int) runner.call(() -> screen.human.score));
        assertTrue(runner.call(() -> screen.resultWindow.isShowing()));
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
        assertEquals(8, (int) runner.call(() -> screen.seeds.size));
        for (SeedWidget seed : own) {
            assertEquals(own.get(0).getSeedColor(), seed.getSeedColor());
            assertEquals(seed.getAnchorX(), runner.call(seed::getX), 0.5f);
        }
        // Once applied, the style is not applied again (clearing the saved game) after an online
        // round's reset to the default style.
        runner.run(() -> BoardStyleManager.getInstance().resetToDefaultStyle());
        assertFalse(runner.call(() -> BoardStyleManager.getInstance().applyPendingStyle()));
    }
}
