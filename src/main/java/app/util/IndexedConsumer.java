package app.util;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

/**
 * Same as Consumer but with index of the item
 */
public interface IndexedConsumer extends TweenCallback {
    /**
     * Receives each item together with its position, in the order the caller supplies them.
     */
    void accept(int index, BaseTween<?> value);

    @Override
    default void onEvent(int type, BaseTween<?> source) {
        accept(type, source);
    }
}
