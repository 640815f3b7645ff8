/*
 * Connects the player to Google Play Games and Firebase, publishes scores and achievements, and
 * shows their overlays. Sign-in runs in two steps. First comes a Play Games sign-in, silent or
 * through an intent, that requests a server auth code. That code is then exchanged for a Firebase
 * credential, and the outcome goes to an OnGoogleSignInListener. Every publishing method first
 * checks the user's Google Games setting, then whether the device is connected and an account is
 * signed in. When it cannot publish, it hands the score or achievement to
 * OnlineActionBufferManager instead. The overloads taking a BufferedOnlineAction and a listener
 * give that action back to the listener once the call has been issued.
 */
package fr.braratec.beatthegrid.online;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PlayGamesAuthProvider;

import fr.braratec.beatthegrid.Discovery;
import fr.braratec.beatthegrid.GameConfiguration;
import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.listeners.OnOnlineActionListener;
import fr.braratec.beatthegrid.managers.CacheManager;
import fr.braratec.beatthegrid.managers.NetworkManager;
import fr.braratec.beatthegrid.online.buffer.BufferedOnlineAction;
import fr.braratec.beatthegrid.online.buffer.OnlineActionBufferManager;
import fr.braratec.beatthegrid.utils.Logger;

public class GoogleApiManager {

    private static final String TAG = "GoogleApiManager";


    /**
     * Request code passed with the sign-in intent; the sign-in result comes back to the activity's
     * onActivityResult under this code.
     */
    public static final int GOOGLE_API_RC_SIGN_IN = 9001;


    /**
     * Request code used when showAchievements starts the achievements overlay for a result.
     */
    private static final int ACHIEVEMENTS         = 2568; // 0xA08
    /**
     * Request code used when showScores starts the leaderboard overlay for a result.
     */
    private static final int LEADERBOARD          = 5486; // 0x156E



    /**
     * Rebuilt by every call to signInSilently or startSignInIntent from an Activity, so the lint
     * warning about a static field holding a context-bound object is suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static GoogleSignInClient sGoogleSignInClient;


    /**
     * True only when NetworkManager reports a connection and a Google account is signed in; the
     * methods below check this before calling Play Games.
     */
    private static boolean isAbleToPublish(final Context context){
        final boolean res = NetworkManager.isConnected() && isSignedIn(context);
        Logger.vv(TAG, "isAbleToPublish = " + res);
        return res;
    }


    public static boolean isSignedIn(final Context context){
        // Answers from the account cached on the device, without contacting the server.
        return GoogleSignIn.getLastSignedInAccount(context) != null;
    }


    public static void signInSilently(final Activity activity, final OnGoogleSignInListener listener) {
        // The server auth code is requested with the web client id because the Firebase step needs
        // it; without it signInWithFirebase stops at its empty-code check.
        sGoogleSignInClient = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestServerAuthCode(activity.getString(R.string.default_web_client_id))
                        .build());

        // The listener is bound to the activity, so the callback is dropped if the activity stops
        // before the task completes.
        sGoogleSignInClient.silentSignIn().addOnCompleteListener(activity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Logger.i(TAG, "SignInSilently: already signed in");
                            // The signed in account is stored in the task's result.
                            final GoogleSignInAccount signInAccount = task.getResult();
                            // The listener hears only through this path; a failed silent sign-in
                            // is just logged and the listener is never called.
                            signInWithFirebase(activity, signInAccount, listener);
                        }
                        else {
                            Logger.i(TAG, "SignInSilently: not signed in yet");
                        }
                    }
                });
    }


    public static void startSignInIntent(final Activity activity) {
        sGoogleSignInClient = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestServerAuthCode(activity.getString(R.string.default_web_client_id))
                        .build());
        // Uses the same options as signInSilently, so the account returned to the activity also
        // carries a server auth code.
        activity.startActivityForResult(sGoogleSignInClient.getSignInIntent(), GOOGLE_API_RC_SIGN_IN);
    }


    /**
     * Second step consists of exchanging the Google Sign In account credentials for a Firebase credential,
     * and using the Firebase credential to authenticate with Firebase
     * @param signInAccount
     */
    private static void signInWithFirebase(final Activity activity, @Nullable final GoogleSignInAccount signInAccount,
                                           final OnGoogleSignInListener listener) {
        // A null account or an empty server auth code ends sign-in here with a log line and no
        // listener call.
        if(signInAccount != null &&
           !TextUtils.isEmpty(signInAccount.getServerAuthCode())){

            // Converts the Play Games server auth code into a Firebase credential.
            AuthCredential credential = PlayGamesAuthProvider.getCredential(signInAccount.getServerAuthCode());
            Discovery.sFirebaseAuth.signInWithCredential(credential).addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        // Sign in success, notify the listener with the signed-in user
                        Logger.i(TAG, "signInWithCredential:success");

                        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        // The user is read from the default FirebaseAuth instance once the
                        // credential sign-in has finished.
                        listener.onSignIn(true, user);
                    }
                    else {
                        // Sign in failed, notify the listener
                        Logger.w(TAG, "signInWithCredential:failure", task.getException());
                        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        // On failure the listener still gets false together with whatever user
                        // FirebaseAuth currently holds, which may be null.
                        listener.onSignIn(false, user);
                    }
                }
            });
        }
        else{
            Logger.w(TAG, "signInWithFirebase: null account");
        }
    }


    /**
     * Firebase is signed out first, then Google. The Google client is built fresh from the default
     * games options rather than taken from sGoogleSignInClient, and its completion result is
     * ignored.
     */
    public static void signOut(final Activity activity) {
        // Firebase sign out
        FirebaseAuth.getInstance().signOut();

        // Google sign out
        GoogleSignInClient client = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        client.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }


    /**
     * Maps a game type to a string resource id through getLeaderboardId and resolves it; for
     * example, the classic game type yields the text of R.string.leaderboard_classic.
     */
    private static String getLeaderboardStr(final Context context, final int gameType){
        return context.getString(getLeaderboardId(gameType));
    }


    /**
     * This method allows to retrieve the leaderboards from the servers,
     * and automatically displays it on an overlay of GoogleServices
     * @param activity
     * @param gameType
     */
    public static void showScores(final Activity activity, final int gameType){
        // The user setting is checked first, so with Google Games turned off no connectivity or
        // account check is made.
        if(!Discovery.sUserConfigGoogleGamesEnabled){
            return;
        }

        // When publishing is impossible nothing happens and nothing is buffered; a failed intent
        // request has no failure listener here.
        if(isAbleToPublish(activity)) {
            Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                    .getLeaderboardIntent(getLeaderboardStr(activity, gameType))
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, LEADERBOARD);
                        }
                    });
        }
    }


    /**
     * This method allows to submit the user score in a specific leaderboard
     * @param context
     * @param score
     * @param gameType
     */
    public static void submitUserScore(final Context context, final int score, final int gameType){
        // Public entry point with no buffered action and no listener, so nothing is notified after
        // publishing.
        Logger.d(TAG, "submitUserScore : " + score + " for " + gameType);

        if(!Discovery.sUserConfigGoogleGamesEnabled){
            return;
        }

        // The private overload publishes at once when it can, and buffers the score otherwise.
        submitUserScore(context,
                        getLeaderboardStr(context, gameType),
                        score,
                        null,
                        null);
    }


    /**
     * This method allows to submit the user score in a specific leaderboard
     * @param context
     * @param leaderboardStr
     * @param score
     * @param boa
     * @param listener
     */
    private static void submitUserScore(final Context context, final String leaderboardStr, final int score,
                                        final BufferedOnlineAction boa,
                                        final OnOnlineActionListener listener){
        Logger.d(TAG, "submitUserScore : " + score + " in " + leaderboardStr);

        if(!Discovery.sUserConfigGoogleGamesEnabled){
            return;
        }

        // Scores of 0 or less are neither submitted nor buffered.
        if(score > 0) {
            if (isAbleToPublish(context)) {
                Logger.v(TAG, "submitting user score");

                // submitScore is fired without waiting for its task, so a server-side failure is
                // not seen here.
                Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                        .submitScore(leaderboardStr, score);

                // The listener is told right after the request is issued and gets back the
                // buffered action it was given; callers that pass null skip this step.
                if(listener != null){
                    listener.onOnlineActionPerformed(boa);
                }
            }
            else {
                // Offline or signed out: the score is stored for later and the listener is not
                // called.
                OnlineActionBufferManager.bufferizeUserScore(context, leaderboardStr, score);
            }
        }
        else{
            Logger.vv(TAG, "Score set at 0 points are useless in leaderboards");
        }
    }


    /**
     * This method allows to submit the user score,
     * and automatically displays the new leaderboard,
     * only if the user previous score was overtook
     * @param activity
     * @param leaderboardStr
     * @param score
     * @param boa
     * @param listener
     */
    public static void submitUserScoreAndShowLB(final Activity activity,
                                                final String leaderboardStr, final int score,
                                                final BufferedOnlineAction boa,
                                                final OnOnlineActionListener listener){

        if(!Discovery.sUserConfigGoogleGamesEnabled){
            return;
        }

        // When publishing is impossible, the score goes straight to the buffer and no leaderboard
        // is shown.
        if(isAbleToPublish(activity)) {
            Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                    .loadCurrentPlayerLeaderboardScore(leaderboardStr, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                    .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
                        @Override
                        public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScore>> task) {
                            long currentHighestScore = 0;

                            // A failed load leaves the best at 0: the score is still submitted
                            // and shown.
                            if (task.isSuccessful() && task.getResult() != null &&
                                task.getResult().get() != null) {
                                currentHighestScore = task.getResult().get().getRawScore();
                            }

                            // Submission goes through the private overload, which rechecks
                            // connectivity, may still buffer, and drops scores of 0 or less.
                            submitUserScore(activity, leaderboardStr, score, boa, listener);

                            // The overlay opens only for a new personal best. With a stored best
                            // of 120, a score of 150 shows it, while 120 or 100 does not. After a
                            // failed load the best is 0, so any positive score shows it.
                            if (score > currentHighestScore) {
                                Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                                     .getLeaderboardIntent(leaderboardStr)
                                     .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                         @Override
                                         public void onSuccess(Intent intent) {
                                             activity.startActivityForResult(intent, 1001);
                                         }
                                     });
                            }
                        }
                    });
        }
        else {
            OnlineActionBufferManager.bufferizeUserScore(activity, leaderboardStr, score);
        }
    }


    /**
     * This method allows to retrieve the user datas, in order to complete the local ones
     * by informations coming for example from other terminal
     * @param context
     * @param gameType
     */
    public static void retrieveUserBestScore(final Context context, final int gameType){
        // Both the user setting and the publish check must pass; otherwise nothing is loaded and
        // the cache is left alone.
        if(!Discovery.sUserConfigGoogleGamesEnabled || !isAbleToPublish(context)){
            return;
        }

        final String leaderboardId = getLeaderboardStr(context, gameType);

        Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                .loadCurrentPlayerLeaderboardScore(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScore>> task) {
                        // getResult throws when the task failed, so a failed load is also caught
                        // and logged here, as well as by the failure listener below.
                        try {
                            int currentHighestScore = 0;

                            if (task.getResult() != null &&
                                task.getResult().get() != null) {
                                // The raw score is a long and is narrowed to int for the cache.
                                currentHighestScore = (int) task.getResult().get().getRawScore();
                            }

                            // update the current cached user personal best score ...
                            String currentPlayerId = Discovery.getCurrentPlayerId();
                            // When no leaderboard entry exists, 0 is passed, which never replaces
                            // a higher local best.
                            CacheManager.saveUserBestScore(context, currentPlayerId, currentHighestScore, gameType);
                        }
                        catch (Exception ex) {
                            Logger.e(TAG, "retrieveUserBestScore.failed: ", ex);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception ex) {
                Logger.e(TAG, "retrieveUserBestScore.failed: ", ex);
            }
        });
    }


    /**
     * This method allows to retrieve the overall user rank in leaderboards
     * @param context
     */
    public static void retrieveUserOverallScore(final Context context){
        // Same gate as the best-score refresh: the setting and the publish check must both pass
        // before anything is loaded.
        if(!Discovery.sUserConfigGoogleGamesEnabled || !isAbleToPublish(context)){
            return;
        }

        // game type 0 : overall ranking leaderboard
        final String leaderboardId = getLeaderboardStr(context, GameConfiguration.CONFIG_GENERAL_GAME);

        Games.getLeaderboardsClient(context, GoogleSignIn.getLastSignedInAccount(context))
                .loadCurrentPlayerLeaderboardScore(leaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC)
                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
                    @Override
                    public void onComplete(@NonNull Task<AnnotatedData<LeaderboardScore>> task) {
                        try {
                            if (task.getResult() != null &&
                                task.getResult().get() != null) {
                                final int currentHighestScore = (int) task.getResult().get().getRawScore();
                                // Unlike the best-score refresh, a missing entry or a score of 0
                                // leaves the cached overall score untouched.
                                if (currentHighestScore > 0) {
                                    // update the current cached user overall score ...
                                    String currentPlayerId = Discovery.getCurrentPlayerId();
                                    CacheManager.saveUserOverallScore(context, currentPlayerId, currentHighestScore);
                                }
                            }
                        }
                        catch (Exception ex) {
                            Logger.e(TAG, "retrieveUserOverallScore.failed: ", ex);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception ex) {
                Logger.e(TAG, "retrieveUserOverallScore.failed: ", ex);
            }
        });
    }


    /**
     * This method allows to retrieve the achievements from the servers,
     * and automatically displays it on an overlay of GoogleServices
     * @param activity
     */
    public static void showAchievements(final Activity activity){
        if(!Discovery.sUserConfigGoogleGamesEnabled){
            return;
        }

        // Nothing happens when publishing is impossible; showing achievements is never buffered.
        if(isAbleToPublish(activity)) {
            Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                    .getAchievementsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, ACHIEVEMENTS);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull final Exception ex) {
                            Logger.e(TAG, "showAchievements.failed: ", ex);
                        }
                    });
        }
    }


    /**
     * This method allows to unlock an achievement previously registered on App Console
     * @param appContext
     * @param achievementID
     */
    private static void unlockAchievement(final Context appContext, final String achievementID) {
        // Passes no buffered action and no listener, so only the publish-or-buffer behaviour
        // applies.
        unlockAchievement(appContext, achievementID, null, null);
    }


    /**
     * This method allows to unlock an achievement previously registered on App Console
     * @param appContext
     * @param achievementID
     * @param boa
     * @param listener
     */
    public static void unlockAchievement(final Context appContext, final String achievementID,
                                         final BufferedOnlineAction boa,
                                         final OnOnlineActionListener listener) {

        if(!Discovery.sUserConfigGoogleGamesEnabled){
            return;
        }

        // The unlock is issued without waiting for its task and the listener is called right
        // after. When publishing is impossible, the id is buffered and the listener is not called.
        if(isAbleToPublish(appContext)) {
            Games.getAchievementsClient(appContext, GoogleSignIn.getLastSignedInAccount(appContext))
                    .unlock(achievementID);

            if(listener != null){
                listener.onOnlineActionPerformed(boa);
            }
        }
        else{
            OnlineActionBufferManager.bufferizeAchievement(appContext, achievementID);
        }
    }


    /**
     * Each unlock helper resolves its achievement id from a string resource and goes through the
     * private overload, so the same setting and buffering rules apply.
     */
    public static void unlockFirstGridAchievement(final Context appContext){
        unlockAchievement(appContext, appContext.getString(R.string.achievement_first_grid_solved));
    }


    public static void unlockFirstBombAchievement(final Context appContext){
        unlockAchievement(appContext, appContext.getString(R.string.achievement_first_bomb));
    }


    public static void unlockCuriosityAchievement(final Context appContext){
        unlockAchievement(appContext, appContext.getString(R.string.achievement_curiosity));
    }


    public static void unlockAlzheimerAchievement(final Context appContext){
        unlockAchievement(appContext, appContext.getString(R.string.achievement_alzheimer));
    }


    public static void unlockPerseveranceAchievement(final Context appContext){
        unlockAchievement(appContext, appContext.getString(R.string.achievement_perseverance));
    }


    public static void unlockCoffeeBreakAchievement(final Context appContext){
        unlockAchievement(appContext, appContext.getString(R.string.achievement_coffee_break));
    }


    public static void unlockMinesweeperAchievement(final Context appContext){
        unlockAchievement(appContext, appContext.getString(R.string.achievement_minesweeper));
    }


    /**
     * This method allows to increment by the given steps an achievement previously registered on App Console
     * @param appContext
     * @param achievementID
     * @param steps
     */
    private static void incrementAchievement(final Context appContext, final String achievementID, final int steps) {
        // Like the unlock overload, this passes no buffered action and no listener.
        incrementAchievement(appContext, achievementID, steps, null, null);
    }


    /**
     * This method allows to increment by the given steps an achievement previously registered on App Console
     * @param appContext
     * @param achievementID
     * @param steps
     * @param boa
     * @param listener
     */
    public static void incrementAchievement(final Context appContext, final String achievementID, final int steps,
                                            final BufferedOnlineAction boa,
                                            final OnOnlineActionListener listener) {

        if(!Discovery.sUserConfigGoogleGamesEnabled){
            return;
        }

        if(isAbleToPublish(appContext)) {
            // A step count of 0 or less sends nothing, yet the listener is still told the action
            // was performed.
            if (steps > 0) {
                Games.getAchievementsClient(appContext, GoogleSignIn.getLastSignedInAccount(appContext))
                        .increment(achievementID, steps);
            }

            if(listener != null){
                listener.onOnlineActionPerformed(boa);
            }
        }
        else {
            // Buffered with the step count as given, including 0 or less.
            OnlineActionBufferManager.bufferizeAchievement(appContext, achievementID, steps);
        }
    }


    public static void incrementGridSolverAchievements(final Context appContext){
        // Three separate one-step increments; each achievement is published or buffered on its
        // own.
        GoogleApiManager.incrementAchievement(appContext, appContext.getString(R.string.achievement_grid_solver_junior), 1);
        GoogleApiManager.incrementAchievement(appContext, appContext.getString(R.string.achievement_grid_solver_senior), 1);
        GoogleApiManager.incrementAchievement(appContext, appContext.getString(R.string.achievement_grid_master),        1);
    }


    /**
     * The count is sent as the step count, so a count of 0 sends nothing to the server.
     */
    public static void incrementBombMasterAchievement(final Context appContext, final int count){
        GoogleApiManager.incrementAchievement(appContext, appContext.getString(R.string.achievement_bomb_master), count);
    }


    public static void incrementGridKillerAchievement(final Context appContext, final int count){
        GoogleApiManager.incrementAchievement(appContext, appContext.getString(R.string.achievement_grid_killer), count);
    }


    /**
     * Returns a string resource id, not the leaderboard text; getLeaderboardStr resolves it into
     * the id string Play Games expects.
     */
    private static int getLeaderboardId(final int gameType){
        int leaderboardId = R.string.leaderboard_overall_ranking;

        // game type 1 : classic, 2 : timer, anything else : overall ranking
        if(gameType == GameConfiguration.CONFIG_CLASSIC_GAME){
            leaderboardId = R.string.leaderboard_classic;
        }
        else if(gameType == GameConfiguration.CONFIG_TIMER_GAME){
            leaderboardId = R.string.leaderboard_timer;
        }

        return leaderboardId;
    }


    /**
     * This callback is used to notify the result of the sign-in procedure
     */
    public interface OnGoogleSignInListener {

        /**
         * Called when the sign-in procedure is finished.
         * @param isSignedIn : information about sign-in status of the player.
         * @param account : optional firebase user currently signed in.
         */
        void onSignIn(boolean isSignedIn, @Nullable FirebaseUser account);
    }
}
