/*
 * Singleton wrapper around a gdx-pay PurchaseManager that maps board names to product ids and runs
 * one purchase or restore at a time. init must supply the manager before install, buy or
 * restoreFor do anything. If the manager is not installed yet, buy and restoreFor set a pending
 * flag and call install; the observer's handleInstall then starts the deferred call. The busy flag
 * is set when a request goes to the manager and cleared by every observer callback. Results reach
 * the single current StorePurchaseCallback.
 */
package app.boards.purchase;

import com.badlogic.gdx.pay.Offer;
import com.badlogic.gdx.pay.OfferType;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.Array;

public class StorePurchaser {
	private static final StorePurchaser instance = new StorePurchaser();
	private PurchaseManager manager;
	private StorePurchaseCallback listener;
	
	/**
	 * busy blocks new requests while one is in flight; the pending flags record which call to run
	 * after installation finishes.
	 */
	private boolean busy, installPending,restorePending;
	private String currentIdentifier = null, storeKey;
	
	private Array<BoardOffer> offers = new Array<>();
	
	private StorePurchaser() {}
	
	public static StorePurchaser getInstance() { return instance; }
	
	private void purchase(String identifier) {
		if (busy) return;
		else {
			busy = true;
			manager.purchase(identifier);
		}
	}
	private void restore() {
		if (busy) return;
		else {
			busy = true; manager.purchaseRestore();
		}
	}
	
	public void addOffer(String boardName, OfferType type, String productId, int productIdx) {
		BoardOffer o = new BoardOffer(boardName, type, productId, productIdx);
		offers.add(o);
	}
	
	/**
	 * Linear search that returns the first offer with that board name, or null.
	 */
	public BoardOffer findOffer(String board) {
		for (int i = 0; i < offers.size; i++) {
			BoardOffer o = offers.get(i);
			if (o.getBoardName().equals(board)) return o;
		}
		return null;
	}
	
	/**
	 * Returns without installing when there is no manager, when it is already installed, or when
	 * no offers were added.
	 */
	public void install() {
		if (manager == null) return;
		if (manager.installed()) return;
		
		PurchaseManagerConfig cfg = new PurchaseManagerConfig();
		if (offers.isEmpty()) return;
		else {
			for (int i = 0; i < offers.size; i++) {
				BoardOffer bo = offers.get(i);
				Offer o = new Offer().setType(bo.getOfferType()).setIdentifier(bo.getProductId());
				cfg.addOffer(o);
			}
		}
		cfg.addStoreParam(storeKey, "YOUR_STORE_PUBLIC_KEY");
		
		manager.install(new PurchaseObserver() {
			@Override public void handleRestore(Transaction[] tx) {
				// Only the first transaction matching currentIdentifier counts; no match leaves
				// done false, so the listener gets onCancel just as for an unpurchased board.
				boolean done = false; Transaction trans = null;
				for (Transaction t : tx) {
					if (t.getIdentifier().equals(currentIdentifier)) {
						done = t.isPurchased();
						trans = t; break;
					}
				}
				if (done && listener != null) listener.onSuccess(trans.getOrderId());
				else if (!done && listener != null) listener.onCancel("Board not purchased");
				
				busy = false;
			}
			@Override public void handleRestoreError(Throwable tw) {
				busy = false; if (listener != null) listener.onError(tw.getMessage());
			}
			@Override public void handlePurchase(Transaction tx) {
				// A purchase for another product id is not reported, but busy is still cleared.
				if (currentIdentifier.equals(tx.getIdentifier()) && listener != null)
					listener.onSuccess(tx.getOrderId());
				busy = false;
			}
			@Override public void handlePurchaseError(Throwable tw) {
				busy = false; if (listener != null) listener.onError(tw.getMessage());
			}
			@Override public void handlePurchaseCanceled() {
				busy = false; if (listener != null) listener.onCancel("Purchase canceled");
			}
			@Override public void handleInstall() {
				busy = false;
				// A pending purchase takes precedence over a pending restore; only one runs per
				// install.
				if (installPending) {
					installPending = false; purchase(currentIdentifier);
				} else if (restorePending) {
					restorePending = false; restore();
				}
			}
			// The pending flags stay set here, so the next successful install still runs the
			// deferred call.
			@Override public void handleInstallError(Throwable tr) {
				busy = false;
			}
		}, cfg, true);
	}
	
	public void buy(String boardName, StorePurchaseCallback cb) {
		if (manager == null) return;
		BoardOffer bo = findOffer(boardName);
		if (bo == null) return;
		else {
			currentIdentifier = bo.getProductId();
			// The listener is replaced only when no request is in flight; a busy call returns
			// without any callback.
			if (busy) return;
			else listener = cb;
			if (manager.installed()) purchase(currentIdentifier);
			else {
				installPending = true;
				install();
			}
		}
	}
	
	public void restoreFor(String boardName, StorePurchaseCallback cb) {
		if (manager == null) return;
		// Unlike buy, the listener is set before the offer lookup, so an unknown board still
		// replaces it without starting a restore.
		if (busy) return;
		else listener = cb;
		BoardOffer bo = findOffer(boardName);
		if (bo == null) return;
		else {
			currentIdentifier = bo.getProductId();
			if (manager.installed()) restore();
			else {
				restorePending = true;
				install();
			}
		}
	}
	
	/**
	 * storeKey becomes the store parameter name in the config that install builds.
	 */
	public void init(PurchaseManager man, String key) {
		storeKey = key; manager = man;
	}
}
