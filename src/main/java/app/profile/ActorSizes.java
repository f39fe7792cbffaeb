/*
 * Static size helpers for scene2d actors: fixed paddings of 20 and 10 are added to height, width
 * is scaled by 1.5, a value is divided by 22, and the back-buffer size in pixels comes from
 * Gdx.graphics.
 */
package app.profile;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class ActorSizes {
    public static float extendedHeight(Actor actor) {
        return actor.getHeight() + 20.0F;
    }

    public static float scaledWidth(Actor actor) {
        return actor.getWidth() * 1.5F;
    }

    public static float paddedHeight(Actor actor) {
        return actor.getHeight() + 10.0F;
    }

    public static float toUnits(float value) {
        return value / 22.0F;
    }

    public static float screenHeight() {
        return Gdx.graphics.getBackBufferHeight();
    }

    public static float screenWidth() {
        return Gdx.graphics.getBackBufferWidth();
    }
}
