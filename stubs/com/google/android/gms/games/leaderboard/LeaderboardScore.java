/* Stand-in for Google Play Games' LeaderboardScore: no such library is served here; a plain local
   replacement so the app's code runs. */
package com.google.android.gms.games.leaderboard;

/**
 * The player's score on a leaderboard.
 */
public class LeaderboardScore {

    private final long mRawScore;


    public LeaderboardScore(final long rawScore) {
        mRawScore = rawScore;
    }


    public long getRawScore() {
        return mRawScore;
    }
}
