/*
 * Dialog choice after a failed restore: accept reopens the trial window, decline starts
 * purchaseBoard.
 */
package app.boards.purchase;

import app.ludo.ActionListener;

class RestoreNotPurchasedCallback implements ActionListener {
	final RestoreFlowListener outer;
	RestoreNotPurchasedCallback(RestoreFlowListener o){outer=o;}
	public void onAccept(){outer.flow.returnToMenu();}
	public void onDecline() {outer.flow.purchaseBoard(outer.boardId);}
}
