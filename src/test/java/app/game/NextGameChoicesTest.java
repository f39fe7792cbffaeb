/*
 * Drives the menu once in the class setup, then checks in each test the board it opened and the
 * preferences it saved. The setup opens the settings window to choose two pieces, the Eight-In-One
 * style, capture off and double dice off. It then opens the settings dialog for the Bird board and
 * the Green Texture background, and starts a game against the computer. All tests share that one
 * board, and UI changes go through runner.run.
 */
package app.game;

import static org.junit.Assert.*;

import static testutil.GameRunner.savedPrefs;
import static testutil.Ui.*;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import app.ludo.BoardStyleManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testutil.GameRunner;

/** Options chosen in the menu's settings windows are saved and used by the next game against the computer. */
public class NextGameChoicesTest {
    private static GameRunner runner;
    private static MainGame game;
    private static GameScreen screen;

    @BeforeClass public static void start() {
        runner = new GameRunner("NextGameChoicesTest");
        game = runner.game;
        MainMenuScreen menu = game.menuScreen;
        runner.run(() -> menu.settingsWindow.show());
        // Gives the settings window time to open before its boxes are looked up.
        runner.waitFor(1f);
        runner.run(() -> {
            Group root = menu.stage.getRoot();
            // The piece-count box is found by the value it shows and set to 2, which the first
            // test reads back as seedNumber.
            selectBox(root, "4").setSelected("2");
            selectBox(root, "Eight-In-One").setSelected("Eight-In-One");
            ((CheckBox) root.findActor(game.formatText("noCapture"))).setChecked(true);
            ((CheckBox) root.findActor(game.formatText("doubleDice"))).setChecked(false);
            // The window is closed before the dialog opens, and boxes in both are then found by
            // their shown text under the same stage root.
            menu.settingsWindow.hide();
            menu.settingsDialog.show();
            selectBox(root, "Bird").setSelected("Bird");
            selectBox(root, "Green Texture").setSelected("Green Texture");
            menu.settingsDialog.hide();
        });
        runner.waitFor(1f);
        runner.run(() -> touch(textButton(menu.stage.getRoot(), game.formatText("withComputer"))));
        runner.waitUntil(() -> game.boardScreen != null && game.getScreen() == game.boardScreen);
        screen = game.boardScreen;
    }

    @AfterClass public static void stop() {
        runner.exit();
    }

    @Test public void pieceCountAndRulesApplyToTheNextGame() {
        assertEquals(4 * 2, (int) runner.call(() -> screen.seeds.size));
        assertTrue(screen.settings.noCapture);
        assertFalse(screen.settings.doubleDice);
        Preferences saved = savedPrefs();
        assertEquals(2, saved.getInteger("seedNumber"));
        assertTrue(saved.getBoolean("noCapture"));
        // The fallback of true makes the assertion fail if the key was never written, so it proves
        // that false was saved.
        assertFalse(saved.getBoolean("doubleDice", true));
    }

    @Test public void boardStyleChangesTheBoard() {
        assertTrue(BoardStyleManager.getInstance().isModernStyle());
        assertEquals(31, savedPrefs().getInteger("boardStyle"));
        // Eight-In-One seats the two players in corners 1 and 3; corners 2 and 4 stay empty.
        assertTrue(runner.call(() -> pictureShown(screen.cornerFrame.getBottomLeft()) && pictureShown(screen.cornerFrame.getTopRight())));
        assertFalse(runner.call(() -> pictureShown(screen.cornerFrame.getTopLeft()) || pictureShown(screen.cornerFrame.getBottomRight())));
    }

    @Test public void boardTypeAndBackgroundAreSavedAndTheBoardShowsThem() {
        Preferences saved = savedPrefs();
        assertEquals("bird", saved.getString("board"));
        assertEquals(1, saved.getInteger("gameBack"));
        // The board image is matched by the name of the file behind one of the stage's actors.
        assertTrue(runner.call(() -> showsFile(screen.stage.getRoot(), f -> f.name().equals("bird.png"))));
        // The cached background's texture data is cast to FileTextureData to reach the file it was
        // loaded from.
        assertTrue(runner.call(() -> ((FileTextureData) screen.assets.getCachedBackground().getRegion().getTexture().getTextureData())
                .getFileHandle().name().equals("backGreen.jpg")));
    }

    @Test public void musicChoiceOnTheBoardIsSaved() {
        runner.run(() -> {
            Label drum = label(screen.stage.getRoot(), "Drum");
            // The check box for Drum is taken as the child just before the Drum label in their
            // shared parent row.
            Group row = drum.getParent();
            ((CheckBox) row.getChildren().get(row.getChildren().indexOf(drum, true) - 1)).setChecked(true);
        });
        assertEquals(2, screen.settings.musicId);
        assertEquals(2, savedPrefs().getInteger("musicId"));
    }

    private static boolean pictureShown(Group card) {
        // Only the first Stack child of a card counts as its picture, and its visibility is the
        // answer.
        for (Actor a : card.getChildren()) if (a instanceof Stack) return a.isVisible();
        // A card without a Stack fails the test instead of reading as hidden.
        throw new AssertionError("no picture in the card");
    }
}
