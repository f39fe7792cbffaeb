package app.callbacks;

/**
 * Told which corner card (player slot) was touched.
 */
public interface CornerData {
    void onSelected(int slot);
}
