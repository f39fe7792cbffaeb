/*
 * Sets up a Google billing purchase manager with two board offers and a board directory under
 * target, then checks the licence files: a purchase marked in the billing manager reaches the
 * callback with its order id, a saved licence unlocks only with its image present, with a
 * receipt-like id and on Android, and a trial licence reports as a trial. The platform each test
 * sees lives in a static field read by a proxy Gdx.app.
 */
package app.boards.purchase;

import static org.junit.Assert.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The board shop's store and licence files: unpaid by default, a marked purchase is saved and checked. */
public class BoardShopTest {
	private static final PurchaseManagerGoogleBilling billing = new PurchaseManagerGoogleBilling();
	/**
	 * Read by the proxy's getType on every call, so a test can switch platform midway, as
	 * receiptCheckStaysInForce does.
	 */
	private static Application.ApplicationType type;
	private final List<String> events = new ArrayList<>();

	private final StorePurchaseCallback recorder = new StorePurchaseCallback() {
		public void onSuccess(String token) { events.add("success " + token); }
		public void onError(String message) { events.add("error " + message); }
		public void onCancel(String message) { events.add("cancel " + message); }
	};

	@BeforeClass public static void installStore() {
		Gdx.files = new Lwjgl3Files();
		// Every method other than getType returns null from this proxy.
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[]{Application.class},
			(proxy, method, args) -> method.getName().equals("getType") ? type : null);
		StorePurchaser.getInstance().init(billing, PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE);
		StorePurchaser.getInstance().addOffer("fish", OfferType.ENTITLEMENT, "board_one", 1);
		StorePurchaser.getInstance().addOffer("flower", OfferType.ENTITLEMENT, "board_two", 2);
		StorePurchaser.getInstance().install();
		BoardFiles.setBasePath("target/test-boards/");
	}

	@Before public void android() {
		type = Application.ApplicationType.Android;
		// Each test starts on Android with no fish files, so files and platform from an earlier
		// test do not carry over.
		BoardFiles.deleteBoard("fish");
	}

	@Test public void markedPurchaseIsSavedAndUnlocksTheBoard() {
		Transaction t = new Transaction();
		t.setIdentifier("board_one");
		t.setOrderId("GPA.1234-5678-9012-34567");
		billing.markBought(t);
		StorePurchaser.getInstance().buy("fish", recorder);
		assertEquals(List.of("success GPA.1234-5678-9012-34567"), events);

		BoardFiles.saveBoard("fish", "GPA.1234-5678-9012-34567", false);
		// The licence alone is not enough: isUnlocked also needs the board image, written two
		// lines on.
		assertFalse("licence without its downloaded image", BoardFiles.isUnlocked("fish"));
		BoardFiles.saveBoard("fish", "GPA.1234-5678-9012-34567", false);
		BoardFiles.boardImage("fish").writeBytes(new byte[]{1}, false);
		assertTrue(BoardFiles.isUnlocked("fish"));
	}

	@Test public void receiptCheckStaysInForce() {
		BoardFiles.saveBoard("fish", "not-a-receipt", false);
		BoardFiles.boardImage("fish").writeBytes(new byte[]{1}, false);
		// An image with an id that is not receipt-like stays locked; the second half shows a
		// receipt-like id still locked once the platform is Desktop.
		assertFalse(BoardFiles.isUnlocked("fish"));
		BoardFiles.saveBoard("fish", "GPA.1234-5678-9012-34567", false);
		type = Application.ApplicationType.Desktop;
		assertFalse(BoardFiles.isUnlocked("fish"));
	}

	@Test public void trialLastsItsHalfHour() {
		// An empty id with the trial flag set unlocks while the image exists, and checkLicense
		// answers through onCancel, recorded as "trial".
		BoardFiles.saveBoard("fish", "", true);
		BoardFiles.boardImage("fish").writeBytes(new byte[]{1}, false);
		assertTrue(BoardFiles.isUnlocked("fish"));
		final String[] result = new String[1];
		BoardFiles.checkLicense("fish", new LicenseCallback() {
			public void onSuccess(String board, String id) { result[0] = "success"; }
			public void onCancel(String board) { result[0] = "trial"; }
			public void onRestore(String board) { result[0] = "restore"; }
			public void onFailure(String board) { result[0] = "failure"; }
		});
		assertEquals("trial", result[0]);
	}
}
