package com.google.android.gms.games.leaderboard;

/** Stand-in for Play Games' LeaderboardScore. */
public class LeaderboardScore {
    private final long rawScore;
    private final long rank;

    /**
     * Unlike Play Games, where LeaderboardScore is an interface the SDK hands out, this stub can
     * be built with any score and rank.
     */
    public LeaderboardScore(long rawScore, long rank) {
        this.rawScore = rawScore;
        this.rank = rank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public long getRank() {
        return rank;
    }
}
