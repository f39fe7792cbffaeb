package app.util;

/**
 * Same as Consumer but with index of the item
 */
public interface IndexedConsumer {
    /**
     * Receives each item together with its position, in the order the caller supplies them.
     */
    void accept(int index, ActionEvent<?> value);
}
