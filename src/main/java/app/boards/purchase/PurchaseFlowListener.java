/*
 * Reacts to a store purchase. Success uploads the order token, tagged with the store prefix and
 * board id, before downloading; errors and cancels only hide the message.
 */
package app.boards.purchase;

class PurchaseFlowListener implements StorePurchaseCallback {
	final BoardPurchaseFlow flow; final String boardId;
	PurchaseFlowListener(BoardPurchaseFlow f,String b) {flow=f;boardId=b;}
	public void onSuccess(String token) {
		flow.game.game.gameService.uploadData("purchase",flow.storePrefix,token,token.getBytes(),boardId, new PurchaseDownloadCallback(this,token));
	}
	@Override public void onError(String msg) {flow.showMessage("",false);}
	@Override public void onCancel(String msg){flow.showMessage("",false);}
}
