/* Stand-in for Google Play Games' AchievementsClient: no such library is served here; a plain
   local replacement so the app's code runs. */
package com.google.android.gms.games;

import android.content.Intent;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps, for the one player of the process, the unlocked achievements and the steps of each
 * incremental one.
 */
public class AchievementsClient {

    /**
     * Action of the Intent that would show the achievements.
     */
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";


    /**
     * Static: every client shares it until reset, instead of a server.
     */
    private static final Set<String> sUnlocked = new HashSet<>();

    /**
     * Steps reached by achievement id.
     */
    private static final Map<String, Integer> sSteps = new HashMap<>();


    @Nullable
    private final GoogleSignInAccount mAccount;


    AchievementsClient(@Nullable final GoogleSignInAccount account) {
        mAccount = account;
    }


    /**
     * Fails when no account is signed in.
     */
    public Task<Intent> getAchievementsIntent() {
        if (mAccount == null) {
            return Task.failed(new IllegalStateException("Sign-in required to show the achievements"));
        }
        return Task.succeeded(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }


    /**
     * Ignored when no account is signed in.
     */
    public void unlock(final String achievementId) {
        if (mAccount != null) {
            sUnlocked.add(achievementId);
        }
    }


    /**
     * Adds the steps to the achievement. Ignored when no account is signed in.
     */
    public void increment(final String achievementId, final int steps) {
        if (mAccount != null) {
            // No total: steps never unlock it, unlike the real one.
            sSteps.put(achievementId, getSteps(achievementId) + steps);
        }
    }


    /**
     * For tests: whether the achievement was unlocked.
     */
    public static boolean isUnlocked(final String achievementId) {
        return sUnlocked.contains(achievementId);
    }


    /**
     * For tests: steps the achievement was incremented by in total, 0 when none.
     */
    public static int getSteps(final String achievementId) {
        final Integer steps = sSteps.get(achievementId);
        return steps == null ? 0 : steps;
    }


    /**
     * For tests: forgets every unlocked achievement and every step.
     */
    public static void reset() {
        sUnlocked.clear();
        sSteps.clear();
    }
}
