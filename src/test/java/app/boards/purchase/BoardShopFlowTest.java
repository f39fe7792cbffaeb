package app.boards.purchase;

import static org.junit.Assert.*;

import static testutil.Ui.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import app.game.MainGame;
import app.game.MainMenuScreen;
import java.lang.reflect.Proxy;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import testutil.GameRunner;

/** The board shop in the running game: previews, an unrewarded trial, and a purchase a test marks, downloaded and used on the board. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the purchase test leaves the menu for the board, so it runs last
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
		MainMenuScreen menu = game.loadingScreen;
		for (String board : new String[]{"fish", "flower", "wildcat", "ladies", "samba", "animal"}) {
			TextureRegion preview = menu.assets.previewAtlas.findRegion(board);
			assertNotNull(board, preview);
			assertTrue(board, runner.call(() -> shows(menu.stage.getRoot(), r -> r == preview)));
		}
	}

	@Test public void trialAttemptEndsWithoutReward() {
		MainMenuScreen menu = game.loadingScreen;
		runner.run(() -> click(label(menu.stage.getRoot(), game.formatText("getIt")).getParent().getChildren().first()));
		runner.waitFor(2.5f);
		runner.run(() -> click(label(menu.stage.getRoot(), "Flower").getParent().getParent()));
		runner.waitFor(1f);
		runner.run(() -> click(textButton(menu.stage.getRoot(), game.formatText("try"))));
		runner.waitFor(1f);
		assertFalse(BoardFiles.boardImage("flower").exists());
		assertFalse(runner.call(() -> BoardFiles.isUnlocked("flower")));
		assertNotEquals("flower", menu.settings.board);
	}

	@Test public void lockedBoardChosenInSettingsIsNotTakenAndOffersThePurchase() {
		MainMenuScreen menu = game.loadingScreen;
		String before = menu.settings.board;
		runner.run(() -> {
			menu.exitDialog.show();
			selectBox(menu.stage.getRoot(), "Fish").setSelected("Fish");
		});
		assertEquals(before, menu.settings.board);
		assertNotNull(runner.call(() -> label(menu.stage.getRoot(), game.formatText("notActive"))));
		runner.run(() -> menu.exitDialog.hide());
	}

	@Test public void zMarkedPurchaseIsDownloadedSavedAndUsedOnTheBoard() {
		MainMenuScreen menu = game.loadingScreen;
		Application desktop = Gdx.app;
		PurchaseManagerGoogleBilling billing = new PurchaseManagerGoogleBilling();
		BoardFiles.deleteBoard("fish");
		Gdx.files.internal(menu.assets.getImageDir() + "friends.png").copyTo(new FileHandle("storage/bigBoardTwo/fish.png"));
		try {
			// The store path runs on the phone: the shop is built there with the store installed, as the launcher does.
			Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
				(p, m, a) -> m.getName().equals("getType") ? Application.ApplicationType.Android : m.invoke(desktop, a));
			StorePurchaser.getInstance().init(billing, PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE);
			BoardFiles.setPlatform("ludo");
			BoardOverlay shop = runner.call(() -> new BoardOverlay(menu));
			Transaction t = new Transaction();
			t.setIdentifier("board_one");
			t.setOrderId("GPA.1234-5678-9012-34567");
			billing.markBought(t);
			runner.run(() -> shop.requestPurchase("fish"));
			runner.waitFor(0.5f);

			assertTrue(BoardFiles.boardImage("fish").exists());
			assertTrue(runner.call(() -> BoardFiles.isUnlocked("fish")));
			assertEquals("fish", menu.settings.board);
			runner.run(() -> touch(textButton(menu.stage.getRoot(), game.formatText("withComputer"))));
			runner.waitUntil(() -> game.boardScreen != null && game.getScreen() == game.boardScreen);
			assertTrue(runner.call(() -> showsFile(game.boardScreen.stage.getRoot(), f -> f.path().equals(BoardFiles.boardImage("fish").path()))));
		} finally {
			Gdx.app = desktop;
			BoardFiles.setPlatform("ludo");
			BoardFiles.deleteBoard("fish");
		}
	}
}
