/*
 * Drives buying, restoring and downloading boards for a BoardOverlay. The constructor points
 * BoardFiles at the game's image directory, copies the platform prefix and, on Android or iOS,
 * registers the six board offers with the shared StorePurchaser. purchaseBoard and restoreBoard
 * hand the store result to listener classes, which upload the token and then call downloadBoard.
 * downloadBoard writes the license and unlocks the board once the download reports back.
 */
package app.boards.purchase;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.pay.OfferType;

import app.ludo.ActionListener;

import app.game.MainMenuScreen;

public class BoardPurchaseFlow {
	private StorePurchaser purchaser;
	private BoardOverlay context;
	
	MainMenuScreen game;
	String storePrefix;
	
	public BoardPurchaseFlow(BoardOverlay overlay) {
		context = overlay;
		
		purchaser = StorePurchaser.getInstance();
		game = context.game;
		
		BoardFiles.setBasePath(game.assets.getImageDir());
		
		// Copied only once, so setPlatform must already have run, because purchaseBoard and
		// restoreBoard call equals on this value.
		storePrefix = BoardFiles.getPlatformPrefix();
		
		if (game.game.isAndroid() ||
			game.game.isIos()) registerOffers();
	}
	
	private boolean isAndroid() {
		return Gdx.app.getType() == Application.ApplicationType.Android;
	}
	
	private boolean isIos() {
		return Gdx.app.getType() == Application.ApplicationType.iOS;
	}
	
	final void returnToMenu() { context.showTrialWindow(); }
	
	private void unlockBoard(String boardId) { game.settings.setBoard(boardId); }
	
	/**
	 * Each board name maps to a different product id per store; install runs after every offer is
	 * added because the purchase config is built from the offer list.
	 */
	private void registerOffers() {
		if (isAndroid()) {
			purchaser.addOffer("fish", OfferType.ENTITLEMENT, "board_one", 1);
			purchaser.addOffer("flower", OfferType.ENTITLEMENT, "board_two", 2);
			purchaser.addOffer("wildcat", OfferType.ENTITLEMENT, "board_three", 3);
			purchaser.addOffer("ladies", OfferType.ENTITLEMENT, "board_four", 4);
			purchaser.addOffer("samba", OfferType.ENTITLEMENT, "board_five", 5);
			purchaser.addOffer("animal", OfferType.ENTITLEMENT, "board_six", 6);
		} else if (isIos()) {
			purchaser.addOffer("fish", OfferType.ENTITLEMENT, "board_1", 1);
			purchaser.addOffer("flower", OfferType.ENTITLEMENT, "board_2", 2);
			purchaser.addOffer("wildcat", OfferType.ENTITLEMENT, "board_3", 3);
			purchaser.addOffer("ladies", OfferType.ENTITLEMENT, "board_4", 4);
			purchaser.addOffer("samba", OfferType.ENTITLEMENT, "board_5", 5);
			purchaser.addOffer("animal", OfferType.ENTITLEMENT, "board_6", 6);
		}
		purchaser.install();
	}
	
	final void showMessage(String msg, boolean show) {
		context.setMessage(msg, show);
	}
	
	/**
	 * The progress message stays up until the game service answers. onAccept only hides it;
	 * onDecline writes the license file, then unlocks the board in settings and shows the download
	 * dialog, skipping those steps if game is null.
	 */
	public void downloadBoard(final String boardId, final String token, final boolean isTrial) {
		showMessage(game.game.formatText("downloadProgress"), true);
		
		String basePath = BoardFiles.boardDir(boardId);
		
		game.game.gameService.requestPurchase(boardId, basePath, new ActionListener() {
			@Override public void onAccept() { showMessage("", false); }
			@Override public void onDecline() {
				BoardFiles.saveBoard(boardId, token, isTrial);
				if (game != null) {
					unlockBoard(boardId);
					showMessage("", false);
					game.showDialog(game.game.formatText("downloadInfo"), true, false, null);
				}
			}
		});
	}
	
	public void purchaseBoard(String boardId) {
		// Platforms whose prefix is "null" never reach the store.
		if (storePrefix.equals("null")) return;
		showMessage(game.game.formatText("purchaseInfo"), true);
		purchaser.buy(boardId, new PurchaseFlowListener(this, boardId));
	}
	
	public void restoreBoard(String boardId) {
		if (storePrefix.equals("null")) return;
		showMessage(game.game.formatText("restoreInfo"), true);
		purchaser.restoreFor(boardId, new RestoreFlowListener(this, boardId));
	}
}
