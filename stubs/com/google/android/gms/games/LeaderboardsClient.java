/* Stand-in for Google Play Games' LeaderboardsClient: no such library is served here; a plain
   local replacement so the app's code runs. */
package com.google.android.gms.games;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, for the one player of the process, the best score submitted to each leaderboard.
 */
public class LeaderboardsClient {

    /**
     * Action of the Intent that would show a leaderboard.
     */
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";

    /**
     * String extra of that Intent: id of the leaderboard to show.
     */
    public static final String EXTRA_LEADERBOARD_ID    = "com.google.android.gms.games.extra.LEADERBOARD_ID";


    /**
     * Best submitted score by leaderboard id.
     */
    private static final Map<String, Long> sBestScores = new HashMap<>();

    /**
     * Set by a test: score loads fail, as they do when the network drops.
     */
    private static boolean sLoadsFail;


    @Nullable
    private final GoogleSignInAccount mAccount;


    LeaderboardsClient(@Nullable final GoogleSignInAccount account) {
        mAccount = account;
    }


    /**
     * Fails when no account is signed in.
     */
    public Task<Intent> getLeaderboardIntent(final String leaderboardId) {
        if (mAccount == null) {
            return Task.failed(new IllegalStateException("Sign-in required to show a leaderboard"));
        }
        return Task.succeeded(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }


    /**
     * Keeps the score when it beats the best one of the leaderboard. Ignored when no account is
     * signed in.
     */
    public void submitScore(final String leaderboardId, final long score) {
        if (mAccount == null) {
            return;
        }
        final Long best = sBestScores.get(leaderboardId);
        // Higher always wins here; a real leaderboard set to rank lower scores first would keep
        // the lower one.
        if (best == null || score > best) {
            sBestScores.put(leaderboardId, score);
        }
    }


    /**
     * Answers with the best submitted score of the leaderboard, or with null data when none was
     * submitted. The time span and collection are not used: there is one player and all time.
     * Fails when no account is signed in, or while a test makes loads fail.
     */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(final String leaderboardId,
                                                                                   final int timeSpan,
                                                                                   final int collection) {
        if (mAccount == null) {
            return Task.failed(new IllegalStateException("Sign-in required to load a leaderboard score"));
        }
        if (sLoadsFail) {
            return Task.failed(new IllegalStateException("Network error while loading a leaderboard score"));
        }
        // Scores live only in this process, never on a server.
        final Long best = sBestScores.get(leaderboardId);
        return Task.succeeded(new AnnotatedData<>(best == null ? null : new LeaderboardScore(best)));
    }


    /**
     * For tests: best score submitted to the leaderboard, null when none.
     */
    @Nullable
    public static Long getSubmittedScore(final String leaderboardId) {
        return sBestScores.get(leaderboardId);
    }


    /**
     * For tests: makes the score loads fail, or succeed again.
     */
    public static void setLoadsFail(final boolean fail) {
        sLoadsFail = fail;
    }


    /**
     * For tests: forgets every submitted score, and loads succeed again.
     */
    public static void reset() {
        sBestScores.clear();
        sLoadsFail = false;
    }
}
