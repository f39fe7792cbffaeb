package app.network;

import app.ludo.ActionListener;

/*
 * This interface contains all methods that are required by multiplayer manager to handle various
 * callback events.
 * */

public interface GameCallback {

    /**
     * Called when an opponent joins our room and again when the room owner confirms availability.
     */
    void showConnecting();

    /**
     * called while a room is being set up.
     *
     * @param state 1 after our room was created, 2 after the room owner confirmed availability
     */
    void showRoomState(int state);




    /**
     * This event is called when the room owner confirmed availability.
     */
    void showMatch();

    /**
     * this event is called when polling the opponent status ends.
     */
    void showOpponentGone();

    /**
     * this method is called whenever a chat message arrives
     *
     * @param userName sender of the message
     * @param msg textual message, or the key if the opponent sent one
     * @param isKey true when the message carried a key
     */
    void showChat(String userName, String msg, boolean isKey);

    /**
     * The manager passes a null listener.
     */
    void showError(String header, ActionListener actionListener);

    /**
     * Read on every connect, so a new name takes effect at the next connection.
     */
    String getDisplayName();

    void showDisconnected();

    /**
     * it is called when the remote party sends an update.
     *
     * @param msg update message
     * @param onProcessed call its run method when data is processed
     */
    void onPeerData(String msg, Runnable onProcessed);

    /**
     * Receives only the text after the first "#@" of a peer update, and never our own echoed
     * updates.
     */
    void onPeerMessage(String msg);


    /**
     * this method is called when the live user info of the opponent is received.
     *
     * @param customData custom data of the opponent
     */
    void onLiveUserInfo(String customData);

}
