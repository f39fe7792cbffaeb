package app.ludo;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import aurelienribon.tweenengine.BaseTween;
import app.util.IndexedConsumer;
import aurelienribon.tweenengine.TweenManager;

public class FrontImage extends Image {

	public FrontImage(TextureRegion region) {
		new IndexedConsumer() {
			@Override
			public void accept(int i, BaseTween<?> action) {
				if (i == 2)
					toFront();
			}
		};
		// Built through Image's no-arg constructor, so its size stays zero until it is set or laid
		// out.
		setDrawable(new TextureRegionDrawable(region));
	}

	public void handleEvent(TweenManager manager) {

	}
}
