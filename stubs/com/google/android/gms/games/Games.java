/* Stand-in for Google Play Games' Games entry point: no such library is served here; a plain
   local replacement so the app's code runs. */
package com.google.android.gms.games;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Hands out the leaderboards and achievements clients of a signed-in account.
 */
public final class Games {

    private Games() {
    }


    /**
     * @param context not used: the state is kept for the whole process.
     * @param account signed-in account; the client fails or ignores its calls when it is null.
     */
    public static LeaderboardsClient getLeaderboardsClient(final Context context, @Nullable final GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }


    /**
     * @param context not used: the state is kept for the whole process.
     * @param account signed-in account; the client fails or ignores its calls when it is null.
     */
    public static AchievementsClient getAchievementsClient(final Context context, @Nullable final GoogleSignInAccount account) {
        return new AchievementsClient(account);
    }
}
