package app.callbacks;

/**
 * Told which corner card (player slot) was touched.
 */
public interface CornerSelectionListener {
    void onSelected(int slot);
}
