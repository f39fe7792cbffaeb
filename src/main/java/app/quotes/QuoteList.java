package app.quotes;

import com.badlogic.gdx.utils.Array;

/**
 * A simple quote list.
 */
public class QuoteList {
    /**
     * The field name must match the quotes key in the JSON files QuoteManager reads.
     */
    public Array<Quote> quotes = new Array<>();
}
