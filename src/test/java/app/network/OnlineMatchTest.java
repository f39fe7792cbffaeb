package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.game.MainGame;
import app.ludo.AppPrefs;
import app.ludo.SeedWidget;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.WarpPeer;
import com.shephertz.app42.gaming.multiplayer.client.WarpRelay;
import com.shephertz.app42.gaming.multiplayer.client.events.ChatEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.ConnectEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;
import com.shephertz.app42.gaming.multiplayer.client.events.UpdateEvent;


import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import testutil.GameRunner;
import testutil.Ui;
import testutil.GdxHarness;

/**
 * Online play through the game's own code (MultiplayerDialog, MultiplayerManager, RemotePlayer,
 * GameMessageSender, ServerMessageHandler, GameSession) against the relay: the game is one player,
 * a scripted AppWarp client the other. The steps run in order on one match: quick match, moves,
 * chat, a short disconnect, the opponent leaving.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineMatchTest {
    private static final String PEER = "zzpeer1";
    private static WarpRelay relay;
    private static GameRunner runner;
    private static GdxHarness harness;
    private static MainGame game;
    private static WarpPeer peer;
    private static String gameUser;
    private static String roomId;

    @BeforeClass
    public static void start() throws Exception {
        relay = WarpPeer.startRelay();
        runner = new GameRunner("OnlineMatchTest");
        game = runner.game;
        harness = runner.harness;
        waitUntil(60, () -> game.menuScreen != null && game.menuScreen.multiplayerDialog != null);
        // The same recovery allowance the game's MultiplayerManager sets.
        WarpClient.setRecoveryAllowance(120);
        peer = new WarpPeer();
        peer.connect(PEER);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Leaving disconnects the game's (process-wide) multiplayer client for the next test.
        harness.run(() -> game.finishGame());
        harness.exit();
        relay.close();
    }

    private static void waitUntil(int seconds, Callable<Boolean> check) {
        runner.waitUntil(seconds, check);
    }

    /** Touches the button with that text, as a finger would. */
    private static void press(Stage stage, String text) {
        harness.run(() -> Ui.touch(Ui.textButton(stage.getRoot(), text)));
    }

    /** The game's own roll, with the dice's random draws seeded so that they pass the check. */
    private static void roll(Predicate<RandomXS128> draws) {
        long seed = 0;
        while (!draws.test(new RandomXS128(seed))) {
            seed++;
        }
        long found = seed;
        // A roll waits until the player's own last move has ended.
        waitUntil(10, () -> game.boardScreen.human.active);
        harness.run(() -> {
            MathUtils.random.setSeed(found);
            game.boardScreen.human.onStart();
        });
    }

    /** The first of the player's pieces on the board. */
    private static SeedWidget firstPiece(app.profile.TourPlayer player) throws Exception {
        return harness.call(() -> {
            for (SeedWidget s : game.boardScreen.seeds) if (s.isOwnedBy(player)) return s;
            return null;
        });
    }

    /** Touches die one, then the piece once it is marked; returns the move (key 5) the game sends. */
    private static JSONObject playDieOne(SeedWidget piece) throws Exception {
        moveBy("outcome1Button", piece, null);
        return next(5);
    }

    /**
     * Touches the die's box, then the piece once it is marked, and, while that piece still runs,
     * the other actor given; returns whether the dice were rolling right after.
     */
    private static boolean moveBy(String die, SeedWidget piece, Actor tapWhileRunning) throws Exception {
        Actor box = (Actor) field(game.boardScreen, die);
        harness.run(() -> Ui.touch(box));
        waitUntil(10, () -> piece.isIndicatorVisible() || !game.boardScreen.human.active);
        Actor indicator = (Actor) field(piece, "indicatorImage");
        return harness.call(() -> {
            // With that piece the only one to move, the assist has already started it.
            if (piece.isIndicatorVisible()) Ui.touch(indicator);
            if (tapWhileRunning != null) Ui.touch(tapWhileRunning);
            return game.boardScreen.diceDisplay.busy;
        });
    }

    /**
     * The game's move that ended the round names the piece, now home, with its value; the round is
     * over here before the move goes out, so the peer's acknowledgement makes it ready.
     */
    private static void roundEndingMove(JSONObject move, SeedWidget piece, int value) throws Exception {
        assertEquals(piece.getName(), move.getString("c"));
        assertEquals(value, move.getInt("a"));
        assertTrue(harness.call(() -> piece.isDone() && game.boardScreen.isGameOver()));
        sendUpdate("{\"key\":38,\"monitor\":2}");
        waitUntil(30, () -> GameSession.getInstance().isOpponentReady());
    }

    /** The next update with that key the game sends. */
    private static JSONObject next(int key) throws Exception {
        JSONObject update;
        do {
            update = nextUpdate();
        } while (update.getInt("key") != key);
        return update;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** The next room update from the game, without its "name#@" prefix. */
    private static JSONObject nextUpdate() throws Exception {
        String s;
        do {
            // The peer's own updates come back to it too (the game drops its echo by name).
            s = new String(((UpdateEvent) peer.await("onUpdatePeersReceived", 30)[1]).getUpdate());
        } while (!s.startsWith(gameUser + "#@"));
        return new JSONObject(s.substring(s.indexOf("#@") + 2));
    }

    private static void sendUpdate(String json) {
        peer.client.sendUpdatePeers((PEER + "#@" + json).getBytes());
    }

    @Test
    public void a1_quickMatchStartsTheBoard() throws Exception {
        press(game.menuScreen.stage, game.formatText("onlinePub"));
        // The game finds no room, creates one (the host) and waits; the peer joins it by properties,
        // answers its availability check, and the host sends its settings.
        RoomEvent joined = peer.joinPublicMatch();
        gameUser = joined.getData().getRoomOwner();
        roomId = joined.getData().getId();
        assertEquals(8, nextUpdate().getInt("key"));
        sendUpdate("{\"key\":38,\"monitor\":3}");
        waitUntil(30, () -> game.boardScreen != null);
        assertTrue(AppPrefs.hosting);
    }

    @Test
    public void a2_movesAreAckedAndTakenOnce() throws Exception {
        sendUpdate("{\"key\":4,\"e\":3,\"f\":5,\"h\":7}");
        JSONObject ack = nextUpdate();
        assertEquals(38, ack.getInt("key"));
        assertEquals(1, ack.getInt("monitor"));
        assertTrue(harness.call(() -> game.boardScreen.isRecentRoll(7)));
        // A resend of the same roll is acked again but not queued twice.
        int queued = harness.call(() -> ((com.badlogic.gdx.utils.Array<?>) field(MatchQueue.getInstance(), "incomingStates")).size);
        sendUpdate("{\"key\":25,\"e\":3,\"f\":5,\"h\":7}");
        assertEquals(1, nextUpdate().getInt("monitor"));
        assertEquals(queued, (int) harness.call(() -> ((com.badlogic.gdx.utils.Array<?>) field(MatchQueue.getInstance(), "incomingStates")).size));
    }

    @Test
    public void a2b_peerMoveShowsOnTheBoardAndTheTurnComesBack() throws Exception {
        waitUntil(60, () -> game.boardScreen.isLocalTurn());
        // The peer rolls 6 and 2 and plays both on one piece: out with the 6, on by 2 (one message).
        String seed = firstPiece(game.boardScreen.robot1).getName();
        sendUpdate("{\"key\":4,\"e\":6,\"f\":2,\"h\":9}");
        assertEquals(1, nextUpdate().getInt("monitor"));
        sendUpdate("{\"key\":5,\"c\":\"" + seed + "\",\"d\":\"" + seed + "\",\"a\":6,\"b\":2,\"g\":1}");
        assertEquals(2, nextUpdate().getInt("monitor"));
        waitUntil(60, () -> {
            for (SeedWidget s : game.boardScreen.seeds) if (s.getName().equals(seed) && s.isOwnedBy(game.boardScreen.robot1)) return !s.isIdle();
            return false;
        });
        // Once the move has played out the turn is the game's again, and its own roll goes to the peer.
        waitUntil(60, () -> game.boardScreen.isLocalTurn());
        // A six on die one (as the game's own pending roll gives), so the next test has a move to play.
        harness.run(() -> game.boardScreen.diceDisplay.setPendingRoll(true));
        harness.run(() -> game.boardScreen.human.onStart());
        JSONObject roll = nextUpdate();
        assertEquals(4, roll.getInt("key"));
        assertTrue(roll.getInt("e") >= 1 && roll.getInt("e") <= 6 && roll.getInt("f") >= 1 && roll.getInt("f") <= 6);
        sendUpdate("{\"key\":38,\"monitor\":1}");
    }

    @Test
    public void a2c_theMoveThatEndsTheRoundWithADieLeftReachesThePeer() throws Exception {
        waitUntil(30, () -> !game.boardScreen.diceDisplay.busy && game.boardScreen.diceDisplay.getDieOne() == 6);
        // One of the game's pieces six squares before home; die one takes it home and die two is left.
        SeedWidget seed = firstPiece(game.boardScreen.human);
        harness.run(() -> {
            seed.setState(1);
            seed.setIndex(50);
        });
        JSONObject move = playDieOne(seed);
        assertEquals(seed.getName(), move.getString("c"));
        assertEquals(6, move.getInt("a"));
        assertTrue(harness.call(() -> seed.isDone()));
    }

    @Test
    public void a2d_okAfterTheRoundStartsTheNextRoundWithTheScoresKept() throws Exception {
        sendUpdate("{\"key\":38,\"monitor\":2}");
        waitUntil(30, () -> GameSession.getInstance().isOpponentReady());
        int score = harness.call(() -> game.boardScreen.human.score);
        // The peer is told to go on (key 9), still in the room, and the scores stay.
        assertEquals(9, startNextRound().getInt("key"));
        assertEquals(score, (int) harness.call(() -> game.boardScreen.human.score));
    }

    /** The winner's OK after its award: the board resets; returns the game's next update. */
    private static JSONObject startNextRound() throws Exception {
        app.game.PointAwardDialog award = (app.game.PointAwardDialog) field(game.boardScreen, "pointAwardDialog");
        harness.run(() -> award.hide());
        waitUntil(30, () -> game.boardScreen.resultWindow.isShowing());
        Group window = (Group) field(game.boardScreen.resultWindow, "window");
        harness.run(() -> Ui.touch(Ui.find(window, Button.class, b -> b.getStyle() == game.boardScreen.skin.get("ok", Button.ButtonStyle.class))));
        waitUntil(30, () -> {
            for (SeedWidget s : game.boardScreen.seeds) if (s.getPosition() != 0) return false;
            return !game.boardScreen.resultWindow.isShowing();
        });
        return nextUpdate();
    }

    @Test
    public void a2e_afterLosingOnAMoveOfBothDiceTheNextRoundStartsAndItsMovesAreTaken() throws Exception {
        // The peer's piece eight squares before home: 6 and 2, both on it, win the round for the peer.
        SeedWidget seed = firstPiece(game.boardScreen.robot1);
        harness.run(() -> {
            seed.setState(1);
            seed.setIndex(48);
        });
        sendUpdate("{\"key\":4,\"e\":6,\"f\":2,\"h\":1}");
        assertEquals(1, nextUpdate().getInt("monitor"));
        sendUpdate("{\"key\":5,\"c\":\"" + seed.getName() + "\",\"d\":\"" + seed.getName() + "\",\"a\":6,\"b\":2,\"g\":1}");
        assertEquals(2, nextUpdate().getInt("monitor"));
        app.game.PointAwardDialog award = (app.game.PointAwardDialog) field(game.boardScreen, "pointAwardDialog");
        waitUntil(60, () -> (Boolean) field(award, "shown"));
        // The winner starts the next round while the award is still up here: the result closes as it shows.
        sendUpdate("{\"key\":9}");
        waitUntil(30, () -> Ui.label(game.boardScreen.stage.getRoot(), game.formatText("youCanContinue")) != null);
        harness.run(() -> award.hide());
        // The game, the loser, rolls first: no six, so the turn passes.
        waitUntil(30, () -> !game.boardScreen.resultWindow.isShowing() && game.boardScreen.isLocalTurn() && !seed.isDone());
        roll(r -> r.nextInt(6) != 5 && r.nextInt(6) != 5);
        assertEquals(1, nextUpdate().getInt("h"));
        sendUpdate("{\"key\":38,\"monitor\":1}");
        waitUntil(30, () -> !game.boardScreen.isLocalTurn());
        // The peer's roll of 1 and 2 can't be played either: the board takes it and the turn comes back.
        sendUpdate("{\"key\":4,\"e\":1,\"f\":2,\"h\":1}");
        assertEquals(1, nextUpdate().getInt("monitor"));
        waitUntil(30, () -> game.boardScreen.isLocalTurn());
    }

    @Test
    public void a2f_aBoxTapWhileThePieceRunsLeavesTheMoveItsOwnValue() throws Exception {
        SeedWidget piece = firstPiece(game.boardScreen.human);
        // A pending roll: a six on die one, and die two drawn as no six.
        harness.run(() -> {
            piece.setState(1);
            piece.setIndex(10);
            game.boardScreen.diceDisplay.setPendingRoll(true);
        });
        roll(r -> r.nextInt(6) != 5);
        assertEquals(4, nextUpdate().getInt("key"));
        sendUpdate("{\"key\":38,\"monitor\":1}");
        waitUntil(30, () -> !game.boardScreen.diceDisplay.busy && game.boardScreen.diceDisplay.getTotal() > 0);
        int one = harness.call(() -> game.boardScreen.diceDisplay.getDieOne());
        int two = harness.call(() -> game.boardScreen.diceDisplay.getDieTwo());
        // Die two's box is touched while the die-one move still runs: that changes nothing.
        moveBy("outcome1Button", piece, (Actor) field(game.boardScreen, "outcome2Button"));
        waitUntil(10, () -> game.boardScreen.human.active);
        moveBy("outcome2Button", piece, null);
        JSONObject move = next(5);
        assertEquals(one, move.getInt("a"));
        assertEquals(two, move.getInt("b"));
        sendUpdate("{\"key\":38,\"monitor\":2}");
    }

    @Test
    public void a2g_aCentreTapDuringTheLastMoveOfADoubleSixWaitsForItsEnd() throws Exception {
        // The peer's roll of 1 and 2 can't be played: the turn comes back to the game.
        waitUntil(30, () -> !game.boardScreen.isLocalTurn());
        sendUpdate("{\"key\":4,\"e\":1,\"f\":2,\"h\":2}");
        assertEquals(1, next(38).getInt("monitor"));
        waitUntil(30, () -> game.boardScreen.isLocalTurn());
        SeedWidget piece = firstPiece(game.boardScreen.human);
        roll(r -> r.nextInt(6) == 5 && r.nextInt(6) == 5);
        assertEquals(4, nextUpdate().getInt("key"));
        sendUpdate("{\"key\":38,\"monitor\":1}");
        waitUntil(30, () -> !game.boardScreen.diceDisplay.busy && game.boardScreen.diceDisplay.getTotal() == 12);
        moveBy("outcome1Button", piece, null);
        waitUntil(10, () -> game.boardScreen.human.active);
        // The board centre is touched while the last six still runs: no new roll starts.
        assertFalse(moveBy("outcome2Button", piece, (Actor) field(game.boardScreen.boardRenderer, "centerImage")));
        JSONObject move = next(5);
        assertEquals(6, move.getInt("a"));
        assertEquals(6, move.getInt("b"));
        sendUpdate("{\"key\":38,\"monitor\":2}");
    }

    @Test
    public void a2h_aCaptureThatSendsThePieceHomeWithADieLeftReachesThePeer() throws Exception {
        // The game's piece on slot 20 and the peer's six squares ahead: a pending roll's six on die
        // one takes it, and die two (drawn as 6, which the piece in base could still use) is left.
        SeedWidget mover = firstPiece(game.boardScreen.human);
        SeedWidget victim = firstPiece(game.boardScreen.robot1);
        harness.run(() -> {
            mover.setState(1);
            mover.setIndex(20);
            victim.setState(1);
            for (int i = 0; i <= 50; i++) if (victim.getPoint(i).samePositionAs(mover.getPoint(26))) victim.setIndex(i);
            game.boardScreen.diceDisplay.setPendingRoll(true);
        });
        roll(r -> r.nextInt(6) == 5);
        assertEquals(4, nextUpdate().getInt("key"));
        sendUpdate("{\"key\":38,\"monitor\":1}");
        waitUntil(30, () -> !game.boardScreen.diceDisplay.busy && game.boardScreen.diceDisplay.getDieOne() == 6 && game.boardScreen.diceDisplay.getDieTwo() == 6);
        // The capturer goes straight home, which ends the round with die two left; the move still goes out.
        roundEndingMove(playDieOne(mover), mover, 6);
    }

    @Test
    public void a2i_aStartOfFiveAndSixGoesHomeAndOutAsItsMove() throws Exception {
        // The game, the winner, starts the next round; the peer's unplayable roll gives it the turn.
        assertEquals(9, startNextRound().getInt("key"));
        sendUpdate("{\"key\":4,\"e\":1,\"f\":2,\"h\":1}");
        assertEquals(1, next(38).getInt("monitor"));
        waitUntil(30, () -> game.boardScreen.isLocalTurn());
        SeedWidget piece = firstPiece(game.boardScreen.human);
        roll(r -> r.nextInt(6) == 4 && r.nextInt(6) == 5);
        next(4);
        sendUpdate("{\"key\":38,\"monitor\":1}");
        waitUntil(30, () -> !game.boardScreen.diceDisplay.busy && game.boardScreen.diceDisplay.getTotal() == 11);
        // The sum's box starts the piece straight home, which ends the round; the move still goes out.
        moveBy("outcome3Button", piece, null);
        roundEndingMove(next(5), piece, 11);
    }

    @Test
    public void a2j_thePeersStartOfFiveAndSixTakesItsPieceHomeHere() throws Exception {
        // The game, the winner, starts the next round; the peer, the loser, rolls 5 and 6 first.
        assertEquals(9, startNextRound().getInt("key"));
        SeedWidget piece = firstPiece(game.boardScreen.robot1);
        sendUpdate("{\"key\":4,\"e\":5,\"f\":6,\"h\":1}");
        assertEquals(1, next(38).getInt("monitor"));
        sendUpdate("{\"key\":5,\"c\":\"" + piece.getName() + "\",\"d\":\"null\",\"a\":11,\"b\":0,\"g\":1}");
        assertEquals(2, next(38).getInt("monitor"));
        waitUntil(30, () -> piece.isDone() && game.boardScreen.isGameOver());
    }

    @Test
    public void a3_chatBothWays() throws Exception {
        peer.client.sendChat("{\"key\":\"null\",\"chatMsg\":\"hello\"}");
        waitUntil(30, () -> ((Table) field(game.boardScreen.chatPanel, "messageTable")).getChildren().size > 0);
        harness.run(() -> GameMessageSender.getInstance().sendChat("null", "hi"));
        ChatEvent chat;
        do {
            chat = (ChatEvent) peer.await("onChatReceived", 30)[1];
        } while (!chat.getSender().equals(gameUser));
        assertEquals("hi", new JSONObject(chat.getMessage()).getString("chatMsg"));
    }

    @Test
    public void a4_shortDisconnectShowsTheBannerAndPlayGoesOn() throws Exception {
        // The peer's roll makes it the peer's turn (the banner shows only then).
        sendUpdate("{\"key\":4,\"e\":1,\"f\":2,\"h\":8}");
        assertEquals(1, nextUpdate().getInt("monitor"));
        relay.dropLink(PEER);
        assertEquals(8, ((ConnectEvent) peer.await("onConnectDone", 30)[1]).getResult());
        waitUntil(30, () -> ((Label) field(game.boardScreen, "networkLabel")).getText().toString().contains(game.formatText("netProb")));
        sendUpdate("{\"key\":25,\"e\":1,\"f\":2,\"h\":8}");
        assertEquals(1, nextUpdate().getInt("monitor"));
    }

    @Test
    public void a4b_resignReachesThePeer() throws Exception {
        harness.run(() -> game.boardScreen.confirmResign());
        Button.ButtonStyle ok = game.boardScreen.skin.get("ok", Button.ButtonStyle.class);
        harness.run(() -> Ui.touch(Ui.last(game.boardScreen.stage.getRoot(), Button.class, b -> b.getStyle() == ok)));
        assertEquals("resign", next(7).getString("msg"));
        sendUpdate("{\"key\":38,\"monitor\":5}");
    }

    @Test
    public void a5_opponentLeaving() throws Exception {
        assertFalse((Boolean) harness.call(() -> field(MultiplayerManager.getInstance(), "opponentGone")));
        peer.client.leaveAndUnsubscribeRoom(roomId);
        peer.client.disconnect();
        waitUntil(30, () -> (Boolean) field(MultiplayerManager.getInstance(), "opponentGone"));
    }
}
