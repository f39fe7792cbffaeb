package app.boards.purchase;

/**
 * Every outcome reports the product id; only onSuccess also names the board.
 */
public interface PurchaseCallback {
    public void onSuccess(String animalBoard,String productId);

    public void onCancel(String productId);

    public void onRestore(String productId);

    public void onFailure(String productId);

}
