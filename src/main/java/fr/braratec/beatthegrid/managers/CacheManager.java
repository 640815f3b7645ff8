/*
 * Keeps the game's local state in one private SharedPreferences file: settings toggles, tutorial
 * flags, a note that stops the update prompt, per-player best and overall scores, an ad counter,
 * the game configuration and locale as JSON, and four JSON lists of buffered online items (scores,
 * achievements, incremental achievements, match states). Every method is static synchronized, so
 * all calls share one class lock, and read-compare-write steps such as raising a score, bumping
 * the ad counter or appending to a list finish before another CacheManager call in the process
 * starts. Each call takes a Context and reopens the preferences by name. Buffered items follow a
 * cycle: a save call reads the whole array, appends and rewrites it, and the matching remove call
 * reads it, drops equal entries and rewrites it.
 */
package fr.braratec.beatthegrid.managers;

import android.content.Context;
import android.content.SharedPreferences;

import fr.braratec.beatthegrid.GameConfiguration;
import fr.braratec.beatthegrid.online.buffer.BufferedAchievement;
import fr.braratec.beatthegrid.online.buffer.BufferedAchievementsArray;
import fr.braratec.beatthegrid.online.buffer.BufferedIncrementalAchievement;
import fr.braratec.beatthegrid.online.buffer.BufferedIncrementalAchievementsArray;
import fr.braratec.beatthegrid.online.buffer.BufferedMatchState;
import fr.braratec.beatthegrid.online.buffer.BufferedMatchStatesArray;
import fr.braratec.beatthegrid.online.buffer.BufferedUserScore;
import fr.braratec.beatthegrid.online.buffer.BufferedUserScoresArray;
import fr.braratec.beatthegrid.utils.JsonSerializer;
import fr.braratec.beatthegrid.utils.Logger;

import java.util.Locale;

public class CacheManager
{
    //---------------- Private Members ----------------//
    private static final String PRIVATE_PREFS   = "fr.braratec.beatthegrid";
    /**
     * Every key starts with PRIVATE_PREFS, which is also the preferences file name, so all the
     * values below live in that one file. This key holds the number of ad opportunities counted
     * since the last ad shown.
     */
    private static final String PREF_AD_COUNTER = PRIVATE_PREFS + ".AdCounter";

    /**
     * Settings flags are read through getters that take a caller default, which applies only until
     * the first save writes the key.
     */
    private static final String PREF_CONFIG_USER_ANIMATIONS         = PRIVATE_PREFS + ".UserAnimations";
    private static final String PREF_CONFIG_USER_SOUNDS             = PRIVATE_PREFS + ".UserSounds";
    private static final String PREF_CONFIG_USER_VIBRATIONS         = PRIVATE_PREFS + ".UserVibrations";
    private static final String PREF_CONFIG_USER_GOOGLE_GAMES       = PRIVATE_PREFS + ".UserGoogleGames";
    /**
     * Holds "current_new" as one string, written by saveDoNotShowUpdateAgain and parsed by
     * getShowUpdateAgain.
     */
    private static final String PREF_CONFIG_USER_DONT_SHOW_UPDATE_AGAIN = PRIVATE_PREFS + ".DontShowUpdateAgain";

    /**
     * The two tutorial flags are stored apart but set together by saveUserConfigTutorialsEnabled.
     */
    private static final String PREF_SAVED_TUTO_STATE           = PRIVATE_PREFS + ".TutoState";
    private static final String PREF_SAVED_TUTO_TIMER_STATE     = PRIVATE_PREFS + ".TutoTimerState";
    /**
     * Per-player prefix: the user name is appended, so player "p1" in timer mode uses the key
     * PRIVATE_PREFS + ".UserBestScoreTimer_p1".
     */
    private static final String PREF_SAVED_USER_BEST_SCORE_TIMER     = PRIVATE_PREFS + ".UserBestScoreTimer_";
    /**
     * Classic mode has its own per-player prefix, so a player's classic and timer bests never
     * overwrite each other.
     */
    private static final String PREF_SAVED_USER_BEST_SCORE_CLASSIC     = PRIVATE_PREFS + ".UserBestScoreClassic_";

    /**
     * Per-player running total, kept apart from the two per-mode bests.
     */
    private static final String PREF_SAVED_OVERALL_SCORE     = PRIVATE_PREFS + ".UserBestScoreOverall_";


    /**
     * JSON of a GameConfiguration made by JsonSerializer; the key is absent until
     * saveConfigOnCache runs and again after clearConfigCache.
     */
    private static final String PREF_SAVED_CONFIG = PRIVATE_PREFS + ".SavedConfig";
    /**
     * JSON of the chosen Locale; when absent the device default is returned instead.
     */
    private static final String PREF_SAVED_LOCALE = PRIVATE_PREFS + ".SavedLocale";

    /**
     * Each of these four keys holds a whole JSON array, so every add or remove rewrites the full
     * list.
     */
    private static final String PREF_SAVED_SCORES = PRIVATE_PREFS + ".SavedScores";
    private static final String PREF_SAVED_ACHIEVEMENTS = PRIVATE_PREFS + ".SavedAchievements";
    private static final String PREF_SAVED_INC_ACHIEVEMENTS = PRIVATE_PREFS + ".SavedIncAchievements";
    private static final String PREF_SAVED_MATCH_STATES = PRIVATE_PREFS + ".SavedMatchStates";

    private static final String TAG             = "CacheManager";

    /**
     * Returns defaultValue only when the flag was never saved; after a save the stored value wins
     * whatever default is passed.
     */
    public synchronized static boolean getTutorialPlayState(Context context ,boolean defaultValue )
    {
        Logger.v(TAG, "getTutorialPlayState");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(PREF_SAVED_TUTO_STATE, defaultValue);
    }

    public synchronized static void saveTutorialPlayState(Context context, boolean isEnabled)
    {
        Logger.v(TAG, "saveTutorialPlayState");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putBoolean(PREF_SAVED_TUTO_STATE, isEnabled);
        // commit writes to storage before returning, so the flag is stored by the time this method
        // ends.
        edit.commit();
    }

    /**
     * Timer-mode counterpart of getTutorialPlayState, stored under its own key.
     */
    public synchronized static boolean getTimerTutorialPlayState(Context context ,boolean defaultValue )
    {
        Logger.v(TAG, "getTimerTutorialPlayState");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(PREF_SAVED_TUTO_TIMER_STATE, defaultValue);
    }

    public synchronized static void saveTimerTutorialPlayState(Context context, boolean isEnabled)
    {
        Logger.v(TAG, "saveTimerTutorialPlayState");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putBoolean(PREF_SAVED_TUTO_TIMER_STATE, isEnabled);
        edit.commit();
    }

    /**
     * Returns defaultValue only while the key has never been written by the matching save method.
     */
    public synchronized static boolean getUserConfigAnimationsEnabled(Context context ,boolean defaultValue )
    {
        Logger.v(TAG, "getUserConfigAnimationsEnabled");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(PREF_CONFIG_USER_ANIMATIONS, defaultValue);
    }

    /**
     * Overwrites the stored flag unconditionally; the getter ignores its default from then on.
     */
    public synchronized static void saveUserConfigAnimationsEnabled(Context context, boolean enabled)
    {
        Logger.v(TAG, "saveUserConfigAnimationsEnabled.enabled=" + enabled);
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putBoolean(PREF_CONFIG_USER_ANIMATIONS, enabled);
        edit.commit();
    }

    /**
     * Same read pattern as the animations flag, under the sounds key.
     */
    public synchronized static boolean getUserConfigSoundsEnabled(Context context ,boolean defaultValue )
    {
        Logger.v(TAG, "getUserConfigSoundsEnabled");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(PREF_CONFIG_USER_SOUNDS, defaultValue);
    }

    /**
     * Overwrites the sounds flag unconditionally.
     */
    public synchronized static void saveUserConfigSoundsEnabled(Context context, boolean enabled)
    {
        Logger.v(TAG, "saveUserConfigSoundsEnabled.enabled=" + enabled);
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putBoolean(PREF_CONFIG_USER_SOUNDS, enabled);
        edit.commit();
    }

    /**
     * Same read pattern as the other flags, under the vibrations key.
     */
    public synchronized static boolean getUserConfigVibrationsEnabled(Context context ,boolean defaultValue )
    {
        Logger.v(TAG, "getUserConfigVibrationsEnabled");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(PREF_CONFIG_USER_VIBRATIONS, defaultValue);
    }

    /**
     * Overwrites the vibrations flag unconditionally.
     */
    public synchronized static void saveUserConfigVibrationsEnabled(Context context, boolean enabled)
    {
        Logger.v(TAG, "saveUserConfigVibrationsEnabled.enabled=" + enabled);
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putBoolean(PREF_CONFIG_USER_VIBRATIONS, enabled);
        edit.commit();
    }

    /**
     * Combines both tutorial flags with OR: the result is true if either tutorial is still
     * enabled. The default is applied to each flag on its own, so with neither saved the result
     * equals defaultValue, and with only one saved as false an unsaved true default still yields
     * true.
     */
    public synchronized static boolean getUserConfigTutorialsEnabled(Context context, boolean defaultValue)
    {
        // Both getters take the class lock again; Java locks are reentrant, so nesting inside this
        // synchronized method does not block.
        return getTimerTutorialPlayState(context, defaultValue) || getTutorialPlayState(context, defaultValue);
    }

    /**
     * Writes both tutorial flags, so a following getUserConfigTutorialsEnabled returns exactly
     * this value.
     */
    public synchronized static void saveUserConfigTutorialsEnabled(Context context, boolean enabled)
    {
        Logger.v(TAG, "saveUserConfigTutorialsEnabled");
        // Two separate commits; the class lock keeps another CacheManager call from reading
        // between them.
        saveTutorialPlayState(context, enabled);
        saveTimerTutorialPlayState(context, enabled);
    }

    /**
     * Read with the caller's default until the Google Games flag is first saved.
     */
    public synchronized static boolean getUserConfigGoogleGamesEnabled(Context context ,boolean defaultValue )
    {
        Logger.v(TAG, "getUserConfigGoogleGamesEnabled");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(PREF_CONFIG_USER_GOOGLE_GAMES, defaultValue);
    }

    /**
     * Overwrites the Google Games flag unconditionally.
     */
    public synchronized static void saveUserConfigGoogleGamesEnabled(Context context, boolean enabled)
    {
        Logger.v(TAG, "saveUserConfigGoogleGamesEnabled");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putBoolean(PREF_CONFIG_USER_GOOGLE_GAMES, enabled);
        edit.commit();
    }

    /**
     * Deleting the key makes the next getShowUpdateAgain return true for any version pair.
     */
    public synchronized static void removeShowUpdateAgain(Context context)
    {
        Logger.v(TAG, "removeShowUpdateAgain");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.remove(PREF_CONFIG_USER_DONT_SHOW_UPDATE_AGAIN);
        edit.commit();
    }

    /**
     * Returns false only when the stored note matches both versions exactly. Example: stored
     * "A_B", called with ("A","B") gives false; called with ("A","C") removes the note and gives
     * true. With no note, or a note that does not split into exactly two parts on "_", it returns
     * true and leaves storage unchanged.
     */
    public synchronized static boolean getShowUpdateAgain(Context context, String currentVersion, String newVersion)
    {
        Logger.v(TAG, "getShowUpdateAgain.current = " + currentVersion + ", new = " + newVersion);

        /*** Decode values ***/
        boolean result = true;
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        // Null default marks "never stored", which leaves result at true.
        String savedTitle = sharedPref.getString(PREF_CONFIG_USER_DONT_SHOW_UPDATE_AGAIN, null);

        if (savedTitle != null) {
            // split uses "_" as the separator, so a version string that itself contains "_" yields
            // more than two parts and falls through to true.
            String[] splittedTitle = savedTitle.split("_");
            if (splittedTitle != null && splittedTitle.length == 2) {
                String currentSaved = splittedTitle[0];
                String newSaved     = splittedTitle[1];
                Logger.v(TAG, "getShowUpdateAgain.currentSaved = " + currentSaved + ", newSaved = " + newSaved);
                // Plain string equality on both halves; any change to either version makes the
                // note stale, and the else branch then deletes it.
                if (currentSaved.equals(currentVersion) && newSaved.equals(newVersion)) {
                    result = false;
                }
                else {
                    //Remove value since they are out of date
                    removeShowUpdateAgain(context);
                }
            }
        }
        return result;
    }

    /**
     * Marks the prompt for this exact version pair as dismissed; getShowUpdateAgain rebuilds the
     * pair by splitting on the same "_".
     */
    public synchronized static void saveDoNotShowUpdateAgain(Context context, String currentVersion, String newVersion)
    {
        Logger.v(TAG, "saveDoNotShowUpdateAgain.current = " + currentVersion + ", new = " + newVersion);

        /*** Encode values ***/
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        // Replaces any previous note, so only the latest pair is remembered.
        edit.putString(PREF_CONFIG_USER_DONT_SHOW_UPDATE_AGAIN, currentVersion + "_" + newVersion);
        edit.commit();
    }

    /**
     * Stores newScore only if it is strictly greater than the current best for that player and
     * mode, and returns whether it did. Example: best 120, newScore 120 returns false and writes
     * nothing; newScore 121 writes 121 and returns true.
     */
    public synchronized static boolean saveUserBestScore(Context context,String userName, int newScore, int gameType )
    {
        Logger.v(TAG, "saveUserBestScore.requested for player " + userName + " (score = " + newScore + ")");
        // The compare and the write happen under the class lock, so two concurrent calls cannot
        // both pass the check against the same old best.
        boolean newRecord = false;
        //If new score is better than previous time
        if (getUserBestScore(context, userName, gameType) < newScore) {
            // The key is chosen by gameType, matching the choice made by getUserBestScore, so the
            // compare and the write use the same key.
            SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPref.edit();
            // game type 1 is the classic mode, any other is the timer mode
            if (gameType == GameConfiguration.CONFIG_CLASSIC_GAME) {
                edit.putInt(PREF_SAVED_USER_BEST_SCORE_CLASSIC + userName, newScore);
            } else {
                edit.putInt(PREF_SAVED_USER_BEST_SCORE_TIMER + userName, newScore);
            }
            edit.commit();
            // Set only after commit, so true means the new best was written.
            newRecord = true;

            Logger.v(TAG, "saveUserBestScore.done for player " + userName + " (score = " + newScore + ")");
        }
        return newRecord;
    }

    /**
     * A player or mode with no saved score reads as 0, so the first positive score is always a
     * record and a score of 0 or below never is.
     */
    public synchronized static int getUserBestScore(Context context,String userName, int gameType)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        // Overwritten on both branches; the initial 0 is never returned as is.
        int savedScore = 0;
        // game type 1 is the classic mode, any other is the timer mode
        if (gameType == GameConfiguration.CONFIG_CLASSIC_GAME)
            savedScore = sharedPref.getInt(PREF_SAVED_USER_BEST_SCORE_CLASSIC + userName, 0);
        else {
            savedScore = sharedPref.getInt(PREF_SAVED_USER_BEST_SCORE_TIMER + userName, 0);
        }

        Logger.v(TAG, "getUserBestScore for player " + userName + " (score = " + savedScore + ")");
        return savedScore;
    }

    /**
     * Adds increment to the stored total without any bound or sign check; a negative increment
     * lowers it. The sum is plain int arithmetic, so going past Integer.MAX_VALUE wraps to a
     * negative total.
     */
    public synchronized static void incrementUserOverallScore(Context context, String userName, int increment)
    {
        Logger.v(TAG, "incrementUserOverallScore for player " + userName + " (incr. = " + increment + ")");
        // The read comes first; the class lock keeps the read and the write from interleaving with
        // another increment.
        final int savePoints = getUserOverallScore(context, userName) + increment;
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putInt(PREF_SAVED_OVERALL_SCORE + userName, savePoints);
        edit.commit();
    }

    /**
     * Unlike incrementUserOverallScore, this only ever raises the total: a newScore equal to or
     * below the stored one is ignored.
     */
    public synchronized static void saveUserOverallScore(Context context,String userName, int newScore)
    {
        Logger.v(TAG, "saveUserOverallScore.requested for player " + userName + " (score = " + newScore + ")");
        //If new score is better than previous time
        if (getUserOverallScore(context, userName) < newScore) {
            SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPref.edit();
            edit.putInt(PREF_SAVED_OVERALL_SCORE + userName, newScore);
            edit.commit();

            Logger.v(TAG, "saveUserOverallScore.done for player " + userName + " (score = " + newScore + ")");
        }
    }

    /**
     * Returns 0 for a player with no stored total, which is also the base that
     * incrementUserOverallScore adds to.
     */
    public synchronized static int getUserOverallScore(Context context,String userName)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        int savedScore = sharedPref.getInt(PREF_SAVED_OVERALL_SCORE + userName, 0);

        Logger.v(TAG, "getUserOverallScore for player " + userName + " (score = " + savedScore + ")");
        return savedScore;
    }

    /**
     * Counts calls and returns true once per threshold calls, then restarts the count. Example
     * with threshold 3 and an empty store: calls give counts 1, 2, 3, returning false, false,
     * true; the third stores 0, so the fourth starts again at 1. A threshold of 1 or less returns
     * true on every call.
     */
    public synchronized static boolean shouldDisplayAd(Context context, int threshold)
    {
        Logger.v(TAG,"shouldDisplayAd : threshold = "+threshold);
        boolean shouldDisplay = false;
        // A missing counter reads as 0 and the +1 counts this call.
        int adCounter = context.getSharedPreferences( PRIVATE_PREFS, Context.MODE_PRIVATE ).getInt( PREF_AD_COUNTER, 0 ) + 1;
        Logger.v(TAG,"shouldDisplayAd : adCounter = "+adCounter);
        if ( adCounter >= threshold )
        {
            // Reset to 0 rather than subtracting threshold, so any surplus is dropped if threshold
            // is lowered between calls.
            adCounter       = 0;
            shouldDisplay   = true;
        }
        // Written on both paths: the incremented value when no ad is due, 0 after an ad.
        saveAdCounter( context, adCounter );

        return shouldDisplay;
    }

    /**
     * Private helper; only shouldDisplayAd writes the counter, and it already holds the class
     * lock.
     */
    private synchronized static void saveAdCounter(Context context, int adCounter)
    {
        Logger.v(TAG, "saveAdCounter");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putInt(PREF_AD_COUNTER, adCounter);
        edit.commit();
    }

    /**
     * Returns null when no configuration was saved or after clearConfigCache; otherwise whatever
     * JsonSerializer builds from the stored JSON.
     */
    public synchronized static GameConfiguration getConfigFromCache(Context context)
    {
        Logger.v(TAG, "getConfigFromCache");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        String serializedConfig = sharedPref.getString(PREF_SAVED_CONFIG, null);
        if (serializedConfig != null) {
            return JsonSerializer.deserialize(serializedConfig, GameConfiguration.class);
        }
        return null;
    }

    /**
     * Replaces the stored configuration with a fresh serialization of gameConfiguration.
     */
    public synchronized static void saveConfigOnCache(Context context, GameConfiguration gameConfiguration)
    {
        Logger.v(TAG, "saveConfigOnCache");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString(PREF_SAVED_CONFIG, JsonSerializer.serialize(gameConfiguration));
        edit.commit();
    }

    /**
     * Removes only the configuration key; settings, scores and buffered lists stay.
     */
    public synchronized static void clearConfigCache(Context context)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.remove(PREF_SAVED_CONFIG);
        edit.commit();

    }

    /**
     * Never returns null from the missing-key path: with nothing stored it falls back to
     * Locale.getDefault(), which is not written back.
     */
    public synchronized static Locale getSelectedLocaleFromCache(Context context)
    {
        Logger.v(TAG, "getSelectedLocaleFromCache");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        String serializedLocale = sharedPref.getString(PREF_SAVED_LOCALE, null);
        if (serializedLocale != null) {
            return JsonSerializer.deserialize(serializedLocale, Locale.class);
        }
        return Locale.getDefault();
    }

    /**
     * Stores the locale as JSON so getSelectedLocaleFromCache can rebuild it with the same
     * serializer.
     */
    public synchronized static void saveSelectedLocaleOnCache(Context context, Locale locale)
    {
        Logger.v(TAG, "saveSelectedLocaleOnCache");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString(PREF_SAVED_LOCALE, JsonSerializer.serialize(locale));
        edit.commit();

    }

    /**
     * Returns null, not an empty array, when nothing was ever stored, so callers must check for
     * null.
     */
    public synchronized static BufferedUserScoresArray getScoresFromCache(Context context)
    {
        Logger.v(TAG, "getScoresFromCache");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        String scoresSerialized = sharedPref.getString(PREF_SAVED_SCORES, null);
        if (scoresSerialized != null) {
            // Logs the whole serialized list through the vvv level.
            Logger.vvv(TAG, "get scores : " + scoresSerialized);
            return JsonSerializer.deserialize(scoresSerialized, BufferedUserScoresArray.class);
        }
        return null;
    }

    /**
     * Appends without checking for duplicates, so saving an equal score twice stores two entries.
     */
    public synchronized static void saveScoreOnCache(Context context, BufferedUserScore score)
    {
        Logger.v(TAG, "saveScoreOnCache " + score);
        // The list is reread from storage each time, so the in-memory array lives only for this
        // call.
        BufferedUserScoresArray scores = getScoresFromCache(context);
        if (scores == null) {
            // First save: no stored list yet, so a new empty array is started.
            scores = new BufferedUserScoresArray();
        }
        scores.add(score);

        saveScoresOnCache(context, scores);
    }

    /**
     * Private writer shared by the add and remove paths; it replaces the whole JSON array under
     * one key.
     */
    private synchronized static void saveScoresOnCache(Context context, BufferedUserScoresArray scores)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString(PREF_SAVED_SCORES, JsonSerializer.serialize(scores));
        edit.commit();
    }

    /**
     * Drops every stored entry equal to score (by equals), then rewrites the list even if nothing
     * matched.
     */
    public synchronized static void removeScoreFromCache(Context context, BufferedUserScore score)
    {
        Logger.v(TAG, "removeScoreFromCache");
        final BufferedUserScoresArray scores = getScoresFromCache(context);
        if (scores != null) {
            // Iterates a copy while removing from the original, so the collection being iterated
            // is never changed during the loop; each matching entry in the copy causes one remove
            // call on the original.
            final BufferedUserScoresArray scoresCopy = new BufferedUserScoresArray(scores);
            for (BufferedUserScore savedScore : scoresCopy) {
                if (savedScore.equals(score)) {
                    scores.remove(savedScore);
                }
            }
        }

        // Runs after the null check too, so the rewrite also happens when no list was stored.
        saveScoresOnCache(context, scores);
    }

    /**
     * Same pattern as getScoresFromCache for the achievements key: null when never stored.
     */
    public synchronized static BufferedAchievementsArray getAchievementsFromCache(Context context)
    {
        Logger.v(TAG, "getAchievementsFromCache");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        String achievementsSerialized = sharedPref.getString(PREF_SAVED_ACHIEVEMENTS, null);
        if (achievementsSerialized != null) {
            Logger.vvv(TAG, "get achievements : " + achievementsSerialized);
            return JsonSerializer.deserialize(achievementsSerialized, BufferedAchievementsArray.class);
        }
        return null;
    }

    /**
     * Appends to the stored achievement list with no duplicate check, creating the list on first
     * use.
     */
    public synchronized static void saveAchievementOnCache(Context context, BufferedAchievement achievement)
    {
        Logger.v(TAG, "saveAchievementOnCache " + achievement);
        BufferedAchievementsArray achievements = getAchievementsFromCache(context);
        if (achievements == null) {
            achievements = new BufferedAchievementsArray();
        }
        achievements.add(achievement);

        saveAchievementsOnCache(context, achievements);
    }

    /**
     * Replaces the whole achievements array in one write.
     */
    private synchronized static void saveAchievementsOnCache(Context context, BufferedAchievementsArray achievements)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString(PREF_SAVED_ACHIEVEMENTS, JsonSerializer.serialize(achievements));
        edit.commit();
    }

    /**
     * Removes every achievement equal to the argument, iterating a copy so removal does not touch
     * the list being iterated, then rewrites the list.
     */
    public synchronized static void removeAchievementFromCache(Context context, BufferedAchievement achievement)
    {
        Logger.v(TAG, "removeAchievementFromCache");
        final BufferedAchievementsArray achievements = getAchievementsFromCache(context);
        if (achievements != null) {
            final BufferedAchievementsArray achievementsCopy = new BufferedAchievementsArray(achievements);
            for (BufferedAchievement savedAchievement : achievementsCopy) {
                if (savedAchievement.equals(achievement)) {
                    achievements.remove(savedAchievement);
                }
            }
        }

        saveAchievementsOnCache(context, achievements);
    }

    /**
     * Incremental achievements use their own key and array type; returns null when never stored.
     */
    public synchronized static BufferedIncrementalAchievementsArray getIncrementalAchievementsFromCache(Context context)
    {
        Logger.v(TAG, "getIncrementalAchievementsFromCache");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        String achievementsSerialized = sharedPref.getString(PREF_SAVED_INC_ACHIEVEMENTS, null);
        if (achievementsSerialized != null) {
            Logger.vvv(TAG, "get inc. achievements : " + achievementsSerialized);
            return JsonSerializer.deserialize(achievementsSerialized, BufferedIncrementalAchievementsArray.class);
        }
        return null;
    }

    /**
     * Reads, appends and rewrites under the class lock, so two concurrent saves cannot lose each
     * other's entry.
     */
    public synchronized static void saveIncrementalAchievementOnCache(Context context, BufferedIncrementalAchievement achievement)
    {
        Logger.v(TAG, "saveIncrementalAchievementOnCache " + achievement);
        BufferedIncrementalAchievementsArray achievements = getIncrementalAchievementsFromCache(context);
        if (achievements == null) {
            achievements = new BufferedIncrementalAchievementsArray();
        }
        achievements.add(achievement);

        saveIncAchievementsOnCache(context, achievements);
    }

    /**
     * Whole-array writer for incremental achievements, used by both the add and remove paths.
     */
    private synchronized static void saveIncAchievementsOnCache(Context context, BufferedIncrementalAchievementsArray achievements)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString(PREF_SAVED_INC_ACHIEVEMENTS, JsonSerializer.serialize(achievements));
        edit.commit();
    }

    /**
     * Same copy-then-remove approach as the other buffered lists, matching by equals on
     * BufferedIncrementalAchievement.
     */
    public synchronized static void removeIncAchievementFromCache(Context context, BufferedIncrementalAchievement achievement)
    {
        Logger.v(TAG, "removeIncAchievementFromCache");
        final BufferedIncrementalAchievementsArray achievements = getIncrementalAchievementsFromCache(context);
        if (achievements != null) {
            final BufferedIncrementalAchievementsArray achievementsCopy = new BufferedIncrementalAchievementsArray(achievements);
            for (BufferedIncrementalAchievement savedAchievement : achievementsCopy) {
                if (savedAchievement.equals(achievement)) {
                    achievements.remove(savedAchievement);
                }
            }
        }

        saveIncAchievementsOnCache(context, achievements);
    }

    /**
     * Match states follow the same stored-array scheme; null means nothing was ever buffered.
     */
    public synchronized static BufferedMatchStatesArray getMatchStatesFromCache(Context context)
    {
        Logger.v(TAG, "getMatchStatesFromCache");
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        String matchStatesSerialized = sharedPref.getString(PREF_SAVED_MATCH_STATES, null);
        if (matchStatesSerialized != null) {
            Logger.vvv(TAG, "get match states : " + matchStatesSerialized);
            return JsonSerializer.deserialize(matchStatesSerialized, BufferedMatchStatesArray.class);
        }
        return null;
    }

    /**
     * Appends one match state, creating the array when none is stored, then rewrites the whole
     * list.
     */
    public synchronized static void saveMatchStateOnCache(Context context, BufferedMatchState matchState)
    {
        Logger.v(TAG, "saveMatchStateOnCache " + matchState);
        BufferedMatchStatesArray matchStates = getMatchStatesFromCache(context);
        if (matchStates == null) {
            matchStates = new BufferedMatchStatesArray();
        }
        matchStates.add(matchState);

        saveMatchStatesOnCache(context, matchStates);
    }

    /**
     * Replaces the whole stored match-state array with one serialized string.
     */
    private synchronized static void saveMatchStatesOnCache(Context context, BufferedMatchStatesArray matchStates)
    {
        SharedPreferences sharedPref = context.getSharedPreferences(PRIVATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putString(PREF_SAVED_MATCH_STATES, JsonSerializer.serialize(matchStates));
        edit.commit();
    }

    /**
     * Removes every match state equal to matchState, looping over a copy, and always rewrites the
     * list afterwards.
     */
    public synchronized static void removeMatchStateFromCache(Context context, BufferedMatchState matchState)
    {
        Logger.v(TAG, "removeMatchStateFromCache");
        final BufferedMatchStatesArray matchStates = getMatchStatesFromCache(context);
        if (matchStates != null) {
            final BufferedMatchStatesArray matchStatesCopy = new BufferedMatchStatesArray(matchStates);
            for (BufferedMatchState savedState : matchStatesCopy) {
                if (savedState.equals(matchState)) {
                    matchStates.remove(savedState);
                }
            }
        }

        saveMatchStatesOnCache(context, matchStates);
    }
}
