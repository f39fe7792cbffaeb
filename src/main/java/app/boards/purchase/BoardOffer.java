/*
 * Immutable pairing of a board name with its store product id and offer type, which StorePurchaser
 * looks up by board name.
 */
package app.boards.purchase;

import com.badlogic.gdx.pay.OfferType;

public class BoardOffer {
	private String productId,boardName;
	private OfferType offerType;
	
	public BoardOffer(String board, OfferType type, String id, int index) {
		offerType = type;
		productId = id;
		boardName = board;
	}
	
	public String getBoardName() { return boardName; }
	
	public String getProductId() { return productId; }
	
	public OfferType getOfferType() { return offerType; }
}
