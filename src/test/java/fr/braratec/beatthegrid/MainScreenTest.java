/*
 * Robolectric tests that drive the app from the launcher's MainActivity and check what each
 * control on the main screen leads to: the game screen's configuration, the dialogs' results, the
 * language switch, the settings, the help pages and the reload of a saved game. Each test starts
 * an activity, acts on its views with click, tap or swipe, then reads the intents the activity
 * started from its Robolectric shadow and builds the next activity from them. A dialog's result
 * reaches the main screen only through answer. Time moves only through idle, which steps the main
 * looper in 16 ms frames while the choreographer stays paused. The reload tests read mLeftBoard,
 * which leaveAClassicGame fills.
 */
package fr.braratec.beatthegrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import fr.braratec.beatthegrid.dialogs.CountryDialog;
import fr.braratec.beatthegrid.dialogs.CustomDialog;
import fr.braratec.beatthegrid.dialogs.GameModeDialog;
import fr.braratec.beatthegrid.dialogs.HelpDialog;
import fr.braratec.beatthegrid.dialogs.UserConfigDialog;
import fr.braratec.beatthegrid.managers.CacheManager;
import fr.braratec.beatthegrid.managers.GridManager;
import fr.braratec.beatthegrid.managers.NetworkManager;

import java.time.Duration;
import java.util.Locale;

/**
 * The main screen's jobs, each from MainActivity started as the launcher does, with the dialogs
 * driven as a user does: the dialog activity is built from the intent MainActivity started, its
 * views are clicked, and its result is handed back to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /**
     * The application context, set again before each test; it serves the cache reads and writes,
     * the system services and the reference strings.
     */
    private Context mContext;
    /** The board of the last game left by {@link #leaveAClassicGame()}. */
    private String mLeftBoard;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestSupport.registerSounds(mContext);
        // Frames come only as the test moves the clock, so the title firework, which never ends,
        // cannot keep the main looper running on its own.
        ShadowChoreographer.setPaused(true);
        // Offline, so the main screen checks no update and the tests reach no outside host.
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // This runs after the shadow connectivity manager is left with no active network, so the
        // network type it records from the context is the offline one.
        NetworkManager.initCurrentNetworkType(mContext);
    }

    @Test
    public void titleHasItsFireworkShakesWhenTappedAndBackCloses() {
        final MainActivity main = start().get();
        final ImageView title = (ImageView) main.findViewById(R.id.imageView_title);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertNotNull(title.getDrawable());

        // The firework is drawn into the frame behind the title, a moment after the first layout.
        final ViewGroup belowTitle = (ViewGroup) main.findViewById(R.id.frameLayout_below_title);
        // Right after start no frame has run past the firework's offset, so the frame below the
        // title is still empty.
        assertEquals(0, belowTitle.getChildCount());
        // The 200 ms on top of the offset leave room for the layout frame; idle rounds up to whole
        // 16 ms frames.
        idle(main.getResources().getInteger(R.integer.config_title_animation_offset_ms) + 200);
        assertEquals(1, belowTitle.getChildCount());

        click(title);
        idle(main.getResources().getInteger(R.integer.config_title_vibration_offset_delay_ms));
        // The vibration starts only after its configured delay, so the clock is moved by that
        // delay before the vibrator is checked.
        assertTrue(vibrating());
        // The shake may begin a frame or more after the vibration, so up to 10 frames (160 ms) are
        // polled for a non-zero horizontal offset rather than testing a single frame.
        boolean shaken = false;
        for (int i = 0; i < 10 && !shaken; i++) {
            idle(16);
            shaken = title.getTranslationX() != 0;
        }
        assertTrue(shaken);
        // Once the whole shake has run, the title is back at its place and the vibrator has
        // stopped.
        idle(main.getResources().getInteger(R.integer.config_title_vibration_animation_duration_ms));
        assertEquals(0f, title.getTranslationX(), 0f);
        assertFalse(vibrating());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newGameStartsTheDemoFirstThenTheChosenMode() {
        final MainActivity first = start().get();
        // With a fresh cache the tutorial counts as not yet played, so New game goes straight to
        // the classic demo with no mode dialog.
        click(first.findViewById(R.id.button_start_game));
        assertGame(first, GameConfiguration.CONFIG_CLASSIC_GAME, GameConfiguration.CONFIG_DEMO_GAME);
        assertTrue(first.isFinishing());

        // The tutorials have been played: the game mode dialog asks.
        CacheManager.saveTutorialPlayState(mContext, false);
        // Both tutorials are marked as played, so from here New game opens the game mode dialog.
        CacheManager.saveTimerTutorialPlayState(mContext, false);
        assertGame(chooseGameMode(start().get(), R.id.layout_classic_game),
                GameConfiguration.CONFIG_CLASSIC_GAME, GameConfiguration.CONFIG_NEW_GAME);
        assertGame(chooseGameMode(start().get(), R.id.layout_timer_game),
                GameConfiguration.CONFIG_TIMER_GAME, GameConfiguration.CONFIG_NEW_GAME);
        // Zero picks the dialog's last view, the demo button, which still leads to the classic
        // demo.
        assertGame(chooseGameMode(start().get(), 0),
                GameConfiguration.CONFIG_CLASSIC_GAME, GameConfiguration.CONFIG_DEMO_GAME);

        final MainActivity main = start().get();
        // Back in the mode dialog cancels it: the main screen receives RESULT_CANCELED, starts
        // nothing and stays open.
        final ShadowActivity.IntentForResult request = open(main, R.id.button_start_game, GameModeDialog.class);
        final GameModeDialog dialog = show(GameModeDialog.class, request.intent);
        dialog.onBackPressed();
        answer(main, request, dialog);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void flagSwitchesTheLanguageOfTheMainScreenTheNextGameAndTheNextStart() {
        final Locale device = Locale.getDefault();
        final Context french = localized(Locale.FRANCE);
        // The French and default strings must differ, or the language assertions below could pass
        // without any switch.
        assertNotEquals(mContext.getString(R.string.button_new_game), french.getString(R.string.button_new_game));

        final ActivityController<MainActivity> controller = start();
        final MainActivity main = controller.get();
        // The test expects the device language to be English, and switchLanguage checks the same
        // on the country dialog.
        assertFlag(main, R.drawable.ic_flag_en);
        switchLanguage(controller, R.id.imageView_flag_fr);
        assertEquals(Locale.FRANCE, Locale.getDefault());
        assertEquals(Locale.FRANCE, CacheManager.getSelectedLocaleFromCache(mContext));
        assertEquals(french.getString(R.string.button_new_game), text(main.findViewById(R.id.button_start_game)));
        assertFlag(main, R.drawable.ic_flag_fr);

        // The next game takes its words from the French table.
        CacheManager.saveTutorialPlayState(mContext, false);
        // The game's grid is read through its private mGridManager field; its language must be the
        // French value of table_language.
        final GameActivity game = buildGame(assertGame(chooseGameMode(main, R.id.layout_classic_game),
                GameConfiguration.CONFIG_CLASSIC_GAME, GameConfiguration.CONFIG_NEW_GAME));
        assertEquals(french.getString(R.string.table_language),
                ((GridManager) ReflectionHelpers.getField(game, "mGridManager")).getGrid().getLanguage());

        // The next start: the process begins in the device language, and the application applies
        // the saved one again.
        Locale.setDefault(device);
        // The resources' configuration is set back to the device locale as well, so only the
        // application's own start can bring French back.
        final Configuration configuration = mContext.getResources().getConfiguration();
        configuration.setLocale(device);
        mContext.getResources().updateConfiguration(configuration, mContext.getResources().getDisplayMetrics());
        ((Discovery) mContext).onCreate();
        // Running the application's onCreate again reapplies the saved locale, as a new process
        // would.
        assertEquals(Locale.FRANCE, Locale.getDefault());
        final MainActivity next = start().get();
        assertEquals(french.getString(R.string.button_new_game), text(next.findViewById(R.id.button_start_game)));
        assertFlag(next, R.drawable.ic_flag_fr);
    }

    @Test
    public void settingsRowsToggleAndAreSavedAndAnimationsOffStopsTheFirework() {
        final ActivityController<MainActivity> controller = start();
        final MainActivity main = controller.get();
        final ViewGroup belowTitle = (ViewGroup) main.findViewById(R.id.frameLayout_below_title);
        // The firework has to be running first, so that the test later shows it stopping.
        idle(main.getResources().getInteger(R.integer.config_title_animation_offset_ms) + 200);
        assertEquals(1, belowTitle.getChildCount());

        final ShadowActivity.IntentForResult request = open(main, R.id.imageView_user_config, UserConfigDialog.class);
        // The main screen is paused while the settings dialog is in front and resumed once the
        // result is in, following the lifecycle a real dialog causes.
        controller.pause();
        final UserConfigDialog dialog = show(UserConfigDialog.class, request.intent);
        final ListView rows = dialog.getListView();
        final int[] titles = { R.string.config_animations, R.string.config_sounds, R.string.config_vibrations,
                R.string.config_tutorials, R.string.config_google_games };
        // The list shows one child per row, all five rows at once, so each row can be reached by
        // its index.
        assertEquals(titles.length, rows.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            final View row = rows.getChildAt(i);
            assertEquals(main.getString(titles[i]), text(row.findViewById(R.id.textView_config_title)));
            final Checkable box = (Checkable) row.findViewById(R.id.checkBox_config_value);
            // Each setting starts enabled, and one click on its row clears the box.
            assertTrue(box.isChecked());
            click(row);
            assertFalse(box.isChecked());
        }
        // The clicks change the static settings on Discovery at once, without waiting for the
        // dialog to close.
        assertFalse(Discovery.sUserConfigAnimationsEnabled || Discovery.sUserConfigSoundsEnabled
                || Discovery.sUserConfigVibrationsEnabled || Discovery.sUserConfigTutorialsEnabled
                || Discovery.sUserConfigGoogleGamesEnabled);
        // A default of true is passed to each getter, so the check fails if a value was never
        // written to the cache.
        assertFalse(CacheManager.getUserConfigAnimationsEnabled(mContext, true)
                || CacheManager.getUserConfigSoundsEnabled(mContext, true)
                || CacheManager.getUserConfigVibrationsEnabled(mContext, true)
                || CacheManager.getUserConfigTutorialsEnabled(mContext, true)
                || CacheManager.getUserConfigGoogleGamesEnabled(mContext, true));

        dialog.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        for (String extra : new String[] { UserConfigDialog.EXTRA_CONFIG_ANIMATION, UserConfigDialog.EXTRA_CONFIG_SOUNDS,
                UserConfigDialog.EXTRA_CONFIG_VIBRATIONS, UserConfigDialog.EXTRA_CONFIG_TUTORIALS,
                UserConfigDialog.EXTRA_CONFIG_GOOGLE_GAMES }) {
            // A default of true is used here too, so a missing extra fails just as an enabled one
            // would.
            assertFalse(extra, shadowOf(dialog).getResultIntent().getBooleanExtra(extra, true));
        }
        answer(main, request, dialog);
        // The main screen resumes only after it has received the result, the order it would see on
        // a device.
        controller.resume();

        // The last particles fade, and no new firework starts; the title takes no tap any more.
        idle(main.getResources().getInteger(R.integer.config_title_animation_particules_time_to_live)
                + main.getResources().getInteger(R.integer.config_title_animation_offset_ms) + 500);
        // The wait covers the particles' lifetime plus one more offset, long enough for the last
        // particles to die and for a new firework to start if one were going to; the frame stays
        // empty.
        assertEquals(0, belowTitle.getChildCount());
        assertFalse(main.findViewById(R.id.imageView_title).hasOnClickListeners());
    }

    @Test
    public void helpShowsScoringAndBonusAndMovesBySwipeAndByButton() {
        final MainActivity main = start().get();
        click(main.findViewById(R.id.imageView_help));
        // Help is opened with a plain start rather than for a result, so it is read from the list
        // of started activities.
        final Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpDialog.class.getName(), intent.getComponent().getClassName());
        // The controller is kept so that the dialog's state can be saved later for the rebuild.
        final ActivityController<HelpDialog> controller = Robolectric.buildActivity(HelpDialog.class, intent).setup();
        idle(16);
        final HelpDialog help = controller.get();

        final Fragment scoring = help.getSupportFragmentManager().findFragmentByTag("HelpScoringFragment");
        assertTrue(scoring.isVisible());
        // A header, then the points of the words of 2 to 8 letters.
        assertEquals(8, ((ListView) scoring.getView().findViewById(R.id.listView_scoring)).getAdapter().getCount());

        click(scoring.getView().findViewById(R.id.button_next));
        final Fragment bonus = help.getSupportFragmentManager().findFragmentByTag("HelpBonusFragment");
        assertTrue(bonus.isVisible());
        assertFalse(scoring.isVisible());
        assertEquals(2, ((ListView) bonus.getView().findViewById(R.id.listView_bonus)).getAdapter().getCount());

        // A swipe towards the right goes back to the scoring page, and a swipe towards the left
        // moves on to bonus.
        swipe(bonus.getView(), false);
        assertTrue(scoring.isVisible());
        assertFalse(bonus.isVisible());
        swipe(scoring.getView(), true);
        assertTrue(bonus.isVisible());
        assertFalse(scoring.isVisible());
        // Next on the last page wraps back to scoring, and the page slides in from the right,
        // where enteringX finds a positive start.
        click(bonus.getView().findViewById(R.id.button_next));
        assertTrue(scoring.isVisible());
        assertFalse(bonus.isVisible());
        // Like the scoring page's Next and a swipe towards the left, it brings the page in from
        // the right.
        assertTrue(enteringX(scoring.getView()) > 0);

        // Turned, the dialog is built again from its saved state, with its pages.
        final Bundle saved = new Bundle();
        // The saved bundle is what the activity would keep across a rotation; building again with
        // setup(saved) recreates it from that bundle.
        controller.saveInstanceState(saved);
        final HelpDialog turned = Robolectric.buildActivity(HelpDialog.class, intent).setup(saved).get();
        idle(16);
        assertNotNull(turned.getSupportFragmentManager().findFragmentByTag("HelpScoringFragment"));
    }

    /**
     * Where the view's animation starts it along x, in a parent 100 pixels wide.
     */
    private static float enteringX(View view) {
        final Animation animation = view.getAnimation();
        // The view and its parent are both taken as 100 by 100, so any translation given relative
        // to the view or its parent resolves against 100 px.
        animation.initialize(100, 100, 100, 100);
        final Transformation start = new Transformation();
        // An animation not yet started has a start time of START_ON_FIRST_FRAME (-1), so the time
        // is clamped to 0 to read its first frame.
        animation.getTransformation(Math.max(0, animation.getStartTime()), start);
        final float[] values = new float[9];
        start.getMatrix().getValues(values);
        // A positive x translation means the view starts to the right of where it ends.
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void reloadRestartsTheSavedClassicGameWhereItWasLeft() {
        // The main screen is built from the intent the game screen started it with, as happens on
        // leaving a game.
        final MainActivity main = show(MainActivity.class, leaveAClassicGame());
        click(main.findViewById(R.id.button_load_previous_game));
        final GameActivity game = buildGame(assertGame(main,
                GameConfiguration.CONFIG_CLASSIC_GAME, GameConfiguration.CONFIG_RELOAD_GAME));
        // The reloaded game must show the same actives, grid, boxes and score that were left.
        assertEquals(mLeftBoard, board(game));
    }

    @Test
    public void reloadOfAGameInAnotherLanguageAsksFirstAndYesSwitchesBack() {
        final Locale device = Locale.getDefault();
        // The classic game left here was saved in the device language.
        final ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, leaveAClassicGame()).setup();
        final MainActivity main = controller.get();
        idle(16);
        switchLanguage(controller, R.id.imageView_flag_it);
        assertEquals(Locale.ITALY, Locale.getDefault());

        // The saved game's language now differs from the current one, so reload first asks for
        // confirmation in a CustomDialog.
        final ShadowActivity.IntentForResult request = open(main, R.id.button_load_previous_game, CustomDialog.class);
        final CustomDialog dialog = show(CustomDialog.class, request.intent);
        // The question names the game's language, upper-cased under the current locale (Italian)
        // as the dialog shows it.
        assertTrue(text(dialog.findViewById(R.id.textView_content))
                .contains(device.getDisplayLanguage().toUpperCase(Locale.getDefault())));
        click(dialog.findViewById(R.id.button_positive));
        answer(main, request, dialog);

        // Yes switches the locale back to the one the game was saved in before the game starts.
        assertEquals(device, Locale.getDefault());
        final GameActivity game = buildGame(assertGame(main,
                GameConfiguration.CONFIG_CLASSIC_GAME, GameConfiguration.CONFIG_RELOAD_GAME));
        // The new game reads its table from the device language's resources.
        assertEquals(mContext.getString(R.string.table_language), game.getString(R.string.table_language));
        assertEquals(mLeftBoard, board(game));
    }

    // ---------------------------------------------------------------------------------------------
    // Driving the app as a user.
    // ---------------------------------------------------------------------------------------------

    /**
     * MainActivity from the launcher intent.
     */
    private ActivityController<MainActivity> start() {
        // setup runs create, start, resume and the first layout; one more frame lets the work
        // posted during start run.
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName())).setup();
        idle(16);
        return controller;
    }

    /**
     * The activity started from the intent, once shown.
     */
    private static <T extends Activity> T show(Class<T> type, Intent intent) {
        // The same build as in start, for any activity and any intent.
        final T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(16);
        return activity;
    }

    /**
     * Clicks the view of the main screen that opens the dialog, and returns the request made.
     */
    private static ShadowActivity.IntentForResult open(MainActivity main, int viewId, Class<? extends Activity> dialog) {
        click(main.findViewById(viewId));
        // This takes the newest start-for-result from the shadow, so the dialog's result can later
        // be sent back with the same intent.
        final ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(dialog.getName(), request.intent.getComponent().getClassName());
        // The same start is listed among the started activities too.
        assertEquals(request.intent, shadowOf(main).getNextStartedActivity());
        return request;
    }

    /**
     * Hands the dialog's result back to the main screen.
     */
    private static void answer(MainActivity main, ShadowActivity.IntentForResult request, Activity dialog) {
        // The dialog must have finished itself, which happens on the click that gives its answer.
        assertTrue(dialog.isFinishing());
        // receiveResult matches the stored intent to find the request's code and calls the main
        // screen's onActivityResult with it.
        shadowOf(main).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle(16);
    }

    /**
     * New game, then the mode block of the game mode dialog (0: the demo button below them).
     */
    private static MainActivity chooseGameMode(MainActivity main, int modeId) {
        final ShadowActivity.IntentForResult request = open(main, R.id.button_start_game, GameModeDialog.class);
        final GameModeDialog dialog = show(GameModeDialog.class, request.intent);
        // The first child of the content frame is the root of the dialog's layout, whose last
        // child is the demo button.
        final ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        click(modeId != 0 ? dialog.findViewById(modeId) : root.getChildAt(root.getChildCount() - 1));
        answer(main, request, dialog);
        return main;
    }

    /**
     * The main screen started the game screen with this configuration, and closed.
     */
    private static Intent assertGame(MainActivity main, int type, int history) {
        final Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        final GameConfiguration configuration =
                (GameConfiguration) intent.getSerializableExtra(GameConfiguration.EXTRA_CONFIGURATION);
        assertEquals(type, configuration.getGameType());
        assertEquals(history, configuration.getGameHistory());
        // The game is given the locale in force at the moment, so after a language switch it
        // carries the new locale.
        assertEquals(Locale.getDefault(), configuration.getGameLocale());
        assertTrue(main.isFinishing());
        // The intent is returned so that buildGame can open the game screen from it.
        return intent;
    }

    /**
     * Flag, then the country's flag in the country dialog; the main screen is brought back by the
     * restart intent.
     */
    private static void switchLanguage(ActivityController<MainActivity> controller, int flagId) {
        final MainActivity main = controller.get();
        final ShadowActivity.IntentForResult request = open(main, R.id.imageView_country_flag, CountryDialog.class);
        // The country dialog is told the current locale, and in the tests that use it that locale
        // is English, so its English flag starts out selected.
        assertEquals(Locale.getDefault(), request.intent.getSerializableExtra(CountryDialog.EXTRA_COUNTRY));
        final CountryDialog dialog = show(CountryDialog.class, request.intent);
        assertTrue(dialog.findViewById(R.id.imageView_flag_en).isSelected());
        click(dialog.findViewById(flagId));
        answer(main, request, dialog);
        // Choosing a country makes the main screen start itself again, with a restart intent.
        final Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent goes to the same activity through the controller, so the caller's
        // controller and activity are still the ones on screen.
        controller.newIntent(restart);
        idle(16);
    }

    /**
     * The game screen started from the intent, once its grid is shown.
     */
    private static GameActivity buildGame(Intent intent) {
        final GameActivity game = show(GameActivity.class, intent);
        // The deadline is wall-clock time, 30 s, so a grid that never fills ends the test with a
        // failure instead of an endless loop.
        final long end = System.currentTimeMillis() + 30000;
        while (!gridShown(game)) {
            if (System.currentTimeMillis() > end) {
                fail("grid not shown");
            }
            idle(50);
        }
        // A further 6 s of looper time pass before the game is returned, so work timed to run
        // after the grid appears has already run.
        idle(6000);
        return game;
    }

    private static boolean gridShown(GameActivity game) {
        final Fragment grid = game.getSupportFragmentManager().findFragmentByTag("GridFragment");
        if (grid == null || !grid.isVisible()) {
            return false;
        }
        // The grid counts as shown once all eight active letter cells, numbered from 1 to 8, hold
        // text.
        for (int col = 0; col < 8; col++) {
            if (text(letter(game, R.string.active_letter_cell_idstr, col + 1)).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts a classic game, takes its first active letter and goes back: returns the intent the
     * game screen started the main screen with. The board left is kept in mLeftBoard.
     */
    private Intent leaveAClassicGame() {
        final MainActivity main = start().get();
        // The load button starts out disabled, since no game has been saved yet.
        assertFalse(main.findViewById(R.id.button_load_previous_game).isEnabled());
        CacheManager.saveTutorialPlayState(mContext, false);
        final GameActivity game = buildGame(assertGame(chooseGameMode(main, R.id.layout_classic_game),
                GameConfiguration.CONFIG_CLASSIC_GAME, GameConfiguration.CONFIG_NEW_GAME));
        final String letter = text(letter(game, R.string.active_letter_cell_idstr, 1));
        // The first active letter is tapped with touch events, and the same letter must then
        // appear in box 1.
        tap(letter(game, R.string.active_letter_cell_idstr, 1));
        assertEquals(letter, text(letter(game, R.string.box_cell_idstr, 1)));
        // The board is recorded before leaving, so the reload tests can compare it with the
        // restored one.
        mLeftBoard = board(game);

        game.onBackPressed();
        // Back in the game screen starts the main screen; that intent is what the reload tests
        // rebuild the main screen from.
        final Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Actives, grid and boxes letters, then the score, as shown.
     */
    private static String board(GameActivity game) {
        // The result has four parts split by '|': the 8 active letters followed by commas, the 64
        // grid cells from 0 to 63 followed by commas, the 8 box letters with nothing between them,
        // then the score text.
        final StringBuilder board = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            board.append(text(letter(game, R.string.active_letter_cell_idstr, i))).append(',');
        }
        board.append('|');
        for (int i = 0; i < 64; i++) {
            board.append(text(letter(game, R.string.waiting_letter_cell_idstr, i))).append(',');
        }
        board.append('|');
        for (int i = 1; i <= 8; i++) {
            board.append(text(letter(game, R.string.box_cell_idstr, i)));
        }
        return board.append('|').append(text(game.findViewById(R.id.textView_user_score))).toString();
    }

    private static TextView letter(Activity game, int prefixId, int index) {
        // Cell ids are looked up by name: the prefix string with the index after it, so index 3
        // gives the prefix followed by "3".
        return (TextView) game.findViewById(game.getResources().getIdentifier(
                game.getString(prefixId) + index, "id", game.getPackageName()));
    }

    private Context localized(Locale locale) {
        // The application's configuration is copied, so the locale is set on the copy and the
        // application keeps its own.
        final Configuration configuration = new Configuration(mContext.getResources().getConfiguration());
        configuration.setLocale(locale);
        return mContext.createConfigurationContext(configuration);
    }

    private static void assertFlag(Activity main, int flagId) {
        final ImageView flag = (ImageView) main.findViewById(R.id.imageView_country_flag);
        // The pixels are compared with the decoded resource; the native graphics mode gives real
        // bitmap contents for this.
        assertTrue(((BitmapDrawable) flag.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(main.getResources(), flagId)));
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    private static void click(View view) {
        assertNotNull(view);
        // A disabled view fails here, with the view in the message, so a test cannot click
        // something a user could not.
        assertTrue(view + " enabled", view.isEnabled());
        view.performClick();
        idle(16);
    }

    private static void tap(View view) {
        final long now = SystemClock.uptimeMillis();
        // Down and up share the same down time and the point (1, 1); the up comes 50 ms later.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(16);
    }

    /**
     * A quick horizontal fling across the view.
     */
    private static void swipe(View view, boolean towardsLeft) {
        final long now = SystemClock.uptimeMillis();
        final float from = towardsLeft ? 500 : 20;
        // The swipe covers 480 px in four steps of 120 px, 10 ms apart: towards the left it goes
        // 500, 380, 260, 140 and ends at 20; towards the right it goes the other way, from 20 to
        // 500.
        final float step = (towardsLeft ? -480 : 480) / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i,
                    i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, from + step * i, 10, 0));
        }
        // A whole second of frames lets the page change finish before the test checks which page
        // is visible.
        idle(1000);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Lets the time pass frame by frame, at least one, running what falls due. A frame is needed
     * even for work due now: a pending layout holds the other messages until the next frame.
     */
    static void idle(long ms) {
        // The loop runs at least once and then until the time is used up in 16 ms frames: idle(0)
        // runs 1 frame, idle(40) runs 3 (48 ms), idle(200) runs 13 (208 ms).
        long left = ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            left -= 16;
        } while (left > 0);
    }
}
