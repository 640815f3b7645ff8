/*
 * Drives the game screen through Robolectric as a player would, starting from the main screen. A
 * classic game left with back is saved and then restored from the main screen's reload button. A
 * timer game counts down, reaches hurry-up, and either ends at time up or is aborted through the
 * quit dialog. Sound and vibration follow the user settings. Setup, view lookups and moves come
 * from GameScreenTest's static helpers, while the clock helpers here advance the paused main
 * looper in 50 ms steps. The media players and the grid are read by reflection from fields inside
 * the activity.
 */
package fr.braratec.beatthegrid;

import static fr.braratec.beatthegrid.GameScreenTest.active;
import static fr.braratec.beatthegrid.GameScreenTest.boxesWord;
import static fr.braratec.beatthegrid.GameScreenTest.cell;
import static fr.braratec.beatthegrid.GameScreenTest.click;
import static fr.braratec.beatthegrid.GameScreenTest.col;
import static fr.braratec.beatthegrid.GameScreenTest.footerView;
import static fr.braratec.beatthegrid.GameScreenTest.fragment;
import static fr.braratec.beatthegrid.GameScreenTest.fragmentView;
import static fr.braratec.beatthegrid.GameScreenTest.grid;
import static fr.braratec.beatthegrid.GameScreenTest.header;
import static fr.braratec.beatthegrid.GameScreenTest.play;
import static fr.braratec.beatthegrid.GameScreenTest.prepareGame;
import static fr.braratec.beatthegrid.GameScreenTest.points;
import static fr.braratec.beatthegrid.GameScreenTest.startClassicGame;
import static fr.braratec.beatthegrid.GameScreenTest.tap;
import static fr.braratec.beatthegrid.GameScreenTest.tapValidate;
import static fr.braratec.beatthegrid.GameScreenTest.text;
import static fr.braratec.beatthegrid.GameScreenTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import fr.braratec.beatthegrid.dialogs.CustomDialog;
import fr.braratec.beatthegrid.dialogs.GameModeDialog;
import fr.braratec.beatthegrid.managers.CacheManager;
import fr.braratec.beatthegrid.managers.Grid;
import fr.braratec.beatthegrid.managers.SoundManager;
import fr.braratec.beatthegrid.managers.WordSolution;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The game screen's save and reload, timer game, and sounds and vibrations jobs, driven from the
 * main screen on the real words database.
 */
@RunWith(RobolectricTestRunner.class)
public class GameSaveTimerTest {

    /**
     * Application context from prepareGame, which has already registered the sounds, turned the
     * network off and marked the first tutorial played.
     */
    private Context mContext;

    @Before
    public void setUp() {
        // Both tutorials were played, so "new game" opens the game mode dialog and the timer
        // choice starts a real timer game.
        mContext = prepareGame();
        CacheManager.saveTimerTutorialPlayState(mContext, false);
    }

    @Test
    public void leavingAPlayedClassicGameSavesItAndReloadRestoresIt() {
        final GameActivity game = startClassicGame();
        final Grid grid = grid(game);
        final int bombs = game.getResources().getInteger(R.integer.config_max_bombs_available);
        // Nothing is cached at the start, so the config found after back can only come from
        // leaving this game.
        assertNull(CacheManager.getConfigFromCache(game));

        // A word, a bomb, and a letter left in the boxes.
        final WordSolution first = grid.getBaseSolutionMatrix().get(0);
        play(game, first);
        settle();
        final int wordColumn = col(first, 0);
        // Taking the column modulo 8 keeps it on the board and different from the word's first
        // column, e.g. word column 7 gives bomb column 0.
        final int bombColumn = (wordColumn + 1) % 8;
        explodeAndSettle(game, bombColumn);
        // Two columns on, e.g. 7 gives 1, so the boxed letter differs from both the word's first
        // column and the bombed one.
        final int boxColumn = (wordColumn + 2) % 8;
        tap(active(game, boxColumn));
        settle();
        final String boxes = boxesWord(game);
        // Validating emptied the boxes, so only the single tapped letter is left in them.
        assertEquals(1, boxes.length());
        assertEquals(String.valueOf(bombs - 1), text(footerView(game, R.id.textView_bombs_notification)));
        final String score = header(game);
        // The header holds only the word's points; the bomb adds nothing to the user score.
        assertEquals(GameScreenTest.fraction(game, points(game, first.getSolutionStr().length()), grid.getGridGoal()), score);
        // Snapshot of every cell and active, compared against the reloaded screen.
        final List<String> board = board(game);

        // Back leaves for the main screen, the game saved.
        game.onBackPressed();
        assertTrue(game.isFinishing());
        final Intent home = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertNotNull(CacheManager.getConfigFromCache(game));

        // The main screen offers the reload; the game comes back as it was left.
        ShadowChoreographer.setPaused(true);
        // Built from the very intent the game started on back, so it carries whatever the game put
        // in it.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        final View reload = main.findViewById(R.id.button_load_previous_game);
        assertTrue(reload.isEnabled());
        click(reload);
        final Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        final GameActivity reloaded = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        waitForBoard(reloaded);

        assertEquals(board, board(reloaded));
        assertEquals(boxes, boxesWord(reloaded));
        assertEquals(String.valueOf(bombs - 1), text(footerView(reloaded, R.id.textView_bombs_notification)));
        assertTrue(footerView(reloaded, R.id.button_bomb).isEnabled());
        assertEquals(score, header(reloaded));
        // The goal must come back with the saved grid, not from a newly built one.
        assertEquals(grid.getGridGoal(), grid(reloaded).getGridGoal());

        // The restored game plays on: the box letter goes back to its active, cancel takes the
        // bomb back then the word.
        tap(footerView(reloaded, reloaded.getResources().getIdentifier(
                reloaded.getString(R.string.box_cell_idstr) + 1, "id", reloaded.getPackageName())));
        assertEquals("", boxesWord(reloaded));
        assertTrue(active(reloaded, boxColumn).isActivated());
        // Cancels undo the newest move first; the boxed letter was already taken out, so the bomb
        // is undone here and the count returns to the full configured number.
        tap(footerView(reloaded, R.id.button_back));
        settle();
        assertEquals(String.valueOf(bombs), text(footerView(reloaded, R.id.textView_bombs_notification)));
        tap(footerView(reloaded, R.id.button_back));
        settle();
        // The second cancel undoes the word: its letters return to the boxes and the score drops
        // back to zero.
        assertEquals(first.getSolutionStr(), boxesWord(reloaded));
        assertEquals(GameScreenTest.fraction(reloaded, 0, grid.getGridGoal()), header(reloaded));
    }

    @Test
    public void timerGameCountsDownTicksAtHurryUpAndEndsAtTimeUp() {
        final GameActivity game = startTimerGame();
        final TextView timer = (TextView) game.findViewById(R.id.countDownTimer);
        // The tic-tac player is read from the activity's sound manager, so its shadow state shows
        // whether it was started.
        final MediaPlayer tictac = player(game, "mPlayerTictac");
        final int defaultTime = game.getResources().getInteger(R.integer.config_countdown_timer_default_init_time_ms);
        final int hurryUpColor = game.getResources().getColor(R.color.countdown_timer_hurry_up);

        // The countdown runs from the grid on; the score header is hidden.
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.textView_user_score).getVisibility());
        final long shown = seconds(text(timer));
        // The displayed time must be below the configured start, because the clock already ran
        // during setup, and less than 30 s lower. For example, a 120000 ms default requires
        // strictly between 90 and 120 seconds.
        assertTrue(text(timer), shown < defaultTime / 1000 && shown > defaultTime / 1000 - 30);
        idle(Duration.ofSeconds(10));
        // A delta of 1 allows for a second boundary crossed during the 10 s advance.
        assertEquals(shown - 10, seconds(text(timer)), 1);

        // A word is played in time.
        final WordSolution first = grid(game).getBaseSolutionMatrix().get(0);
        play(game, first);
        settle();

        // Hurry-up: the clock turns red and the tic-tac starts.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(tictac).getState());
        // Steps half a second at a time until the text turns the hurry-up colour, checking each
        // step that time remains and the tic-tac has not started too early.
        while (timer.getCurrentTextColor() != hurryUpColor) {
            assertTrue(text(timer), seconds(text(timer)) > 0);
            assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(tictac).getState());
            idle(Duration.ofMillis(500));
        }
        // Integer division gives a tenth of the default in seconds, e.g. 120000 / 10000 = 12, so
        // hurry-up must come at or under that.
        assertTrue(text(timer), seconds(text(timer)) <= defaultTime / 10000);
        assertTrue(started(tictac));

        // Time up ends the game with its score: the word's points, the letters left as a malus.
        assertFalse(fragment(game, "ScoreFragment") != null && fragment(game, "ScoreFragment").isVisible());
        // Advances one second past the hurry-up bound, which is more than what is left.
        idle(Duration.ofSeconds(defaultTime / 10000 + 1));
        assertEquals("00:00", text(timer));
        assertTrue(fragment(game, "ScoreFragment").isVisible());
        // The tic-tac player is released, a new one waits for the next game.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tictac).getState());
        assertFalse(game.findViewById(R.id.button_menu_game).isEnabled());
        assertEquals(game.getString(R.string.score_timer_ended), text(fragmentView(game, "ScoreFragment", R.id.textView_final_score_null)));
        final int wordPoints = points(game, first.getSolutionStr().length());
        final int malus = -game.getResources().getInteger(R.integer.config_malus_per_remaining_letters)
                * (64 - first.getArray().size());
        // The total never goes below zero, e.g. 10 + (-118) gives 0.
        final int total = Math.max(0, wordPoints + malus);
        assertEquals(Arrays.asList(
                game.getString(R.string.score_result_achieved) + "|" + pointsText(game, wordPoints),
                game.getString(R.string.score_malus_remaining_letters) + "|" + pointsText(game, malus),
                game.getString(R.string.score_total) + "|" + pointsText(game, total)), scoreRows(game));
        // Any total of 1 or less, zero included, takes the singular word.
        assertEquals(total + " " + game.getString(total > 1 ? R.string.points : R.string.point),
                text(fragmentView(game, "ScoreFragment", R.id.textView_final_score)));
        // The clock stays stopped.
        idle(Duration.ofSeconds(5));
        // Five more seconds leave the display unchanged, so the countdown is not still running.
        assertEquals("00:00", text(timer));
    }

    @Test
    public void backDuringATimerGameAsksThroughTheAbortDialogAndYesEndsIt() {
        final GameActivity game = startTimerGame();
        final TextView timer = (TextView) game.findViewById(R.id.countDownTimer);

        // Back asks; cancel goes back to the running game.
        answerAbortDialog(game, R.id.button_negative);
        assertFalse(game.isFinishing());
        // Cancelling must leave the countdown running; it is read here and checked after three
        // seconds, allowing one second of rounding.
        final long running = seconds(text(timer));
        idle(Duration.ofSeconds(3));
        assertEquals(running - 3, seconds(text(timer)), 1);
        assertFalse(fragment(game, "ScoreFragment") != null && fragment(game, "ScoreFragment").isVisible());

        // Back again, yes: the game ends as an abort, the clock stops.
        answerAbortDialog(game, R.id.button_positive);
        assertTrue(fragment(game, "ScoreFragment").isVisible());
        assertEquals(game.getString(R.string.score_timer_aborted), text(fragmentView(game, "ScoreFragment", R.id.textView_final_score_null)));
        assertFalse(game.findViewById(R.id.button_menu_game).isEnabled());
        final String stopped = text(timer);
        idle(Duration.ofSeconds(3));
        assertEquals(stopped, text(timer));
        // An aborted timer game leaves no saved game to reload.
        assertNull(CacheManager.getConfigFromCache(game));
    }

    @Test
    public void soundsAndVibrationsFollowTheUserSettings() {
        final Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        final int bombVibration = mContext.getResources().getInteger(R.integer.config_explosion_vibration_duration_ms);

        // Sounds and vibrations are off in the saved user settings, read as the application reads
        // them when it starts.
        CacheManager.saveUserConfigSoundsEnabled(mContext, false);
        CacheManager.saveUserConfigVibrationsEnabled(mContext, false);
        // The application's non-public method is called by reflection so the static flags checked
        // next are filled from the settings just saved.
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(), "getUserConfiguration");
        assertFalse(Discovery.sUserConfigSoundsEnabled);
        assertFalse(Discovery.sUserConfigVibrationsEnabled);
        final GameActivity game = startClassicGame();
        final MediaPlayer validate = player(game, "mPlayerValidate");
        final MediaPlayer bomb = player(game, "mPlayerBomb");

        // A word and a bomb: silence, no vibration.
        final WordSolution first = grid(game).getBaseSolutionMatrix().get(0);
        play(game, first);
        settle();
        explodeAndSettle(game, (col(first, 0) + 1) % 8);
        final int bombs = game.getResources().getInteger(R.integer.config_max_bombs_available);
        assertEquals(String.valueOf(bombs - 1), text(footerView(game, R.id.textView_bombs_notification)));
        // PREPARED and not STARTED or PLAYBACK_COMPLETED means neither sound was played.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(validate).getState());
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(bomb).getState());
        assertFalse(shadowOf(vibrator).isVibrating());
        // A null pattern means vibrate was never called, not just that it stopped.
        assertNull(shadowOf(vibrator).getPattern());

        // Turned on in the settings, as the settings dialog does: the bomb and the word, taken
        // back and validated again, sound, and the bomb vibrates.
        Discovery.sUserConfigSoundsEnabled = true;
        Discovery.sUserConfigVibrationsEnabled = true;
        // The first cancel undoes the bomb, the second the word, so its letters are back in the
        // boxes for a new validate.
        tap(footerView(game, R.id.button_back));
        settle();
        tap(footerView(game, R.id.button_back));
        settle();
        assertEquals(first.getSolutionStr(), boxesWord(game));
        tapValidate(game);
        assertTrue(started(validate));
        click(footerView(game, R.id.button_bomb));
        // The same column as before, whose letter the cancel restored.
        tap(active(game, (col(first, 0) + 1) % 8));
        assertTrue(started(bomb));
        assertTrue(shadowOf(vibrator).isVibrating());
        // The pattern has no delay, then the configured explosion length.
        assertEquals(Arrays.toString(new long[] { 0, bombVibration }), Arrays.toString(shadowOf(vibrator).getPattern()));
        settle();
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Main screen, "new game", timer in the game mode dialog, then the game screen MainActivity
     * starts, until its grid is played.
     */
    private static GameActivity startTimerGame() {
        // Paused frames, as for the classic game, so the looper can go idle while the main
        // screen's looping animations wait for the clock.
        ShadowChoreographer.setPaused(true);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.button_start_game));
        final ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GameModeDialog.class.getName(), request.intent.getComponent().getClassName());

        final GameModeDialog dialog = Robolectric.buildActivity(GameModeDialog.class, request.intent).setup().get();
        click(dialog.findViewById(R.id.layout_timer_game));
        // The dialog's result is handed to the main screen by hand, because each activity here is
        // built separately.
        shadowOf(main).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        final Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        final GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        waitForBoard(game);
        return game;
    }

    /**
     * Waits for the grid fragment and its actives, without the classic goal.
     */
    private static void waitForBoard(final GameActivity game) {
        // Unlike waitForGrid, the goal is not required to be nonzero; the fragment must be visible
        // and all eight actives must hold a letter.
        waitUntil("board shown", () -> {
            final Fragment grid = fragment(game, "GridFragment");
            if (grid == null || !grid.isVisible()) {
                return false;
            }
            for (int col = 0; col < 8; col++) {
                if (text(active(game, col)).isEmpty()) {
                    return false;
                }
            }
            return true;
        });
        // Extra time so the grid's entry animations finish before the test reads or taps anything.
        settle();
    }

    /**
     * Every grid cell's text row by row, then each active's text and state.
     */
    private static List<String> board(GameActivity game) {
        // Eight rows of eight characters, with "." for an empty cell, then one line of actives.
        // Each active gives a letter or "." followed by "+" when activated and "-" otherwise, e.g.
        // "A+B-.-".
        final List<String> board = new ArrayList<>();
        for (int row = 0; row < 8; row++) {
            final StringBuilder line = new StringBuilder();
            for (int col = 0; col < 8; col++) {
                final String letter = text(cell(game, row, col));
                line.append(letter.isEmpty() ? "." : letter);
            }
            board.add(line.toString());
        }
        final StringBuilder actives = new StringBuilder();
        for (int col = 0; col < 8; col++) {
            final TextView active = active(game, col);
            actives.append(text(active).isEmpty() ? "." : text(active)).append(active.isActivated() ? "+" : "-");
        }
        board.add(actives.toString());
        return board;
    }

    /**
     * Presses back and answers the dialog the game opens with the given button, handing its
     * result to the game.
     */
    private static void answerAbortDialog(GameActivity game, int button) {
        // Idling after back runs whatever the press posted before the started dialog is looked
        // for.
        game.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals(CustomDialog.class.getName(), request.intent.getComponent().getClassName());
        final CustomDialog dialog = Robolectric.buildActivity(CustomDialog.class, request.intent).setup().get();
        assertEquals(game.getString(R.string.alert_quit_timer_game_msg), text(dialog.findViewById(R.id.textView_content)));
        click(dialog.findViewById(button));
        // The button must close the dialog, otherwise its result would not reflect a real answer.
        assertTrue(dialog.isFinishing());
        shadowOf(game).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        // Lets the score screen or the resumed game settle before the caller checks it.
        settle();
    }

    /**
     * Two reflective reads: the activity's sound manager, then the named player field inside it.
     */
    private static MediaPlayer player(GameActivity game, String field) {
        final SoundManager sounds = ReflectionHelpers.getField(game, "mSoundManager");
        return ReflectionHelpers.getField(sounds, field);
    }

    /**
     * PLAYBACK_COMPLETED also counts, since a short sound can end within the same idle as its
     * start.
     */
    private static boolean started(MediaPlayer player) {
        final ShadowMediaPlayer.State state = shadowOf(player).getState();
        return state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
    }

    /**
     * Reads "mm:ss" as total seconds, e.g. "01:45" gives 60 + 45 = 105; the text must have exactly
     * a colon between two numbers.
     */
    private static long seconds(String clock) {
        final String[] parts = clock.split(":");
        return Long.parseLong(parts[0]) * 60 + Long.parseLong(parts[1]);
    }

    /**
     * Moves the clock in short steps, so that what an animation's last frame posts runs too.
     */
    private static void idle(Duration duration) {
        // The last step takes only what is left, e.g. 120 ms runs as 50, 50 and 20.
        for (long step = 0; step < duration.toMillis(); step += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, duration.toMillis() - step)));
        }
    }

    /**
     * Lets the animations and delayed steps run to their end.
     */
    private static void settle() {
        // Six seconds of clock time in 50 ms steps; timer tests also see the countdown advance by
        // this much.
        idle(Duration.ofSeconds(6));
    }

    /**
     * Activates a bomb and taps the active letter of the column, until the letter is gone.
     */
    private static void explodeAndSettle(GameActivity game, int col) {
        click(footerView(game, R.id.button_bomb));
        tap(active(game, col));
        // Settling lets the burst animation and the column drop finish before the count and
        // letters are read.
        settle();
    }

    /**
     * The score screen's rows, "label|points" each.
     */
    private static List<String> scoreRows(GameActivity game) {
        // Rows are inflated straight from the adapter with no recycled view, so rows off screen
        // are read too.
        final ListView list = (ListView) fragmentView(game, "ScoreFragment", R.id.listView_scores);
        final List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row.findViewById(R.id.textView_score_title)) + "|" + text(row.findViewById(R.id.textView_score_value)));
        }
        return rows;
    }

    private static String pointsText(Context context, int points) {
        // The plural is used beyond one either way, e.g. "-118 points", while 0, 1 and -1 stay
        // singular.
        return points + " " + context.getString(points > 1 || points < -1 ? R.string.points : R.string.point);
    }
}
