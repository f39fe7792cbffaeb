package app.game;

/**
 * Tip controller of the board screen, built in GameScreen.show(). The screen only keeps it.
 */
public class TipController {

    private final GameScreen screen;

    public TipController(GameScreen screen) {
        this.screen = screen;
    }
}
