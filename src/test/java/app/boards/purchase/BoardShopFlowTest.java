/*
 * Drives the running game through a shared GameRunner: every board has a preview region shown on
 * the menu stage, a trial attempt leaves the flower board neither downloaded, unlocked nor
 * selected, and picking a locked board in settings leaves the setting unchanged and shows the
 * not-active notice. One game is started for the whole class and exited after all tests, so the
 * tests share its state.
 */
package app.boards.purchase;

import static org.junit.Assert.*;

import static testutil.Ui.*;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import app.game.MainGame;
import app.game.MainMenuScreen;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import testutil.GameRunner;

/** The board shop in the running game: previews, an unrewarded trial, a locked board not taken (the purchase: AndroidGameTest). */
public class BoardShopFlowTest {
	private static GameRunner runner;
	private static MainGame game;

	@BeforeClass public static void start() {
		runner = new GameRunner("BoardShopFlowTest");
		game = runner.game;
	}

	@AfterClass public static void stop() {
		runner.exit();
	}

	@Test public void shopPreviewsEveryBoard() {
		MainMenuScreen menu = game.menuScreen;
		for (String board : new String[]{"fish", "flower", "wildcat", "ladies", "samba", "animal"}) {
			TextureRegion preview = menu.assets.previewAtlas.findRegion(board);
			assertNotNull(board, preview);
			assertTrue(board, runner.call(() -> shows(menu.stage.getRoot(), r -> r == preview)));
		}
	}

	@Test public void trialAttemptEndsWithoutReward() {
		MainMenuScreen menu = game.menuScreen;
		// Opens the shop through the first child of the row that holds the "getIt" label, waits
		// for it to appear, then opens the Flower entry through that label's grandparent.
		runner.run(() -> click(label(menu.stage.getRoot(), game.formatText("getIt")).getParent().getChildren().first()));
		runner.waitFor(2.5f);
		runner.run(() -> click(label(menu.stage.getRoot(), "Flower").getParent().getParent()));
		runner.waitFor(1f);
		runner.run(() -> click(textButton(menu.stage.getRoot(), game.formatText("try"))));
		runner.waitFor(1f);
		// After the trial, neither the board image file, the licence nor the board setting names
		// flower.
		assertFalse(BoardFiles.boardImage("flower").exists());
		assertFalse(runner.call(() -> BoardFiles.isUnlocked("flower")));
		assertNotEquals("flower", menu.settings.board);
	}

	@Test public void lockedBoardChosenInSettingsIsNotTakenAndOffersThePurchase() {
		MainMenuScreen menu = game.menuScreen;
		String before = menu.settings.board;
		runner.run(() -> {
			menu.settingsDialog.show();
			selectBox(menu.stage.getRoot(), "Fish").setSelected("Fish");
		});
		// Read straight after the selection, so the setting must already be unchanged once the
		// select box change has run.
		assertEquals(before, menu.settings.board);
		assertNotNull(runner.call(() -> label(menu.stage.getRoot(), game.formatText("notActive"))));
		runner.run(() -> menu.settingsDialog.hide());
	}
}
