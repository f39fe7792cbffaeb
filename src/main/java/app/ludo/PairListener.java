package app.ludo;

/**
 * Delivers two ints in one call. Their meaning is up to callers.
 */
public interface PairListener {
       void onPair(int a,int b);
}
