/*
 * Receives the result of the purchase upload: onDecline goes on to downloadBoard with the store
 * token as a non-trial license, while onAccept only sets an empty message.
 */
package app.boards.purchase;

import app.ludo.ActionListener;

class PurchaseDownloadCallback implements ActionListener {
	final PurchaseFlowListener outer; final String token;
	PurchaseDownloadCallback(PurchaseFlowListener o,String t){outer=o;token=t;}
	@Override public void onAccept(){outer.flow.showMessage("",true);}
	@Override public void onDecline(){outer.flow.showMessage("",true);
		outer.flow.downloadBoard(outer.boardId,token,false); }
}
