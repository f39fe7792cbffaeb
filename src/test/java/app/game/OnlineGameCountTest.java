package app.game;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.shephertz.app42.gaming.multiplayer.client.WarpClient;
import com.shephertz.app42.gaming.multiplayer.client.WarpPeer;
import com.shephertz.app42.gaming.multiplayer.client.WarpRelay;
import com.shephertz.app42.gaming.multiplayer.client.events.RoomEvent;
import org.junit.Test;
import testutil.GameRunner;
import testutil.Ui;

/**
 * Two public matches against a scripted AppWarp client over the relay, each ended by the peer's
 * resignation: each result counts once as a finished online game, and after the second, back at
 * the menu, the rate prompt shows.
 */
public class OnlineGameCountTest {
    private static final String PEER = "zzpeer2";

    @Test
    public void eachOnlineGameWithAWinnerCountsOnceAndTheSecondBringsTheRatePrompt() throws Exception {
        WarpRelay relay = WarpPeer.startRelay();
        GameRunner runner = new GameRunner("OnlineGameCountTest");
        MainGame game = runner.game;
        WarpClient.setRecoveryAllowance(120);
        WarpPeer peer = new WarpPeer();
        peer.connect(PEER);
        try {
            runner.waitUntil(60, () -> game.menuScreen != null && game.menuScreen.multiplayerDialog != null);
            for (int played = 1; played <= 2; played++) {
                MainMenuScreen menu = game.menuScreen;
                press(runner, menu.stage, null, game.formatText("onlinePub"));
                RoomEvent joined = peer.joinPublicMatch();
                String room = joined.getData().getId();
                // The host's settings (key 8) come; the peer acknowledges them and the board opens.
                peer.await("onUpdatePeersReceived", 30);
                peer.client.sendUpdatePeers((PEER + "#@{\"key\":38,\"monitor\":3}").getBytes());
                runner.waitUntil(60, () -> game.boardScreen != null && game.getScreen() == game.boardScreen);
                GameScreen screen = game.boardScreen;
                Button.ButtonStyle ok = screen.skin.get("ok", Button.ButtonStyle.class);
                runner.waitFor(2f);
                // The peer resigns; OK on the notice gives the game to this player.
                peer.client.sendUpdatePeers((PEER + "#@{\"key\":7,\"msg\":\"resign\"}").getBytes());
                runner.waitUntil(30, () -> Ui.label(screen.stage.getRoot(), game.settings.robot1Name + "  " + game.formatText("onlineResignInfo")) != null);
                press(runner, screen.stage, ok, null);
                // The award for the win, then, once tapped away, the result.
                runner.waitUntil(() -> screen.pointAwardDialog.isShowing());
                runner.waitFor(1f);
                press(runner, screen.stage, ok, null);
                runner.waitUntil(() -> screen.resultWindow.isShowing());
                runner.waitFor(1f);
                assertEquals(played, game.successfulOnlineGames);
                // Option -> Exit -> OK, back to the menu.
                runner.run(() -> screen.confirmQuit());
                press(runner, screen.stage, ok, null);
                runner.waitUntil(() -> game.menuScreen != menu && game.getScreen() == game.menuScreen);
                peer.client.leaveAndUnsubscribeRoom(room);
                runner.waitFor(1f);
                TextButton never = runner.call(() -> Ui.textButton(game.menuScreen.stage.getRoot(), "Never"));
                assertEquals(played == 2 ? 1f : 0f, never.getParent().getParent().getParent().getScaleX(), 0.01f);
            }
            assertEquals(2, runner.call(() -> GameRunner.savedPrefs().getInteger("successfulOnlineGame")).intValue());
        } finally {
            runner.run(() -> game.finishGame());
            runner.exit();
            peer.client.disconnect();
            relay.close();
        }
    }

    /** A touch on the newest shown button with the given skin style, or the newest with the given text. */
    private static void press(GameRunner runner, Stage stage, Button.ButtonStyle style, String text) {
        runner.run(() -> Ui.touch(Ui.last(stage.getRoot(), Button.class, b -> style != null ? b.getStyle() == style && b.ascendantsVisible()
                : b instanceof TextButton && text.contentEquals(((TextButton) b).getText()))));
        runner.waitFor(0.5f);
    }
}
