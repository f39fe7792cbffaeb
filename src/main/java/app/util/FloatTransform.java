/*
 * Abstract single-method mapping from one float to another.
 */
package app.util;

public abstract class FloatTransform {
    public abstract float transform(float from);
}
