package app.util;

/**
 * The whole array is passed so an implementation can read neighbouring elements, not just the
 * current one.
 */
public interface FloatKernel {
    /**
     * Computes a value for the element at data[index].
     */
    float apply(float currentValue, float[] data, int index);
}
