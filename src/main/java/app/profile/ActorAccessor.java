/*
 * Lets the Universal Tween Engine read and write scene2d Actor properties, chosen by an integer
 * tween type. getValues copies the actor's current values into the engine's array and returns how
 * many slots it filled. setValues writes the interpolated values back using the same type codes
 * and the same slot order. Both switches must agree on every code so that a tween reads and writes
 * the same quantity.
 */
package app.profile;

import aurelienribon.tweenengine.TweenAccessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;

//Tweening values for actor
public class ActorAccessor implements TweenAccessor<Actor> {

    /**
     * An unknown tween type throws AssertionError. The returned count tells the engine how many
     * leading entries of returnValues it interpolates.
     */
    @Override
    public int getValues(Actor target, int tweenType, float[] returnValues) throws AssertionError {
        switch (tweenType) {
            case 8: // x
                returnValues[0] = target.getX();
                return 1;
            case 6: // y
                returnValues[0] = target.getY();
                return 1;
            case 1: // x and y
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                return 2;
            case 3: // scale x and y
                returnValues[0] = target.getScaleX();
                returnValues[1] = target.getScaleY();
                return 2;
            case 4: // opacity
                returnValues[0] = target.getColor().a;
                return 1;
            case 5: // rotation
                returnValues[0] = target.getRotation();
                return 1;
            case 9: // height
                returnValues[0] = target.getHeight();
                return 1;
            case 7: // width
                returnValues[0] = target.getWidth();
                return 1;
            // Reports the actor's midpoint: an actor at x=10 with width 40 yields 30.
            case 2: // center x and y
                returnValues[0] = target.getX() + target.getWidth() / 2;
                returnValues[1] = target.getY() + target.getHeight() / 2;
                return 2;
            case 10: // color rgba
                returnValues[0] = target.getColor().r;
                returnValues[1] = target.getColor().g;
                returnValues[2] = target.getColor().b;
                returnValues[3] = target.getColor().a;
                return 4;

            default:
                throw new AssertionError();

        }
    }

    /**
     * A tween type with no case here leaves the actor unchanged.
     */
    @Override
    public void setValues(Actor target, int tweenType, float[] newValues) {

        switch (tweenType) {
            case 8: // x
                target.setX(newValues[0]);
                break;
            case 6: // y
                target.setY(newValues[0]);
                break;
            case 1: // x and y
                target.setPosition(newValues[0], newValues[1]);
                break;
            case 2: // center x and y
                // Converts the tweened midpoint back to the bottom-left corner using the current
                // size. For example, a midpoint of 30 with width 40 puts x at 10.
                target.setPosition(newValues[0] - target.getWidth() / 2, newValues[1] - target.getHeight() / 2);
                break;
            case 3: // scale x and y
                target.setScale(newValues[0], newValues[1]);
                break;
            case 4: // opacity
                // Only alpha is replaced and the existing red, green and blue are kept. getColor
                // returns the actor's own Color, which set modifies in place before setColor
                // copies it back.
                Color c = target.getColor();
                c.set(c.r, c.g, c.b, newValues[0]);
                target.setColor(c);
                break;
            case 5: // rotation
                target.setRotation(newValues[0]);
                break;
            case 9: // height
                target.setHeight(newValues[0]);
                break;
            case 7: // width
                target.setWidth(newValues[0]);
                break;
            case 10: // color rgba
                c = target.getColor();
                c.set(newValues[0], newValues[1], newValues[2], newValues[3]);
                target.setColor(c);
                break;

        }
    }

}
