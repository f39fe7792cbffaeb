/*
 * Receives the result of the restore upload: onDecline downloads the board with the restored token
 * as a purchase, and both paths hide the message.
 */
package app.boards.purchase;

import app.ludo.ActionListener;

class RestoreDownloadCallback implements ActionListener {
	final RestoreFlowListener outer; final String token;
	RestoreDownloadCallback(RestoreFlowListener o,String t){outer=o;token=t;}
	public void onAccept(){outer.flow.showMessage("",false);}
	public void onDecline(){outer.flow.showMessage("",false);
		outer.flow.downloadBoard(outer.boardId,token,false); }
}
