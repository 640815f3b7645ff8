package fr.braratec.beatthegrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import fr.braratec.beatthegrid.databases.WordsDatabase;
import fr.braratec.beatthegrid.dialogs.GameModeDialog;
import fr.braratec.beatthegrid.holders.WordLetter;
import fr.braratec.beatthegrid.managers.CacheManager;
import fr.braratec.beatthegrid.managers.Grid;
import fr.braratec.beatthegrid.managers.GridManager;
import fr.braratec.beatthegrid.managers.NetworkManager;
import fr.braratec.beatthegrid.managers.WordSolution;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game screen's play jobs, driven as a player does from the main screen on the real words
 * database: a classic game with its letters, validate, cancel and forward, a completed grid, a
 * blocked game and the bombs. The valid words come from the grid's own solution.
 */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = prepareGame();
    }

    /**
     * Setup shared by the game tests: the sounds are known, the device is offline, so the main
     * screen checks no update and the tests reach no outside host, and the tutorial was played,
     * so "new game" opens the game mode dialog.
     */
    static Context prepareGame() {
        final Context context = RuntimeEnvironment.getApplication();
        TestSupport.registerSounds(context);
        setNetwork(context, false);
        CacheManager.saveTutorialPlayState(context, false);
        return context;
    }

    @Test
    public void classicGameTakesLettersValidatesCancelsAndForwards() {
        final GameActivity game = startClassicGame();
        final Grid grid = grid(game);

        // The loading fragment came first, then the 8x8 grid of the language's table.
        final Fragment loading = fragment(game, "LoadingFragment");
        assertNotNull(loading);
        assertEquals(game.getString(R.string.grid_loading_dialog_msg),
                ((TextView) loading.getView().findViewById(R.id.textView_loading_message)).getText().toString());
        assertFalse(loading.isVisible());
        assertTrue(fragment(game, "GridFragment").isVisible());
        assertEquals(game.getString(R.string.table_language), grid.getLanguage());
        final WordLetter[][] base = grid.getBaseGridMatrix();
        assertEquals(8, base.length);
        final WordsDatabase database = new WordsDatabase(game);
        try {
            for (WordSolution solution : grid.getBaseSolutionMatrix()) {
                // Bombing solutions are single letters, not words, so they are not looked up.
                if (!solution.isBombing()) {
                    // Each played word must match exactly one database entry for the language.
                    assertEquals(solution.getSolutionStr(), 1,
                            database.getNumberOfWordsFromSequence(grid.getLanguage(), solution.getSolutionStr()));
                }
            }
        } finally {
            // The connection is closed even when an assert fails, so it does not stay open into
            // later tests.
            database.closeDatabaseConnection();
        }
        // The bottom row came down to the actives; the grid shows the rest one row lower.
        for (int col = 0; col < 8; col++) {
            // The grid is square: each of its 8 rows holds 8 letters.
            assertEquals(8, base[col].length);
            // Base row 7 is on the actives, grid row 0 is empty, and grid row r shows base row
            // r-1, so base row 6 sits in grid row 7.
            assertEquals(String.valueOf(base[7][col].mLetter), text(active(game, col)));
            assertEquals("", text(cell(game, 0, col)));
            for (int row = 1; row < 8; row++) {
                assertEquals(String.valueOf(base[row - 1][col].mLetter), text(cell(game, row, col)));
            }
        }
        // The goal is what the grid's words are worth.
        int goal = 0;
        for (String word : grid.getExpectedWords()) {
            goal += points(game, word.length());
        }
        assertEquals(goal, grid.getGridGoal());
        assertEquals(fraction(game, 0, goal), header(game));

        // An active letter goes to the boxes and back.
        final WordSolution first = grid.getBaseSolutionMatrix().get(0);
        final String word = first.getSolutionStr();
        final TextView firstActive = active(game, col(first, 0));
        tap(firstActive);
        // The tapped letter leaves its active and goes into the first box.
        assertEquals(word.substring(0, 1), boxesWord(game));
        assertFalse(firstActive.isActivated());
        // A single letter does not enable validate.
        assertFalse(footerView(game, R.id.button_validate).isEnabled());
        // Tapping the same active again takes the letter back from the boxes.
        tap(firstActive);
        assertEquals("", boxesWord(game));
        assertTrue(firstActive.isActivated());

        // The word of the solution enables validate.
        for (int i = 0; i < first.getArray().size(); i++) {
            tap(active(game, col(first, i)));
        }
        assertEquals(word, boxesWord(game));
        assertTrue(footerView(game, R.id.button_validate).isEnabled());
        tapValidate(game);

        // The word is played: its score, the next letters down, the word in the played list.
        final int wordPoints = points(game, word.length());
        assertEquals(fraction(game, wordPoints, goal), header(game));
        assertEquals("", boxesWord(game));
        for (int i = 0; i < first.getArray().size(); i++) {
            // Each played column drops its next letter, so base row 6 becomes the active.
            assertEquals(String.valueOf(base[6][col(first, i)].mLetter), text(active(game, col(first, i))));
        }
        // Swiping left on the buttons shows the state fragment, and swiping right goes back.
        swipe(fragment(game, "GameButtonsFragment").getView(), true);
        assertTrue(fragment(game, "GameStateFragment").isVisible());
        // The row reads "word|+N points", with the singular for 1.
        assertEquals(word + "|+" + wordPoints + " " + game.getString(wordPoints > 1 ? R.string.points : R.string.point),
                playedWords(game));
        swipe(fragment(game, "GameStateFragment").getView(), false);
        assertTrue(fragment(game, "GameButtonsFragment").isVisible());

        // Cancel puts the word back in the boxes and takes its score back.
        assertTrue(footerView(game, R.id.button_back).isEnabled());
        tap(footerView(game, R.id.button_back));
        settle();
        assertEquals(word, boxesWord(game));
        assertEquals(fraction(game, 0, goal), header(game));
        assertEquals("", playedWords(game));
        for (int i = 0; i < first.getArray().size(); i++) {
            // The columns show base row 7 again.
            assertEquals(String.valueOf(base[7][col(first, i)].mLetter), text(active(game, col(first, i))));
        }

        // Forward plays the next word of the solution again.
        assertTrue(footerView(game, R.id.button_forward).isEnabled());
        tap(footerView(game, R.id.button_forward));
        settle();
        assertEquals(fraction(game, wordPoints, goal), header(game));
        assertEquals(word + "|+" + wordPoints + " " + game.getString(wordPoints > 1 ? R.string.points : R.string.point),
                playedWords(game));
        assertEquals("", boxesWord(game));
        for (int i = 0; i < first.getArray().size(); i++) {
            assertEquals(String.valueOf(base[6][col(first, i)].mLetter), text(active(game, col(first, i))));
        }
        // Only one word was cancelled, so once it is replayed, forward has nothing left.
        assertFalse(footerView(game, R.id.button_forward).isEnabled());
    }

    @Test
    public void completedGridEndsWithTheScoreScreenAndCachesTheBestScore() {
        final GameActivity game = startClassicGame();
        final Grid grid = grid(game);
        final int bombs = game.getResources().getInteger(R.integer.config_max_bombs_available);

        final List<WordSolution> solution = grid.getBaseSolutionMatrix();
        int total = 0;
        int usedBombs = 0;
        for (int i = 0; i < solution.size(); i++) {
            assertFalse(fragment(game, "ScoreFragment") != null && fragment(game, "ScoreFragment").isVisible());
            final WordSolution word = solution.get(i);
            // Every move but the last settles inside play. The last does not, so the confetti can
            // be seen while it runs.
            if (i < solution.size() - 1) {
                play(game, word);
            } else if (word.isBombing()) {
                click(footerView(game, R.id.button_bomb));
                tap(active(game, col(word, 0)));
            } else {
                for (int l = 0; l < word.getArray().size(); l++) {
                    tap(active(game, col(word, l)));
                }
                // Half a second runs between the last letter and validate, without a full settle.
                run(500);
                validate(game);
            }
            total += points(game, word.getSolutionStr().length());
            usedBombs += word.isBombing() ? 1 : 0;
        }
        // Each bomb left unused adds its bonus.
        total += (bombs - usedBombs) * game.getResources().getInteger(R.integer.config_points_per_unused_bomb);

        // The last move ends the game: the score screen with the confetti, two streams (and the
        // dust of a last bomb).
        run(2500);
        final Fragment score = fragment(game, "ScoreFragment");
        assertNotNull(score);
        assertTrue(score.isVisible());
        // Two streams, plus the dust when the last move was a bomb.
        assertEquals(solution.get(solution.size() - 1).isBombing() ? 3 : 2, particleFields(game));
        settle();
        assertEquals(fraction(game, total, grid.getGridGoal()),
                ((TextView) score.getView().findViewById(R.id.textView_final_score)).getText().toString());
        // The best score is cached under the current player.
        assertEquals(total, CacheManager.getUserBestScore(game, Discovery.getCurrentPlayerId(), 1));
        assertFalse(game.findViewById(R.id.button_menu_game).isEnabled());
    }

    @Test
    public void gameBlockedMessageShowsWhenNoMoveAndNoBombRemain() {
        final GameActivity game = startClassicGame();
        final int bombs = game.getResources().getInteger(R.integer.config_max_bombs_available);

        // A grid where the player can end with one letter and no bomb: the solution played up to
        // a point where the letters left are one more than the bombs left. Other grids are
        // replaced from the menu.
        int prefix = blockingPrefix(grid(game).getBaseSolutionMatrix(), bombs);
        for (int attempt = 0; prefix < 0; attempt++) {
            // Up to 40 new grids are tried before the test fails.
            assertTrue("no grid to block in 40", attempt < 40);
            click(game.findViewById(R.id.button_menu_game));
            settle();
            click(fragmentView(game, "MenuFragment", R.id.button_new_game));
            waitForGrid(game);
            prefix = blockingPrefix(grid(game).getBaseSolutionMatrix(), bombs);
        }
        final List<WordSolution> solution = grid(game).getBaseSolutionMatrix();
        for (int i = 0; i < prefix; i++) {
            play(game, solution.get(i));
        }
        // The bombs left take every letter but one: the last bomb leaves the grid blocked, which
        // is told at once.
        ShadowToast.reset();
        while (!text(footerView(game, R.id.textView_bombs_notification)).equals("0")) {
            // No blocked message may appear while a bomb is still left.
            assertNull(ShadowToast.getLatestToast());
            // Uses the first column with a letter, since an empty active cannot be bombed.
            explode(game, firstActiveColumn(game));
        }
        int left = 0;
        for (int col = 0; col < 8; col++) {
            left += text(active(game, col)).isEmpty() ? 0 : 1;
        }
        // One letter left and no bomb means the game is blocked.
        assertEquals(1, left);

        final Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        assertEquals(game.getString(R.string.game_blocked),
                ((TextView) toast.getView().findViewById(R.id.textView_message)).getText().toString());
    }

    @Test
    public void bombExplodesAnActiveLetterAndCancelGivesItBack() {
        final GameActivity game = startClassicGame();
        final WordLetter[][] base = grid(game).getBaseGridMatrix();
        final int bombs = game.getResources().getInteger(R.integer.config_max_bombs_available);
        final View bomb = footerView(game, R.id.button_bomb);
        final TextView count = (TextView) footerView(game, R.id.textView_bombs_notification);
        assertEquals(String.valueOf(bombs), text(count));

        click(bomb);
        assertTrue(bomb.isActivated());
        final int col = 3;
        final TextView target = active(game, col);
        tap(target);
        // The letter bursts: it shrinks away while the explosion runs, then its view comes back.
        run(500);
        // At 500 ms the letter has shrunk to nothing, and there is no dust yet.
        assertEquals(0f, target.getScaleX(), 0f);
        assertEquals(0, particleFields(game));
        // Once it has burst, dust rises from the footer.
        run(1000);
        // By 1500 ms a single dust field is shown.
        assertEquals(1, particleFields(game));
        settle();
        // The scale is restored so the view can show the next letter.
        assertEquals(1f, target.getScaleX(), 0f);

        // The letter is gone, its column came down, a bomb less.
        assertEquals(String.valueOf(base[6][col].mLetter), text(target));
        assertEquals(String.valueOf(bombs - 1), text(count));
        assertFalse(bomb.isActivated());
        // A bomb scores nothing.
        assertEquals(fraction(game, 0, grid(game).getGridGoal()), header(game));

        // Cancel gives the letter and the bomb back.
        assertTrue(footerView(game, R.id.button_back).isEnabled());
        tap(footerView(game, R.id.button_back));
        settle();
        assertEquals(String.valueOf(base[7][col].mLetter), text(target));
        assertEquals(String.valueOf(bombs), text(count));
        assertEquals("", boxesWord(game));
        assertTrue(bomb.isEnabled());
    }

    // ---------------------------------------------------------------------------------------------
    // Driving the app as a player: shared with the other game screen tests.
    // ---------------------------------------------------------------------------------------------

    /**
     * Turns the device network on or off, as the app reads it.
     */
    static void setNetwork(Context context, boolean connected) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; connected means Wi-Fi.
        shadowOf(manager).setActiveNetworkInfo(!connected ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Called after the shadow changes, so the app reads the new state.
        NetworkManager.initCurrentNetworkType(context);
    }

    /**
     * Main screen, "new game", classic in the game mode dialog, then the game screen MainActivity
     * starts, until its grid is played.
     */
    static GameActivity startClassicGame() {
        // Frames come only as the test moves the clock, so the looping animations (title
        // firework, loader) let the looper go idle.
        ShadowChoreographer.setPaused(true);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.button_start_game));
        final ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GameModeDialog.class.getName(), request.intent.getComponent().getClassName());

        final GameModeDialog dialog = Robolectric.buildActivity(GameModeDialog.class, request.intent).setup().get();
        click(dialog.findViewById(R.id.layout_classic_game));
        // Choosing classic closes the dialog.
        assertTrue(dialog.isFinishing());
        // The dialog was built separately, so its result is handed to the main screen by hand.
        shadowOf(main).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        final Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
        final GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
        waitForGrid(game);
        return game;
    }

    /**
     * Waits for the grid being built to be shown with its actives.
     */
    static void waitForGrid(final GameActivity game) {
        waitUntil("grid shown", new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                final Fragment grid = fragment(game, "GridFragment");
                // A zero goal counts as not ready; the words of a classic grid give it points.
                if (grid == null || !grid.isVisible() || grid(game).getGridGoal() == 0) {
                    return false;
                }
                for (int col = 0; col < 8; col++) {
                    if (text(active(game, col)).isEmpty()) {
                        return false;
                    }
                }
                return true;
            }
        });
        settle();
    }

    /**
     * Runs the main looper, and gives background work time, until the condition holds.
     */
    static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline uses wall-clock time, because moving the looper clock with run() does not
        // limit work on other threads.
        final long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out: " + what);
            }
            // run(50) moves the clock 64 ms, as four 16 ms frames.
            run(50);
            try {
                // This short real sleep gives background threads time to progress between looper
                // steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the animations and delayed steps run to their end.
     */
    static void settle() {
        run(6000);
    }

    /**
     * Moves the clock frame by frame, so that the animations get their frames.
     */
    static void run(long millis) {
        // Rounds up to whole 16 ms frames: run(500) moves 512 ms, and run(6000) moves exactly
        // 6000.
        for (long elapsed = 0; elapsed < millis; elapsed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * A click on an enabled, clickable view.
     */
    static void click(View view) {
        // performClick would call a disabled view's listener too; these asserts limit the test to
        // what a player can press.
        assertNotNull(view);
        assertTrue(view + " enabled", view.isEnabled());
        assertTrue(view + " clickable", view.isClickable());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger down and up on the view.
     */
    static void tap(View view) {
        final long now = SystemClock.uptimeMillis();
        // Uses touch events rather than performClick, so views that react to touches see the tap.
        // The up event comes 50 ms after the down.
        final MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0);
        final MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A quick horizontal fling across the view, towards the left or the right.
     */
    static void swipe(View view, boolean towardsLeft) {
        final long now = SystemClock.uptimeMillis();
        // The finger travels 480 px in four 120 px moves over 40 ms: from 500 to 20 towards the
        // left, or from 20 to 500 towards the right.
        final float from = towardsLeft ? 500 : 20;
        final float step = (towardsLeft ? -480 : 480) / 4f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
        for (int i = 1; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, MotionEvent.ACTION_MOVE, from + step * i, 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, from + step * 4, 10, 0));
        settle();
    }

    /**
     * Plays one word of the solution as the player: its letters then validate, or a bomb for a
     * one-letter solution.
     */
    static void play(GameActivity game, WordSolution solution) {
        if (solution.isBombing()) {
            // A one-letter bombing solution is played as a bomb on its column.
            explode(game, col(solution, 0));
        } else {
            for (int i = 0; i < solution.getArray().size(); i++) {
                tap(active(game, col(solution, i)));
            }
            // Checks that the taps filled the boxes with the word before validating.
            assertEquals(solution.getSolutionStr(), boxesWord(game));
            tapValidate(game);
        }
    }

    /**
     * Activates a bomb and taps the active letter of the column.
     */
    static void explode(GameActivity game, int col) {
        click(footerView(game, R.id.button_bomb));
        tap(active(game, col));
        settle();
    }

    /**
     * Taps validate, shown as the word's score when it has one.
     */
    static void tapValidate(GameActivity game) {
        validate(game);
        settle();
    }

    private static void validate(GameActivity game) {
        final View alt = footerView(game, R.id.button_validate_alt);
        // Whichever of the two validate buttons is visible gets tapped.
        tap(alt.getVisibility() == View.VISIBLE ? alt : footerView(game, R.id.button_validate));
    }

    static Grid grid(GameActivity game) {
        // The grid manager is read by field name from the game.
        return ((GridManager) ReflectionHelpers.getField(game, "mGridManager")).getGrid();
    }

    static int col(WordSolution solution, int letter) {
        return solution.getArray().get(letter).mIndexOnGrid.getCol();
    }

    static Fragment fragment(GameActivity game, String tag) {
        return game.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static View fragmentView(GameActivity game, String tag, int id) {
        return fragment(game, tag).getView().findViewById(id);
    }

    static View footerView(GameActivity game, int id) {
        return fragmentView(game, "GameButtonsFragment", id);
    }

    static TextView active(Activity game, int col) {
        // Active ids are 1-based: column 0 has suffix 1.
        return (TextView) game.findViewById(game.getResources().getIdentifier(
                game.getString(R.string.active_letter_cell_idstr) + (col + 1), "id", game.getPackageName()));
    }

    static TextView cell(Activity game, int row, int col) {
        // Cell ids are 0-based and run row by row: row 2, column 3 has suffix 19.
        return (TextView) game.findViewById(game.getResources().getIdentifier(
                game.getString(R.string.waiting_letter_cell_idstr) + (col + row * 8), "id", game.getPackageName()));
    }

    static int firstActiveColumn(Activity game) {
        for (int col = 0; col < 8; col++) {
            if (!text(active(game, col)).isEmpty()) {
                return col;
            }
        }
        // Fails when every active is empty.
        throw new AssertionError("no active letter");
    }

    /**
     * The letters of the buttons footer's boxes, in order.
     */
    static String boxesWord(GameActivity game) {
        final StringBuilder word = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            // Empty boxes add nothing, so the result is as long as the number of letters in the
            // boxes.
            word.append(text(footerView(game, game.getResources().getIdentifier(
                    game.getString(R.string.box_cell_idstr) + i, "id", game.getPackageName()))));
        }
        return word.toString();
    }

    /**
     * The played words list, "word|score" per row from the top, rows joined with commas.
     */
    static String playedWords(GameActivity game) {
        final View state = fragment(game, "GameStateFragment").getView();
        final ListView list = (ListView) state.findViewById(R.id.listView_words);
        // A hidden list means the empty-history text is shown instead, which counts as no words.
        if (list.getVisibility() != View.VISIBLE) {
            assertEquals(View.VISIBLE, state.findViewById(R.id.textView_user_words_no_history).getVisibility());
            return "";
        }
        final StringBuilder words = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final View row = list.getAdapter().getView(i, null, list);
            words.append(i == 0 ? "" : ",").append(text(row.findViewById(R.id.textView_word)))
                    .append('|').append(text(row.findViewById(R.id.textView_word_score)));
        }
        return words.toString();
    }

    /**
     * The particle fields (confetti, dust) drawn over the activity content.
     */
    static int particleFields(Activity game) {
        final ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        int fields = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            // Particle fields are matched by simple class name.
            fields += content.getChildAt(i).getClass().getSimpleName().equals("ParticleField") ? 1 : 0;
        }
        return fields;
    }

    static String header(Activity game) {
        return text(game.findViewById(R.id.textView_user_score));
    }

    static String fraction(Context context, int user, int goal) {
        return String.format(context.getString(R.string.fraction), user, goal);
    }

    static int points(Context context, int wordLength) {
        // The array is indexed by word length, so a word longer than the array throws.
        return context.getResources().getIntArray(R.array.config_points_per_word_size)[wordLength];
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * The number of solution words to play first so that one more letter is left than bombs, or
     * -1 when the grid has none.
     */
    private static int blockingPrefix(List<WordSolution> solution, int bombs) {
        // The 8x8 grid starts with 64 letters.
        int letters = 64;
        // Stops as soon as the solution has needed more bombs than there are.
        for (int k = 0; k <= solution.size() && bombs >= 0; k++) {
            // This is checked before each word and once after the last. With 3 bombs, it returns
            // the k at which 4 letters are left.
            if (letters >= 1 && letters - 1 == bombs) {
                return k;
            }
            // When k equals the solution size, this only checks the state after the whole
            // solution.
            if (k < solution.size()) {
                letters -= solution.get(k).getArray().size();
                bombs -= solution.get(k).isBombing() ? 1 : 0;
            }
        }
        return -1;
    }
}
