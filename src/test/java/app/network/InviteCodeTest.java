/*
 * Drives the game's invite dialogs end to end against a local relay, with a scripted AppWarp peer
 * as the friend. start() brings up the relay, the game and the peer once for the class. The tests
 * then run in name order on that shared game, first as the inviting side, then as the accepting
 * side. Each handshake is checked through private updates that carry a JSON "key" number.
 */
package app.network;

import static org.junit.Assert.assertEquals;

import app.game.MainGame;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.shephertz.app42.gaming.multiplayer.client.WarpPeer;
import com.shephertz.app42.gaming.multiplayer.client.WarpRelay;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;


import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.concurrent.Callable;

import testutil.GameRunner;
import testutil.Ui;
import testutil.GdxHarness;

/**
 * The invite code through the game's dialogs: the inviting game shows a code that only a friend
 * with that code matches; the accepting game joins the room of the code typed in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InviteCodeTest {
    private static WarpRelay relay;
    private static GameRunner runner;
    private static GdxHarness harness;
    private static MainGame game;
    private static WarpPeer peer;

    @BeforeClass
    public static void start() throws Exception {
        relay = WarpPeer.startRelay();
        runner = new GameRunner("InviteCodeTest");
        game = runner.game;
        harness = runner.harness;
        // The tests press buttons on this menu, so they must not start before it and its
        // multiplayer dialog exist.
        waitUntil(60, () -> game.menuScreen != null && game.menuScreen.multiplayerDialog != null);
        peer = new WarpPeer();
        peer.connect("zzfriend1");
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

    private static void press(Stage stage, String text) {
        harness.run(() -> Ui.touch(Ui.textButton(stage.getRoot(), text)));
    }

    /**
     * The payload arrives as bytes in slot 2 of the awaited arguments; slot 1 holds the sender.
     */
    private static int privateKey(Object[] update) {
        return new JSONObject(new String((byte[]) update[2])).getInt("key");
    }

    @Test
    public void a1_invitingGameIsFoundOnlyWithItsCode() throws Exception {
        press(game.menuScreen.stage, game.formatText("onlineInvite"));
        // Uppercased so the peer's property search matches the code as the invite shows it.
        String code = RoomIdStore.getInstance().getRoomId().toUpperCase();
        RoomEvent joined = null;
        // The host's room may not be listed yet, so this retries up to 30 times, a second apart.
        // Each try first checks that the code with an extra "0" gives result 2, so a longer code
        // never reaches the room.
        for (int i = 0; i < 30 && joined == null; i++) {
            peer.client.joinRoomWithProperties(WarpPeer.key("AE" + code + "0"));
            assertEquals(2, ((RoomEvent) peer.await("onJoinRoomDone", 30)[1]).getResult());
            peer.client.joinRoomWithProperties(WarpPeer.key("AE" + code));
            RoomEvent e = (RoomEvent) peer.await("onJoinRoomDone", 30)[1];
            if (e.getResult() == 0) joined = e; else Thread.sleep(1000);
        }
        String host = joined.getData().getRoomOwner();
        // The host's first private update must come from the room owner and carry key 42.
        Object[] heartbeat = peer.await("onPrivateUpdateReceived", 30);
        assertEquals(host, heartbeat[1]);
        assertEquals(42, privateKey(heartbeat));
        peer.client.leaveAndUnsubscribeRoom(joined.getData().getId());
        // Ends the inviting session before a2 runs on the same game.
        harness.run(() -> game.finishGame());
    }

    @Test
    public void a2_acceptingGameJoinsTheRoomOfTheTypedCode() throws Exception {
        // The room's properties use "AE1234567", while the game is given "1234 567": the test
        // expects the typed space not to matter.
        peer.client.createRoom("zzfriend1", "zzfriend1", 2, WarpPeer.key("AE1234567"));
        String roomId = ((RoomEvent) peer.await("onCreateRoomDone", 30)[1]).getData().getId();
        peer.client.joinAndSubscribeRoom(roomId);
        peer.await("onJoinAndSubscribeRoomDone", 30);
        Stage stage = game.menuScreen.stage;
        press(stage, game.formatText("onlineAccept"));
        // The code field is found by its hint text.
        harness.run(() -> Ui.find(stage.getRoot(), TextField.class, f -> "Eg. 26890765".equals(f.getMessageText())).setText("1234 567"));
        press(stage, game.formatText("join"));
        String joiner = (String) peer.await("onUserJoinedRoom", 30)[2];
        // The peer greets with key 42, and the game must answer with key 20.
        peer.client.sendPrivateUpdate(joiner, "{\"key\":42}".getBytes());
        Object[] answer = peer.await("onPrivateUpdateReceived", 30);
        assertEquals(joiner, answer[1]);
        assertEquals(20, privateKey(answer));
    }
}
