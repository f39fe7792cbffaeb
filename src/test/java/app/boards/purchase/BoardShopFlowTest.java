package app.boards.purchase;

import static org.junit.Assert.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import app.game.MainGame;
import app.ludo.AppPrefs;
import app.game.MainMenuScreen;
import desktop.DesktopGameService;
import java.lang.reflect.Proxy;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import testutil.GdxHarness;

/** The board shop in the running game: previews, an unrewarded trial, and a purchase a test marks, downloaded and used on the board. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the purchase test leaves the menu for the board, so it runs last
public class BoardShopFlowTest {
	private static GdxHarness harness;
	private static MainGame game;

	@BeforeClass public static void start() {
		game = new MainGame(new DesktopGameService());
		harness = new GdxHarness(new ApplicationAdapter() {
			@Override public void create() { Gdx.graphics = phoneSized(Gdx.graphics); game.create(); }
			@Override public void render() { game.render(); }
		}, ".ludo-test/BoardShopFlowTest-" + System.nanoTime());
		waitUntil(() -> game.loadingScreen != null && game.getScreen() == game.loadingScreen);
	}

	@AfterClass public static void stop() throws InterruptedException {
		harness.exit();
		Thread.sleep(1000);
		// AppPrefs keeps the game's preferences for the whole test JVM: leave them as a fresh install has them.
		AppPrefs.gamePrefs.clear();
		AppPrefs.gamePrefs.flush();
	}

	@Test public void shopPreviewsEveryBoard() {
		MainMenuScreen menu = game.loadingScreen;
		for (String board : new String[]{"fish", "flower", "wildcat", "ladies", "samba", "animal"}) {
			TextureRegion preview = menu.assets.previewAtlas.findRegion(board);
			assertNotNull(board, preview);
			assertTrue(board, harness.call(() -> shows(menu.stage.getRoot(), preview)));
		}
	}

	@Test public void trialAttemptEndsWithoutReward() {
		MainMenuScreen menu = game.loadingScreen;
		harness.run(() -> touchUp(label(menu.stage.getRoot(), game.formatText("getIt")).getParent().getChildren().first()));
		harness.waitFor(2.5f);
		harness.run(() -> touchUp(label(menu.stage.getRoot(), "Flower").getParent().getParent()));
		harness.waitFor(1f);
		harness.run(() -> touchUp(button(menu.stage.getRoot(), game.formatText("try"))));
		harness.waitFor(1f);
		assertFalse(BoardFiles.boardImage("flower").exists());
		assertFalse(harness.call(() -> BoardFiles.isUnlocked("flower")));
		assertNotEquals("flower", menu.settings.board);
	}

	@Test public void lockedBoardChosenInSettingsIsNotTakenAndOffersThePurchase() {
		MainMenuScreen menu = game.loadingScreen;
		String before = menu.settings.board;
		harness.run(() -> {
			menu.exitDialog.show();
			selectBox(menu.stage.getRoot(), "Fish").setSelected("Fish");
		});
		assertEquals(before, menu.settings.board);
		assertNotNull(harness.call(() -> label(menu.stage.getRoot(), game.formatText("notActive"))));
		harness.run(() -> menu.exitDialog.hide());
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
			BoardOverlay shop = harness.call(() -> new BoardOverlay(menu));
			Transaction t = new Transaction();
			t.setIdentifier("board_one");
			t.setOrderId("GPA.1234-5678-9012-34567");
			billing.markBought(t);
			harness.run(() -> shop.requestPurchase("fish"));
			harness.waitFor(0.5f);

			assertTrue(BoardFiles.boardImage("fish").exists());
			assertTrue(harness.call(() -> BoardFiles.isUnlocked("fish")));
			assertEquals("fish", menu.settings.board);
			harness.run(() -> touch(button(menu.stage.getRoot(), game.formatText("withComputer"))));
			waitUntil(() -> game.boardScreen != null && game.getScreen() == game.boardScreen);
			assertTrue(harness.call(() -> showsFile(game.boardScreen.stage.getRoot(), BoardFiles.boardImage("fish"))));
		} finally {
			Gdx.app = desktop;
			BoardFiles.setPlatform("ludo");
			BoardFiles.deleteBoard("fish");
		}
	}

	private static boolean shows(Group group, TextureRegion region) {
		for (Actor a : group.getChildren()) {
			if (a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable
					&& ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion() == region) return true;
			if (a instanceof Group && shows((Group) a, region)) return true;
		}
		return false;
	}

	private static boolean showsFile(Group group, FileHandle file) {
		for (Actor a : group.getChildren()) {
			if (a instanceof Image && ((Image) a).getDrawable() instanceof TextureRegionDrawable) {
				Object data = ((TextureRegionDrawable) ((Image) a).getDrawable()).getRegion().getTexture().getTextureData();
				if (data instanceof FileTextureData && ((FileTextureData) data).getFileHandle().path().equals(file.path())) return true;
			}
			if (a instanceof Group && showsFile((Group) a, file)) return true;
		}
		return false;
	}

	private static TextButton button(Group group, String text) {
		for (Actor a : group.getChildren()) {
			if (a instanceof TextButton && text.contentEquals(((TextButton) a).getText())) return (TextButton) a;
			if (a instanceof Group) {
				TextButton found = button((Group) a, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static SelectBox<Object> selectBox(Group group, String item) {
		for (Actor a : group.getChildren()) {
			if (a instanceof SelectBox && ((SelectBox<Object>) a).getItems().contains(item, false)) return (SelectBox<Object>) a;
			if (a instanceof Group) {
				SelectBox<Object> found = selectBox((Group) a, item);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static Label label(Group group, String text) {
		for (Actor a : group.getChildren()) {
			if (a instanceof Label && text.contentEquals(((Label) a).getText())) return (Label) a;
			if (a instanceof Group) {
				Label found = label((Group) a, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The headless backend reports a 0x0 screen; the game lays out for a phone held upright. */
	private static Graphics phoneSized(Graphics real) {
		return (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[]{Graphics.class}, (p, m, a) -> {
			switch (m.getName()) {
				case "getWidth": case "getBackBufferWidth": return 480;
				case "getHeight": case "getBackBufferHeight": return 800;
				default: return m.invoke(real, a);
			}
		});
	}

	private static void touch(Actor actor) {
		fire(actor, InputEvent.Type.touchDown);
	}

	/** A click: the shop's buttons act when the touch is let go over them. */
	private static void touchUp(Actor actor) {
		fire(actor, InputEvent.Type.touchDown);
		fire(actor, InputEvent.Type.touchUp);
	}

	private static void fire(Actor actor, InputEvent.Type type) {
		InputEvent event = new InputEvent();
		event.setType(type);
		event.setStage(actor.getStage());
		event.setStageX(actor.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(1, 1)).x);
		event.setStageY(actor.localToStageCoordinates(new com.badlogic.gdx.math.Vector2(1, 1)).y);
		event.setPointer(0);
		event.setButton(0);
		actor.fire(event);
	}

	private static void waitUntil(java.util.function.BooleanSupplier ready) {
		for (int i = 0; i < 300 && !harness.call(ready::getAsBoolean); i++) harness.waitFor(0.1f);
		assertTrue(harness.call(ready::getAsBoolean));
	}
}
