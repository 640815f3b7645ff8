/* Stand-in for Google Play Games' LeaderboardVariant: no such library is served here; a plain
   local replacement so the app's code runs. */
package com.google.android.gms.games.leaderboard;

/**
 * Which scores of a leaderboard are meant. The stand-in keeps one all-time public score per
 * leaderboard, so these values are only passed along.
 */
public final class LeaderboardVariant {

    /**
     * Real value is 2, not 0.
     */
    public static final int TIME_SPAN_ALL_TIME = 0;

    public static final int COLLECTION_PUBLIC  = 0;


    private LeaderboardVariant() {
    }
}
