/*
 * Handles the store's restore answer. A found purchase is uploaded like a new one. For a board the
 * store reports as not purchased, the local files are deleted and the user can go back or buy.
 */
package app.boards.purchase;

class RestoreFlowListener implements StorePurchaseCallback {
	final BoardPurchaseFlow flow; final String boardId;
	RestoreFlowListener(BoardPurchaseFlow f,String b){flow=f;boardId=b;}
	public void onSuccess(String token)
	{flow.game.game.gameService.uploadData("purchase",flow.storePrefix,token,token.getBytes(),boardId,new RestoreDownloadCallback(this,token));}
	@Override public void onError(String msg){flow.showMessage("",false);}
	@Override public void onCancel(String msg){flow.showMessage("",false);
		BoardFiles.deleteBoard(boardId);
		flow.game.showDialog(flow.game.game.formatText("notPurchaseInfo"),true,true,new RestoreNotPurchasedCallback(this)); }
}
