package app.boards.purchase;

public interface PurchaseCallback2 {
	void onSuccess(String tokenOrSignature);
	void onError(String message);
	void onCancel(String message);
}
