/*
 * Reports a store purchase: token or signature on success, else a message.
 */
package app.boards.purchase;

public interface StorePurchaseCallback {
	void onSuccess(String tokenOrSignature);
	void onError(String message);
	void onCancel(String message);
}
