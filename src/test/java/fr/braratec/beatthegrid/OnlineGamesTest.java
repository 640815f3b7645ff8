/*
 * Drives MainActivity, the dialogs it opens and GameActivity under Robolectric, with the Google
 * sign-in, Firebase auth, leaderboards and achievements classes whose static records are reset
 * before each test and read afterwards. Robolectric does not run an activity started for a result,
 * so the helpers pull each request from the shadow, build the dialog activity themselves and feed
 * its result back with receiveResult. They then idle the main looper so that posted work runs. The
 * network is switched through GameScreenTest.setNetwork, and an HTTP server set up in setUp
 * answers the store-page check. The tests check the screen, the cache-held buffers and what the
 * services recorded, after sign-in, sign-out, the settings switch, the online features dialog, a
 * finished game, and offline play replayed once the network returns.
 */
package fr.braratec.beatthegrid;

import static fr.braratec.beatthegrid.GameScreenTest.click;
import static fr.braratec.beatthegrid.GameScreenTest.grid;
import static fr.braratec.beatthegrid.GameScreenTest.play;
import static fr.braratec.beatthegrid.GameScreenTest.points;
import static fr.braratec.beatthegrid.GameScreenTest.setNetwork;
import static fr.braratec.beatthegrid.GameScreenTest.settle;
import static fr.braratec.beatthegrid.GameScreenTest.text;
import static fr.braratec.beatthegrid.GameScreenTest.waitForGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.firebase.auth.FirebaseAuth;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import fr.braratec.beatthegrid.dialogs.CustomDialog;
import fr.braratec.beatthegrid.dialogs.GameModeDialog;
import fr.braratec.beatthegrid.dialogs.OnlineFeaturesDialog;
import fr.braratec.beatthegrid.dialogs.UserConfigDialog;
import fr.braratec.beatthegrid.managers.CacheManager;
import fr.braratec.beatthegrid.managers.NetworkManager;
import fr.braratec.beatthegrid.managers.WordSolution;
import fr.braratec.beatthegrid.online.GoogleApiManager;
import fr.braratec.beatthegrid.online.buffer.BufferedAchievement;
import fr.braratec.beatthegrid.online.buffer.BufferedIncrementalAchievement;
import fr.braratec.beatthegrid.online.buffer.BufferedUserScore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Google Play games through the stand-ins, each job from MainActivity: sign-in (the sign-in screen
 * answers MainActivity's request), sign-out, the setting that turns it off, the online features
 * dialog, a game's end, and the actions buffered offline then replayed. The stand-ins' records
 * show what was submitted, unlocked and incremented.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineGamesTest {

    private Context mContext;
    /**
     * Started in setUp and stopped in tearDown, so each test has its own server.
     */
    private HttpServer mServer;

    @Before
    public void setUp() throws IOException {
        mContext = RuntimeEnvironment.getApplication();
        TestSupport.registerSounds(mContext);
        // The sign-in, auth, leaderboard and achievement records are static, so they are cleared
        // here; otherwise accounts, scores and unlocks from an earlier test would show up in this
        // one.
        GoogleSignIn.reset();
        FirebaseAuth.reset();
        LeaderboardsClient.reset();
        AchievementsClient.reset();
        // Screens of earlier tests still listening would hear this test's network changes.
        ReflectionHelpers.setStaticField(NetworkManager.class, "mListeners", null);
        // The tutorial was played, so "new game" opens the game mode dialog.
        CacheManager.saveTutorialPlayState(mContext, false);
        // Online, the main screen checks the store page for an update: it is served on loopback
        // (this version is the latest).
        mServer = TestSupport.serve(200, "<div itemprop=\"softwareVersion\">1.0</div>");
        // Every test starts online, and the offline test switches the network off itself.
        setNetwork(mContext, true);
    }

    @After
    public void tearDown() {
        TestSupport.stop(mServer);
    }

    @Test
    public void signInConnectsFetchesTheScoresAndReplaysTheBuffer() {
        // Scores Ann made on another device, and a saved game reloaded while signed out.
        submitFromAnotherDevice(string(R.string.leaderboard_classic), 120);
        submitFromAnotherDevice(string(R.string.leaderboard_timer), 90);
        submitFromAnotherDevice(string(R.string.leaderboard_overall_ranking), 40);
        // A saved game in the cache enables the load button. Loading it while signed out buffers
        // the coffee-break achievement instead of unlocking it, as the asserts after leave check.
        CacheManager.saveConfigOnCache(mContext, new GameConfiguration(1, -1));
        final ActivityController<MainActivity> first = start();
        click(first.get().findViewById(R.id.button_load_previous_game));
        // Loading the saved game finishes the main screen, so leave checks that and takes it
        // through its remaining lifecycle.
        leave(first);
        assertEquals(Arrays.asList(new BufferedAchievement(string(R.string.achievement_coffee_break))),
                CacheManager.getAchievementsFromCache(mContext));
        assertFalse(AchievementsClient.isUnlocked(string(R.string.achievement_coffee_break)));

        // A fresh main screen, which the replay must run on after sign-in.
        final MainActivity main = start().get();
        assertSignedOutScreen(main);
        final ShadowActivity.IntentForResult request = signIn(main, Activity.RESULT_OK, account("Ann", "code1"));
        // The sign-in request must carry the web client id as its server client id.
        assertEquals(string(R.string.default_web_client_id),
                request.intent.getStringExtra(GoogleSignInClient.EXTRA_SERVER_CLIENT_ID));

        assertEquals("Ann", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertEquals(main.getString(R.string.connected_as, "Ann"), text(main.findViewById(R.id.textView_gplay_user)));
        assertTrue(main.findViewById(R.id.button_show_scores).isEnabled());
        assertTrue(main.findViewById(R.id.button_show_online_games).isEnabled());
        assertEquals(main.getString(R.string.button_disconnection), text(main.findViewById(R.id.button_connection)));
        // The cached best scores are keyed by this player id. Mode 1 must hold the classic best of
        // 120, mode 2 the timer best of 90, and the overall score must be 40.
        final String player = Discovery.getCurrentPlayerId();
        assertEquals(120, CacheManager.getUserBestScore(mContext, player, 1));
        assertEquals(90, CacheManager.getUserBestScore(mContext, player, 2));
        assertEquals(40, CacheManager.getUserOverallScore(mContext, player));
        // The achievement buffered earlier is unlocked by the replay and then removed from the
        // cache.
        assertTrue(AchievementsClient.isUnlocked(string(R.string.achievement_coffee_break)));
        assertTrue(CacheManager.getAchievementsFromCache(mContext).isEmpty());
    }

    @Test
    public void failedSignInShowsTheErrorDialog() {
        final MainActivity main = start().get();
        signIn(main, Activity.RESULT_CANCELED, null);
        // The expected message is taken from what the sign-in API returns for a null intent,
        // rather than from fixed text.
        assertAlert(main, Auth.GoogleSignInApi.getSignInResultFromIntent(null).getStatus().getStatusMessage());
        assertSignedOutScreen(main);

        // A known failure code has its own message.
        signIn(main, 10002, null);
        assertAlert(main, main.getString(R.string.gamehelper_sign_in_failed));
        assertNull(GoogleSignIn.getLastSignedInAccount(mContext));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signOutResetsTheScreen() {
        final MainActivity main = start().get();
        signIn(main, Activity.RESULT_OK, account("Ann", "code1"));
        // When signed in, the same button signs out.
        click(main.findViewById(R.id.button_connection));

        assertNull(GoogleSignIn.getLastSignedInAccount(mContext));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertSignedOutScreen(main);
        // Signing out must not start the sign-in screen again.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void googleGamesOffInTheSettingsKeepsEveryCallSilent() {
        // A saved game is present so that its reload can be checked once Google games is off.
        CacheManager.saveConfigOnCache(mContext, new GameConfiguration(1, -1));
        final ActivityController<MainActivity> controller = start();
        final MainActivity main = controller.get();
        signIn(main, Activity.RESULT_OK, account("Ann", "code1"));

        click(main.findViewById(R.id.imageView_user_config));
        final ShadowActivity.IntentForResult request = lastForResult(main, UserConfigDialog.class.getName());
        // The main screen is paused while the settings screen is in front and resumed once the
        // result is back, following the usual lifecycle.
        controller.pause();
        final UserConfigDialog settings = Robolectric.buildActivity(UserConfigDialog.class, request.intent).setup().get();
        // The row at index 4 is the one whose click turns Google games off, as the asserts below
        // show.
        click(settings.getListView().getChildAt(4));
        // Backing out finishes the settings screen and sets the result that is handed to the main
        // screen next.
        settings.onBackPressed();
        shadowOf(main).receiveResult(request.intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        controller.resume();
        // Runs the work posted on resume, which includes signing out.
        shadowOf(Looper.getMainLooper()).idle();

        // Turning it off signed out; the connection button stays off, even when the network returns.
        assertFalse(Discovery.sUserConfigGoogleGamesEnabled);
        assertNull(GoogleSignIn.getLastSignedInAccount(mContext));
        assertFalse(main.findViewById(R.id.button_connection).isEnabled());
        // A network drop and return re-enables the connection button when Google games is on, so
        // the button staying off here shows that the setting wins.
        setNetwork(mContext, false);
        setNetwork(mContext, true);
        assertFalse(main.findViewById(R.id.button_connection).isEnabled());
        assertFalse(main.findViewById(R.id.button_show_scores).isEnabled());

        // Reloading the saved game neither unlocks nor buffers its achievement.
        click(main.findViewById(R.id.button_load_previous_game));
        assertFalse(AchievementsClient.isUnlocked(string(R.string.achievement_coffee_break)));
        // Null rather than empty: nothing was ever written to the achievement buffer.
        assertNull(CacheManager.getAchievementsFromCache(mContext));
    }

    @Test
    public void aBufferedScoreIsSentAndShownWhenItsBoardCannotBeRead() {
        // A timer score is waiting in the buffer, and every leaderboard load fails, so after
        // sign-in the player's current best on that board cannot be read.
        CacheManager.saveScoreOnCache(mContext, new BufferedUserScore(string(R.string.leaderboard_timer), 70));
        LeaderboardsClient.setLoadsFail(true);
        final MainActivity main = start().get();
        signIn(main, Activity.RESULT_OK, account("Ann", "code1"));

        // The buffered 70 is still submitted, its board is still shown, and the buffer is emptied.
        assertEquals(Long.valueOf(70), LeaderboardsClient.getSubmittedScore(string(R.string.leaderboard_timer)));
        assertLeaderboard(lastForResult(main, null), string(R.string.leaderboard_timer));
        assertTrue(CacheManager.getScoresFromCache(mContext).isEmpty());
    }

    @Test
    public void scoresButtonOpensTheOnlineFeaturesWhoseButtonsShowTheirScreens() {
        final MainActivity main = start().get();
        signIn(main, Activity.RESULT_OK, account("Ann", "code1"));

        // Each call clicks the scores button again and opens the online features dialog anew.
        assertLeaderboard(showOnlineFeature(main, R.id.button_show_overall_leaderboard), string(R.string.leaderboard_overall_ranking));
        assertLeaderboard(showOnlineFeature(main, R.id.button_show_classic_leaderboard), string(R.string.leaderboard_classic));
        assertLeaderboard(showOnlineFeature(main, R.id.button_show_timer_leaderboard), string(R.string.leaderboard_timer));
        final ShadowActivity.IntentForResult achievements = showOnlineFeature(main, R.id.button_show_achievements);
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, achievements.intent.getAction());
    }

    @Test
    public void gameEndSubmitsTheScoresShowsTheBoardAndUnlocksTheAchievements() {
        final ActivityController<MainActivity> controller = start();
        signIn(controller.get(), Activity.RESULT_OK, account("Ann", "code1"));
        // The game is played while signed in and online, so every action goes straight to the
        // services.
        final GameActivity game = startClassicGame(controller);
        final PlayedGame played = playWholeGrid(game);

        assertEquals(Long.valueOf(played.mTotal), LeaderboardsClient.getSubmittedScore(string(R.string.leaderboard_classic)));
        // The overall board gets the total divided by the divider with integer division. For
        // example, a total of 257 with a divider of 10 would submit 25.
        assertEquals(Long.valueOf(played.mTotal / game.getResources().getInteger(R.integer.config_overall_score_divider)),
                LeaderboardsClient.getSubmittedScore(string(R.string.leaderboard_overall_ranking)));
        // A new best: the game shows its leaderboard.
        assertLeaderboard(lastForResult(game, null), string(R.string.leaderboard_classic));
        assertPlayedGameAchievements(played);
        // Null means nothing was ever buffered, because the game was online throughout.
        assertNull(CacheManager.getScoresFromCache(mContext));
        assertNull(CacheManager.getIncrementalAchievementsFromCache(mContext));
    }

    @Test
    public void offlineActionsAreBufferedThenReplayedOnceOnline() {
        final ActivityController<MainActivity> controller = start();
        signIn(controller.get(), Activity.RESULT_OK, account("Ann", "code1"));
        // Still signed in, but offline while the grid is played.
        setNetwork(mContext, false);
        final GameActivity game = startClassicGame(controller);
        final PlayedGame played = playWholeGrid(game);

        // Nothing reached the games service; everything waits in the cache, in the order made.
        assertNull(LeaderboardsClient.getSubmittedScore(string(R.string.leaderboard_classic)));
        // Offline, the game shows no leaderboard.
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        final int overall = played.mTotal / game.getResources().getInteger(R.integer.config_overall_score_divider);
        // The classic score comes before the overall score, in the order the game end made them.
        assertEquals(Arrays.asList(new BufferedUserScore(string(R.string.leaderboard_classic), played.mTotal),
                new BufferedUserScore(string(R.string.leaderboard_overall_ranking), overall)),
                CacheManager.getScoresFromCache(mContext));
        // The incremental steps are buffered in this order: grid killer, the three grid solvers,
        // then bomb master with one step per bomb used.
        final List<BufferedIncrementalAchievement> steps = new ArrayList<>();
        steps.add(new BufferedIncrementalAchievement(string(R.string.achievement_grid_killer), 1));
        steps.add(new BufferedIncrementalAchievement(string(R.string.achievement_grid_solver_junior), 1));
        steps.add(new BufferedIncrementalAchievement(string(R.string.achievement_grid_solver_senior), 1));
        steps.add(new BufferedIncrementalAchievement(string(R.string.achievement_grid_master), 1));
        steps.add(new BufferedIncrementalAchievement(string(R.string.achievement_bomb_master), played.mUsedBombs));
        assertEquals(steps, CacheManager.getIncrementalAchievementsFromCache(mContext));
        // Only contains is checked, because other one-off achievements can sit beside the first
        // grid solved, depending on whether a bomb was used.
        assertTrue(CacheManager.getAchievementsFromCache(mContext).contains(
                new BufferedAchievement(string(R.string.achievement_first_grid_solved))));

        // Back home, the network returns: the buffer is replayed one action after the other.
        game.onBackPressed();
        // Backing out of the game starts the main screen. It is built by hand from that intent,
        // and the game's start list is cleared.
        final Intent home = shadowOf(game).getNextStartedActivity();
        shadowOf(game).clearNextStartedActivities();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Still offline, so the rebuilt main screen has not sent the buffer.
        assertNull(LeaderboardsClient.getSubmittedScore(string(R.string.leaderboard_classic)));
        setNetwork(mContext, true);
        // The network returning starts the replay, and idling runs it to the end, one action after
        // another.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Long.valueOf(played.mTotal), LeaderboardsClient.getSubmittedScore(string(R.string.leaderboard_classic)));
        assertEquals(Long.valueOf(overall), LeaderboardsClient.getSubmittedScore(string(R.string.leaderboard_overall_ranking)));
        assertPlayedGameAchievements(played);
        assertTrue(CacheManager.getScoresFromCache(mContext).isEmpty());
        assertTrue(CacheManager.getAchievementsFromCache(mContext).isEmpty());
        assertTrue(CacheManager.getIncrementalAchievementsFromCache(mContext).isEmpty());
        // Each replayed score is a new best, so its leaderboard is shown.
        final List<String> shown = new ArrayList<>();
        // Drains every activity the main screen started for a result, and each one must be a
        // leaderboard screen.
        for (ShadowActivity.IntentForResult request; (request = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, request.intent.getAction());
            shown.add(request.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        }
        // Exactly two boards are shown, classic and overall, one for each replayed score.
        assertEquals(2, shown.size());
        assertTrue(shown.contains(string(R.string.leaderboard_classic)));
        assertTrue(shown.contains(string(R.string.leaderboard_overall_ranking)));
    }

    // ---------------------------------------------------------------------------------------------
    // Driving the app.
    // ---------------------------------------------------------------------------------------------

    /** What a played grid used. */
    private static final class PlayedGame {
        /**
         * The score the test expects, built from the word points plus the bonus for unused bombs.
         */
        int mTotal;
        /**
         * Words played as bombs, which are also the expected bomb-master steps.
         */
        int mUsedBombs;
        /**
         * The grid's goal, which the total must reach for the grid-killer step.
         */
        int mGoal;
    }

    private String string(int id) {
        return mContext.getString(id);
    }

    /**
     * MainActivity, as the launcher starts it.
     */
    private ActivityController<MainActivity> start() {
        // Built from the package's launch intent. Idling runs the startup work the screen posts,
        // such as the store-page check.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName())).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * The main screen finished itself: it goes through the rest of its life.
     */
    private static void leave(ActivityController<MainActivity> controller) {
        // Fails unless the main screen finished itself. The pause, stop and destroy calls then
        // complete its lifecycle as the framework would.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    /**
     * The answer of the sign-in screen for an account.
     */
    private static Intent account(String name, String serverAuthCode) {
        // The extras that the sign-in classes read back as the account's display name and server
        // auth code.
        return new Intent().putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, name)
                .putExtra(GoogleSignInAccount.EXTRA_SERVER_AUTH_CODE, serverAuthCode);
    }

    /**
     * A score the games service already holds, sent from another device of the player.
     */
    private void submitFromAnotherDevice(String leaderboardId, int score) {
        // The sign-in result for this answer makes getLastSignedInAccount return the account used
        // on the next line. The reset afterwards lets the app start signed out.
        Auth.GoogleSignInApi.getSignInResultFromIntent(account("Ann", "code0"));
        Games.getLeaderboardsClient(mContext, GoogleSignIn.getLastSignedInAccount(mContext)).submitScore(leaderboardId, score);
        GoogleSignIn.reset();
    }

    /**
     * The connection button, then the sign-in screen's answer handed back to the main screen.
     */
    private static ShadowActivity.IntentForResult signIn(MainActivity main, int resultCode, Intent answer) {
        click(main.findViewById(R.id.button_connection));
        final ShadowActivity.IntentForResult request = lastForResult(main, null);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, request.intent.getAction());
        // The request code must be GOOGLE_API_RC_SIGN_IN for MainActivity to route the result to
        // its sign-in handling.
        assertEquals(GoogleApiManager.GOOGLE_API_RC_SIGN_IN, request.requestCode);
        shadowOf(main).receiveResult(request.intent, resultCode, answer);
        // Runs the work the result posts, such as the Firebase sign-in, the score fetch and the
        // replay, before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    /**
     * The activity started last, for a result, of the given class when one is named; it is taken
     * from the started activities too (Robolectric lists every start in both, latest first).
     */
    private static ShadowActivity.IntentForResult lastForResult(Activity activity, String className) {
        // Taking the entry from both lists keeps them in step, so the next read of either list
        // sees the following start.
        final ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(request.intent, shadowOf(activity).getNextStartedActivity());
        if (className != null) {
            assertEquals(className, request.intent.getComponent().getClassName());
        }
        return request;
    }

    private static void assertSignedOutScreen(MainActivity main) {
        assertEquals(main.getString(R.string.offline), text(main.findViewById(R.id.textView_gplay_user)));
        assertEquals(main.getString(R.string.button_connection), text(main.findViewById(R.id.button_connection)));
        // The button's tag must read "0" in the signed-out state.
        assertEquals("0", main.findViewById(R.id.button_connection).getTag());
        assertTrue(main.findViewById(R.id.button_connection).isEnabled());
        assertFalse(main.findViewById(R.id.button_show_scores).isEnabled());
        assertFalse(main.findViewById(R.id.button_show_online_games).isEnabled());
    }

    private static void assertAlert(MainActivity main, String message) {
        final ShadowActivity.IntentForResult alert = lastForResult(main, CustomDialog.class.getName());
        // The message must arrive in the dialog's text extra.
        assertEquals(message, alert.intent.getStringExtra(CustomDialog.EXTRA_TEXT_CONTENT));
    }

    private static void assertLeaderboard(ShadowActivity.IntentForResult request, String leaderboardId) {
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, request.intent.getAction());
        assertEquals(leaderboardId, request.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
    }

    /**
     * The scores button, then one button of the online features dialog: returns what the main
     * screen started with the dialog's answer.
     */
    private static ShadowActivity.IntentForResult showOnlineFeature(MainActivity main, int buttonId) {
        // The scores button opens the online features dialog for a result.
        click(main.findViewById(R.id.button_show_scores));
        final ShadowActivity.IntentForResult request = lastForResult(main, OnlineFeaturesDialog.class.getName());
        final ActivityController<OnlineFeaturesDialog> controller =
                Robolectric.buildActivity(OnlineFeaturesDialog.class, request.intent).setup();
        final OnlineFeaturesDialog dialog = controller.get();
        click(dialog.findViewById(buttonId));
        // Clicking a button finishes the dialog and sets the result that tells the main screen
        // which screen to open.
        assertTrue(dialog.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(main).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The screen the main screen started from the dialog's answer.
        return lastForResult(main, null);
    }

    /**
     * "New game", classic in the game mode dialog, then the game screen the main screen started,
     * once its grid is shown.
     */
    private static GameActivity startClassicGame(ActivityController<MainActivity> main) {
        // Animations off: the validate button's pulse never ends when they are on (left to the
        // game screen's owners), and the online jobs do not depend on them.
        Discovery.sUserConfigAnimationsEnabled = false;
        // "New game" opens the game mode dialog because setUp marked the tutorial as played.
        click(main.get().findViewById(R.id.button_start_game));
        final ShadowActivity.IntentForResult request = lastForResult(main.get(), GameModeDialog.class.getName());
        final ActivityController<GameModeDialog> controller = Robolectric.buildActivity(GameModeDialog.class, request.intent).setup();
        final GameModeDialog dialog = controller.get();
        click(dialog.findViewById(R.id.layout_classic_game));
        controller.pause().stop().destroy();
        // The dialog's answer makes the main screen start the game screen and finish itself, as
        // the next asserts check.
        shadowOf(main.get()).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        final Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        leave(main);
        final GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        // Blocks until the grid is shown.
        waitForGrid(game);
        // Clears the starts made while the game screen set up, so later reads on the game see only
        // what the game end started.
        shadowOf(game).clearNextStartedActivities();
        return game;
    }

    /**
     * Plays every word of the grid's solution, up to the score screen.
     */
    private static PlayedGame playWholeGrid(GameActivity game) {
        final PlayedGame played = new PlayedGame();
        // The bombs available at the start, which are needed to count the unused ones.
        final int bombs = game.getResources().getInteger(R.integer.config_max_bombs_available);
        played.mGoal = grid(game).getGridGoal();
        for (WordSolution solution : grid(game).getBaseSolutionMatrix()) {
            play(game, solution);
            // Points depend only on the word's length, as GameScreenTest.points computes them.
            played.mTotal += points(game, solution.getSolutionStr().length());
            played.mUsedBombs += solution.isBombing() ? 1 : 0;
        }
        // Each unused bomb adds the configured points. For example, 3 available and 1 used would
        // leave 2 unused, adding twice the per-bomb value.
        played.mTotal += (bombs - played.mUsedBombs) * game.getResources().getInteger(R.integer.config_points_per_unused_bomb);
        // Lets the game end run, so the score screen is shown and the scores and achievements are
        // sent or buffered.
        settle();
        assertTrue(GameScreenTest.fragment(game, "ScoreFragment").isVisible());
        assertEquals(View.VISIBLE, GameScreenTest.fragment(game, "ScoreFragment").getView().getVisibility());
        return played;
    }

    /**
     * The achievements of a whole grid played: the first grid, the grid solvers, the grid killer
     * (goal reached), the bombs used, and the minesweeper when none was.
     */
    private void assertPlayedGameAchievements(PlayedGame played) {
        // The grid-killer step is only expected when the total reaches the goal.
        assertTrue(played.mTotal >= played.mGoal);
        assertTrue(AchievementsClient.isUnlocked(string(R.string.achievement_first_grid_solved)));
        assertEquals(1, AchievementsClient.getSteps(string(R.string.achievement_grid_solver_junior)));
        assertEquals(1, AchievementsClient.getSteps(string(R.string.achievement_grid_solver_senior)));
        assertEquals(1, AchievementsClient.getSteps(string(R.string.achievement_grid_master)));
        assertEquals(1, AchievementsClient.getSteps(string(R.string.achievement_grid_killer)));
        assertEquals(played.mUsedBombs, AchievementsClient.getSteps(string(R.string.achievement_bomb_master)));
        // Minesweeper is unlocked only when no bomb was used, and first bomb only when at least
        // one was.
        assertEquals(played.mUsedBombs == 0, AchievementsClient.isUnlocked(string(R.string.achievement_minesweeper)));
        assertEquals(played.mUsedBombs > 0, AchievementsClient.isUnlocked(string(R.string.achievement_first_bomb)));
    }
}
