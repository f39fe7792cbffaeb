/*
 * An Image that can be moved to the front of its parent's drawing order through a tween manager,
 * so the reorder happens when that manager next runs rather than at the moment of the call.
 */
package app.ludo;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

public class FrontImage extends Image {

	private TweenCallback frontListener;

	public FrontImage(TextureRegion region) {
		frontListener = new TweenCallback() {
			@Override
			public void onEvent(int i, BaseTween<?> action) {
				// Only the START trigger is requested in toFrontOnNextUpdate, so this check passes
				// just that one event.
				if (i == TweenCallback.START)
					toFront();
			}
		};
		setDrawable(new TextureRegionDrawable(region));
	}

	// Brings the image to the front when the manager next runs (callback START, the tween's
	// start).
	public void toFrontOnNextUpdate(TweenManager manager) {
		Tween.call(frontListener).setCallbackTriggers(TweenCallback.START).start(manager);
	}
}
