/*
 * Mutable holder for a width and a height, both starting at 0 and set independently.
 */
package app.profile;

public class Size {
    private float width;
    private float height;

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }
}
