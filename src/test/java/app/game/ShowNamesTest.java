/*
 * Runs one game and sets showName off and then on in the menu's settings window, opening a board
 * each time. It checks that the player's name in the bottom-left card and robot1's name in the
 * top-left card are visible exactly when the option is on.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import org.junit.Test;
import testutil.GameRunner;
import testutil.Ui;

/** "Show names" in the menu's settings window shows or hides the names in the next board's corner cards. */
public class ShowNamesTest {
    @Test public void showNamesOptionShowsOrHidesTheCornerCardNames() {
        GameRunner runner = new GameRunner("ShowNamesTest");
        MainGame game = runner.game;
        try {
            for (boolean on : new boolean[]{false, true}) {
                MainMenuScreen menu = game.menuScreen;
                runner.run(() -> menu.settingsWindow.show());
                runner.waitFor(1f);
                runner.run(() -> {
                    ((CheckBox) menu.stage.getRoot().findActor(game.formatText("showName"))).setChecked(on);
                    menu.settingsWindow.hide();
                });
                GameScreen screen = runner.openBoard(1);
                assertEquals(on, (boolean) runner.call(() -> Ui.label(screen.cornerFrame.getBottomLeft(), game.settings.playerName).isVisible()));
                assertEquals(on, (boolean) runner.call(() -> Ui.label(screen.cornerFrame.getTopLeft(), game.settings.robot1Name).isVisible()));
                runner.run(() -> game.setOverlayVisible(true, 1));
                // The next pass reads game.menuScreen, so this waits for a new menu instance to be
                // on show.
                runner.waitUntil(() -> game.menuScreen != menu && game.getScreen() == game.menuScreen);
            }
        } finally {
            runner.exit();
        }
    }
}
