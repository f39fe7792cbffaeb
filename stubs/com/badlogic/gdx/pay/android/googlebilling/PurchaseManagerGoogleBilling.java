package com.badlogic.gdx.pay.android.googlebilling;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.utils.Array;

/**
 * Stand-in for gdx-pay's Google Play billing manager (gdx-pay-android-googlebilling, not served):
 * nothing is ever paid. A purchase is cancelled and a restore finds nothing, unless a test's own
 * call to markBought has recorded a transaction for that offer.
 */
public class PurchaseManagerGoogleBilling implements PurchaseManager {
	private PurchaseObserver observer;
	private final Array<Transaction> bought = new Array<>();

	public void markBought(Transaction transaction) { bought.add(transaction); }

	@Override public String storeName() { return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE; }

	@Override public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
		this.observer = observer;
		observer.handleInstall();
	}

	@Override public boolean installed() { return observer != null; }

	@Override public void dispose() { observer = null; }

	@Override public void purchase(String identifier) {
		for (Transaction t : bought) if (t.getIdentifier().equals(identifier)) { observer.handlePurchase(t); return; }
		observer.handlePurchaseCanceled();
	}

	@Override public void purchaseRestore() { observer.handleRestore(bought.toArray(Transaction.class)); }

	@Override public Information getInformation(String identifier) { return Information.UNAVAILABLE; }
}
