package app.boards.purchase;

/**
 * Every outcome reports the board name; only onSuccess also passes the purchase token.
 */
public interface LicenseCallback {
    public void onSuccess(String boardName,String purchaseToken);

    public void onCancel(String boardName);

    public void onRestore(String boardName);

    public void onFailure(String boardName);

}
