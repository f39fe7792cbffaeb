package app.ludo;

/**
 * Delivers a score and a rank in one call.
 */
public interface PairListener {
       void onPair(int score,int rank);
}
