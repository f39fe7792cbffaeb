package app.game;

import com.badlogic.gdx.Gdx;

/**
 * The menu's upgrade button: opens the app's store page through the host. The call the menu
 * makes while it is being built does nothing.
 */
public class ProfileLauncher {
    public void launch(MainMenuScreen menu, boolean building) {
        if (!building) {
            Gdx.net.openURI(menu.game.gameService.getStoreUrl());
        }
    }
}
