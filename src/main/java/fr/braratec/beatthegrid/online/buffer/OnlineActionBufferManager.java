package fr.braratec.beatthegrid.online.buffer;

import android.content.Context;

import fr.braratec.beatthegrid.listeners.OnOnlineActionListener;
import fr.braratec.beatthegrid.managers.CacheManager;
import fr.braratec.beatthegrid.online.SharedGame;
import fr.braratec.beatthegrid.utils.Logger;

/**
 * Handles {@link BufferedOnlineAction} needed to perform calls to Google Play Games one connected after
 * a certain incidence occurred while performing the request (No network connection, google play service failure)
 *
 */
public class OnlineActionBufferManager {

    ///////////////////////////// MEMBERS //////////////////////////////////

    /**
     * Logger tag
     */
    private static final String TAG = "OnlineActionBufferManager";

    /**
     * Whether buffered actions may be performed
     */
    private boolean mCanProcess;

    /**
     * Whether a buffered action is currently being performed
     */
    private boolean mIsProcessing;

    // ///////////////////////////// METHODS //////////////////////////////////

    /**
     * Creates an OnlineActionBufferManager to handle bufferization for any
     * {@link BufferedOnlineAction} (leaderboard, achievement, incremental achievement or match state)
     */
    public OnlineActionBufferManager() {

        // Nothing is processed until setCanProcess(true) is called, typically once connected.
        mCanProcess = false;
        mIsProcessing = false;
    }

    /**
     * Stores the {@link BufferedUserScore} on the cache (saved under
     * {@link BufferedUserScoresArray}) to publish it once online.
     *
     * @param context        Context used to access the cache
     * @param leaderboardId  Leaderboard id to store
     * @param score          Value to store
     */
    public static void bufferizeUserScore(Context context, String leaderboardId, int score) {

        // A score is cached if the list is empty, if no entry exists for this leaderboard, or if
        // it beats an existing entry for this leaderboard; an equal or lower score for a board
        // already present is dropped.
        BufferedUserScoresArray bufferedScores = CacheManager.getScoresFromCache(context);
        boolean hasToCache = false;
        boolean isUsed = false;
        if (bufferedScores != null && !bufferedScores.isEmpty()) {
            for (BufferedUserScore bufferedScore : bufferedScores) {
                if (bufferedScore.mLeaderboard.equals(leaderboardId)) {
                    isUsed = true;
                    if (score > bufferedScore.mScore) {
                        hasToCache = true;
                        break;
                    }
                }
            }
        } else {
            hasToCache = true;
        }
        // A higher score is added alongside the older one rather than replacing it, so one board
        // can hold several entries.
        if (hasToCache || (!hasToCache && !isUsed)) {
            Logger.d(TAG, "conditions gathered to cache the score");
            CacheManager.saveScoreOnCache(context, new BufferedUserScore(leaderboardId, score));
        } else {
            Logger.d(TAG, "don't need to cache the score");
        }
    }

    /**
     * Stores the {@link BufferedAchievement} on the cache (saved under
     * {@link BufferedAchievementsArray}) to unlock it once online.
     *
     * @param context Context used to access the cache
     * @param id      Achievement id to store
     */
    public static void bufferizeAchievement(Context context, String id) {

        // Each achievement id is cached at most once; unlocking it twice gives nothing more.
        BufferedAchievementsArray bufferedAchievements = CacheManager.getAchievementsFromCache(context);
        boolean hasToCache = false;
        boolean isUsed = false;
        if (bufferedAchievements != null && !bufferedAchievements.isEmpty()) {
            for (BufferedAchievement bufferedAchievement : bufferedAchievements) {
                if (bufferedAchievement.mAchievement.equals(id)) {
                    isUsed = true;
                    break;
                }
            }
        } else {
            hasToCache = true;
        }
        if (hasToCache || (!hasToCache && !isUsed)) {
            Logger.d(TAG, "conditions gathered to cache the achievement");
            CacheManager.saveAchievementOnCache(context, new BufferedAchievement(id));
        } else {
            Logger.d(TAG, "don't need to cache the achievement");
        }
    }

    /**
     * Stores the {@link BufferedIncrementalAchievement} on the cache (saved under
     * {@link BufferedIncrementalAchievementsArray}) to unlock it once online.
     *
     * @param context        Context used to access the cache
     * @param id             Achievement id to store
     * @param numberOfSteps  Value to increment for the achievement
     */
    public static void bufferizeAchievement(Context context, String id, int numberOfSteps) {

        // Steps accumulate: if 3 steps are buffered for an id and 2 more arrive, the entry with 3
        // is replaced by one with 5.
        BufferedIncrementalAchievementsArray incAchievements = CacheManager.getIncrementalAchievementsFromCache(context);
        BufferedIncrementalAchievement achievementToStore = null;
        boolean isUsed = false;
        boolean hasToCache = false;
        if (incAchievements != null && !incAchievements.isEmpty()) {
            for (BufferedIncrementalAchievement bufferedIncrementalAchievement : incAchievements) {
                if (bufferedIncrementalAchievement.mAchievement.equals(id)) {
                    isUsed = true;
                    achievementToStore = new BufferedIncrementalAchievement(id, numberOfSteps + bufferedIncrementalAchievement.mHowMuch);
                    CacheManager.removeIncAchievementFromCache(context, bufferedIncrementalAchievement);
                    break;
                }
            }
            if (!isUsed) {
                achievementToStore = new BufferedIncrementalAchievement(id, numberOfSteps);
            }
        } else {
            hasToCache = true;
            achievementToStore = new BufferedIncrementalAchievement(id, numberOfSteps);
        }
        // A new id is saved as it is; an id already cached is saved with the summed steps.
        if (achievementToStore != null) {
            Logger.d(TAG, "conditions gathered to cache the incremental achievement");
            CacheManager.saveIncrementalAchievementOnCache(context, achievementToStore);
        } else {
            Logger.d(TAG, "don't need to cache the incremental achievement");
        }
    }

    /**
     * Stores the {@link BufferedMatchState} on the cache (saved under
     * {@link BufferedMatchStatesArray}) to send it once connected.
     *
     * @param context    Context used to access the cache
     * @param sharedGame Shared Data used for the current game
     * @param matchId    Id of the match
     */
    public static void bufferizeMatchState(Context context, SharedGame sharedGame, String matchId) {

        // A match state is cached only if no state for this match id is already buffered; a later
        // state for the same match is dropped.
        BufferedMatchStatesArray bufferedMatchStates = CacheManager.getMatchStatesFromCache(context);
        boolean hasToCache = false;
        boolean isUsed = false;
        if (bufferedMatchStates != null && !bufferedMatchStates.isEmpty()) {
            for (BufferedMatchState bufferedMatchState : bufferedMatchStates) {
                if (bufferedMatchState.mMatchId.equals(matchId)) {
                    isUsed = true;
                    break;
                }
            }
        } else {
            hasToCache = true;
        }
        if (hasToCache || (!hasToCache && !isUsed)) {
            Logger.d(TAG, "conditions gathered to cache the match state");
            CacheManager.saveMatchStateOnCache(context, new BufferedMatchState(matchId, sharedGame));
        } else {
            Logger.d(TAG, "don't need to cache the match state");
        }
    }

    /**
     * Retrieves the first cached action, looking at scores, achievements, incremental
     * achievements and match states in that order, and passes it to
     * {@link OnOnlineActionListener#onBufferedAction}.
     *
     * @param context       Context used to access the cache
     * @param actionHandler Listener to perform the operation one the next online moment
     * @return true if an action was handed to the listener
     */
    public boolean performNextBufferedAction(Context context, OnOnlineActionListener actionHandler) {

        Logger.i(TAG, "perform next buffered action - can process : " + mCanProcess + " - is processing : " + mIsProcessing);

        // mIsProcessing blocks a second dispatch until removeBufferedAction clears it, so only one
        // action is in flight at a time.
        if (mCanProcess && !mIsProcessing) {
            mIsProcessing = true;
            BufferedUserScoresArray bufferedScores = CacheManager.getScoresFromCache(context);
            if (bufferedScores != null && !bufferedScores.isEmpty()) {
                Logger.d(TAG, "next action is : publishing score");
                // Only the head of each list is sent; the listener must call removeBufferedAction
                // afterwards or the same entry is sent again and processing stays locked.
                actionHandler.onBufferedAction(bufferedScores.get(0));
                return true;
            } else {
                BufferedAchievementsArray bufferedAchievements = CacheManager.getAchievementsFromCache(context);
                if (bufferedAchievements != null && !bufferedAchievements.isEmpty()) {
                    Logger.d(TAG, "next action is : publishing achievement");
                    actionHandler.onBufferedAction(bufferedAchievements.get(0));
                    return true;
                } else {
                    BufferedIncrementalAchievementsArray bufferedIncAchievements = CacheManager.getIncrementalAchievementsFromCache(context);
                    if (bufferedIncAchievements != null && !bufferedIncAchievements.isEmpty()) {
                        Logger.d(TAG, "next action is : publishing incremental achievement");
                        actionHandler.onBufferedAction(bufferedIncAchievements.get(0));
                        return true;
                    } else {
                        BufferedMatchStatesArray bufferedMatchStates = CacheManager.getMatchStatesFromCache(context);
                        if (bufferedMatchStates != null && !bufferedMatchStates.isEmpty()) {
                            Logger.d(TAG, "next action is : publishing match state");
                            actionHandler.onBufferedAction(bufferedMatchStates.get(0));
                            return true;
                        } else {
                            // With all four lists empty the lock is released, but the method still
                            // falls through to the warning and returns false.
                            Logger.i(TAG, "everything is now sync with server");
                            mIsProcessing = false;
                        }
                    }
                }
            }
        }
        Logger.w(TAG, "cannot process sync for the moment");
        return false;
    }

    /**
     * Removes the {@link BufferedOnlineAction} from the cached when call operation is completed
     *
     * @param context Context used to access the cache
     * @param action  Action to remove from the cache
     */
    public void removeBufferedAction(Context context, BufferedOnlineAction action) {
        // Removal relies on each type's equals, so the action passed in must match the cached
        // entry's fields.
        if (action instanceof BufferedUserScore) {
            CacheManager.removeScoreFromCache(context, (BufferedUserScore) action);
        } else if (action instanceof BufferedAchievement) {
            CacheManager.removeAchievementFromCache(context, (BufferedAchievement) action);
        } else if (action instanceof BufferedIncrementalAchievement) {
            CacheManager.removeIncAchievementFromCache(context, (BufferedIncrementalAchievement) action);
        } else if (action instanceof BufferedMatchState) {
            CacheManager.removeMatchStateFromCache(context, (BufferedMatchState) action);
        }
        // Clears the lock even for an unknown action type, allowing the next dispatch.
        mIsProcessing = false;
    }

    /**
     * Sets the {@link OnlineActionBufferManager#mCanProcess} member to {@code canProcess}
     *
     * @param canProcess Whether buffered actions may be performed
     */
    public void setCanProcess(boolean canProcess) {
        // Setting this to false does not abort an action already handed to the listener.
        mCanProcess = canProcess;
    }
}
