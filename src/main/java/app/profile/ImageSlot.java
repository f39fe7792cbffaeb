/*
 * Pairs a drawable fixed at construction with an integer index that starts at 0 and can be changed
 * later.
 */
package app.profile;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class ImageSlot {
	private Drawable drawable;
	private int index;

	public ImageSlot(Drawable drawable) {
		this.drawable = drawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
