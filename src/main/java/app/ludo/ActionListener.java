/*
 * Callback pair for a two-way choice: one method for accepting, one for declining.
 */
package app.ludo;

public interface ActionListener {

    void onAccept();

    void onDecline();
}
