package app.game;

/**
 * Messages from the host's push notifications: a tapped notification that asks to rejoin, and a
 * message received while the game is open.
 */
public interface PublishCallback {
    void onReconnect(String id);

    void onMessage(String message);
}
