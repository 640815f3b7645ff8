package fr.braratec.beatthegrid.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.braratec.beatthegrid.GameConfiguration;
import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.databases.WordsDatabase;
import fr.braratec.beatthegrid.holders.WordLetter;
import fr.braratec.beatthegrid.listeners.OnGridStateListener;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rules the game screen's jobs rest on, through the managers on the real words database: grid
 * building and its words, scores, bombs, cancel and forward, save and reload. A grid is played here
 * as GameActivity plays it: the actives come down from the grid, a word marks its actives used
 * and is validated, a bomb marks its active bombed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private Activity mActivity;
    private WordsDatabase mDatabase;
    private String mLanguage;
    private int mMaxBombs;
    private int mPointsPerUnusedBomb;
    private int mMalusPerLetter;
    private int[] mPointsPerWordSize;

    private GridManager mManager;
    private WordLetter[] mActives;
    /**
     * Counted by the listener and reset by each buildGrid.
     */
    private int mCompletions;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mDatabase = new WordsDatabase(mActivity);
        mLanguage = mActivity.getString(R.string.table_language);
        mMaxBombs = mActivity.getResources().getInteger(R.integer.config_max_bombs_available);
        mPointsPerUnusedBomb = mActivity.getResources().getInteger(R.integer.config_points_per_unused_bomb);
        mMalusPerLetter = mActivity.getResources().getInteger(R.integer.config_malus_per_remaining_letters);
        mPointsPerWordSize = mActivity.getResources().getIntArray(R.array.config_points_per_word_size);
    }

    @After
    public void tearDown() {
        mDatabase.closeDatabaseConnection();
    }

    // ---------------------------------------------------------------------------------------------
    // Grid building and word check
    // ---------------------------------------------------------------------------------------------

    /**
     * GridManager builds full 8x8 grids of the language's table: every cell holds a letter, the
     * fake letters are one-letter bomb solutions, every other solution is a word of the table that
     * the word check accepts, each cell belongs to one solution, and the solutions, played in
     * order, always take the actives of their columns.
     */
    @Test
    public void gridManagerBuildsFullGridsOfTheLanguageTable() {
        final int fakeLetters = mActivity.getResources().getInteger(R.integer.config_nb_of_random_letters);
        // Three grids, since each build draws other words.
        for (int n = 0; n < 3; n++) {
            final Grid grid = buildGrid();
            assertEquals(mLanguage, grid.getLanguage());

            final WordLetter[][] base = grid.getBaseGridMatrix();
            assertEquals(8, base.length);
            for (int row = 0; row < 8; row++) {
                assertEquals(8, base[row].length);
                for (int col = 0; col < 8; col++) {
                    assertNotNull("cell " + row + "," + col + "\n" + grid, base[row][col]);
                    assertTrue(String.valueOf(base[row][col].mLetter), Character.isUpperCase(base[row][col].mLetter));
                    // Before any play, the current matrix holds the very objects of the base one.
                    assertSame(base[row][col], grid.getCurrentGridMatrix()[row][col]);
                }
            }
            // 64 is 8 x 8.
            assertEquals(64, grid.getRemainingLetters());

            final List<WordSolution> solution = grid.getBaseSolutionMatrix();
            assertEquals(grid.getExpectedWords().size(), solution.size());
            final Set<WordLetter> cells = new HashSet<>();
            int bombs = 0;
            for (int i = 0; i < solution.size(); i++) {
                final WordSolution word = solution.get(i);
                final String text = word.getSolutionStr();
                assertEquals(grid.getExpectedWords().get(i), text);
                final Set<Integer> columns = new HashSet<>();
                for (WordLetter letter : word.getArray()) {
                    assertSame(letter, base[letter.mIndexOnGrid.getRow()][letter.mIndexOnGrid.getCol()]);
                    // One active per column, so a solution can take each column at most once.
                    assertTrue("column used twice by " + text, columns.add(letter.mIndexOnGrid.getCol()));
                    // The set spans all solutions: each cell belongs to one solution only.
                    assertTrue("cell used twice by " + text, cells.add(letter));
                }
                if (word.isBombing()) {
                    bombs++;
                    assertEquals(1, text.length());
                    assertTrue(word.getArray().get(0).mFakeLetter);
                } else {
                    assertTrue(text, text.length() >= 2 && text.length() <= 8);
                    assertTrue(text + " is no word of " + mLanguage, mDatabase.getNumberOfWordsFromSequence(mLanguage, text) > 0);
                    assertTrue(grid.getExpectedWordsForDefinitions().get(i).length() > 0);
                }
            }
            assertEquals(fakeLetters, bombs);
            // 64 distinct cells: together the solutions cover the whole grid.
            assertEquals(64, cells.size());

            // Played in order, each solution is made of the actives of its columns.
            startPlay(grid);
            for (WordSolution word : solution) {
                play(word);
            }
            assertTrue(grid.isGridCompleted());
            assertTrue(mCompletions > 0);
            // Once every solution is played, the actives are eight nulls: nothing is left to bring
            // down.
            assertEquals(Arrays.asList(new WordLetter[8]), Arrays.asList(mActives));
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Scores and bombs
    // ---------------------------------------------------------------------------------------------

    /**
     * The goal is the grid's words scored by size; a completed grid scores its words plus the
     * unused bombs, and in a timer game the whole seconds left; an unfinished one loses points
     * for every letter left in the grid and the actives, never below zero.
     */
    @Test
    public void scoresCountWordSizesUnusedBombsSecondsLeftAndLettersLeft() {
        final ScoreManager scores = new ScoreManager(mActivity);
        final Grid grid = buildGrid();

        // The goal: expected words by size, a bomb's letter is worth nothing.
        int goal = 0;
        for (String word : grid.getExpectedWords()) {
            // A bomb's one letter scores 0. Sizes up to 8 index the array, so it needs at least 9
            // entries.
            goal += word.length() < 2 ? 0 : mPointsPerWordSize[word.length()];
            assertEquals(word.length() < 2 ? 0 : mPointsPerWordSize[word.length()], scores.computeScoreForWord(word));
        }
        scores.computeBaseScoreFromGrid(grid, 1);
        assertEquals(goal, scores.computeTotalScore());
        assertTrue(goal > 0);

        // Unfinished after the first word: the word's points less the letters left, at least 0.
        startPlay(grid);
        final List<WordSolution> solution = grid.getBaseSolutionMatrix();
        final WordSolution first = solution.get(0);
        play(first);
        final int firstPoints = mPointsPerWordSize[first.getSolutionStr().length()];
        // A 5-letter word leaves 59 letters: 51 in the grid, after its 5 columns brought letters
        // down, plus 8 actives.
        final int lettersLeft = 64 - first.getArray().size();
        assertEquals(lettersLeft, grid.getRemainingLetters() + 8);
        scores.computeScoreFromGrid(grid, mActives, 60000, false, 1, false);
        assertEquals(firstPoints, scores.computeScoreWordsSizes());
        assertEquals(-lettersLeft * mMalusPerLetter, scores.computeMalusRemainingLetters());
        assertEquals(0, scores.computeScoreBombs());
        // The total never goes below zero.
        assertEquals(Math.max(0, firstPoints - lettersLeft * mMalusPerLetter), scores.computeTotalScore());
        // An unfinished timer game gets no points for seconds; the last argument marks it aborted.
        scores.computeScoreFromGrid(grid, mActives, 60000, false, 2, true);
        assertEquals(0, scores.computeScoreRemainingSeconds());
        assertTrue(scores.getScore().isGameAborted());

        // Completed: every word, and the bombs not used are worth points.
        for (int i = 1; i < solution.size(); i++) {
            play(solution.get(i));
        }
        final int usedBombs = grid.getCurrentBombedPosition().size();
        // Fewer bombs than the maximum are used, so the unused ones are worth something.
        assertTrue(usedBombs > 0 && usedBombs < mMaxBombs);
        scores.computeScoreFromGrid(grid, mActives, 12999, true, 1, false);
        assertEquals(goal, scores.computeScoreWordsSizes());
        assertEquals(mMaxBombs - usedBombs, scores.getScore().getBombs());
        assertEquals(0, scores.computeMalusRemainingLetters());
        assertEquals(goal + (mMaxBombs - usedBombs) * mPointsPerUnusedBomb, scores.computeTotalScore());

        // In a timer game the whole seconds left count too.
        scores.computeScoreFromGrid(grid, mActives, 12999, true, 2, false);
        // 12999 ms gives 12 whole seconds; the fraction is dropped.
        assertEquals(12 * mActivity.getResources().getInteger(R.integer.config_points_per_remaining_seconds),
                scores.computeScoreRemainingSeconds());
        assertEquals(goal + (mMaxBombs - usedBombs) * mPointsPerUnusedBomb + scores.computeScoreRemainingSeconds(),
                scores.computeTotalScore());
    }

    // ---------------------------------------------------------------------------------------------
    // Cancel and forward
    // ---------------------------------------------------------------------------------------------

    /**
     * Cancel puts the last word or bomb back where it was, on the grid and in the actives, and
     * keeps it for forward; forward plays the last cancelled one again; a new move drops what was
     * kept.
     */
    @Test
    public void cancelPutsTheLastMoveBackAndForwardReplaysIt() {
        final Grid grid = buildGrid();
        startPlay(grid);
        final WordSolution first = grid.getBaseSolutionMatrix().get(0);
        final List<WordLetter> startGrid = snapshot(grid);
        final List<WordLetter> startActives = new ArrayList<>(Arrays.asList(mActives));

        play(first);
        // The column right of the word's first letter, wrapping 7 to 0.
        final int bombColumn = (first.getArray().get(0).mIndexOnGrid.getCol() + 1) % 8;
        // Grid, actives and count after the word, before the bomb: what cancelling the bomb must
        // bring back.
        final List<WordLetter> wordGrid = snapshot(grid);
        final List<WordLetter> wordActives = new ArrayList<>(Arrays.asList(mActives));
        final int wordRemaining = grid.getRemainingLetters();
        bomb(bombColumn);
        assertEquals(1, grid.getCurrentBombedPosition().size());
        assertEquals(wordRemaining - 1, grid.getRemainingLetters());

        // Cancel the bomb: the letter is back in its column, its bomb position dropped.
        final WordSolution bombed = grid.getLastPlayedWordSolution();
        assertTrue(bombed.isBombing());
        // Cancel undoes the last move first, here the bomb.
        cancel();
        assertSameLetters(wordGrid, snapshot(grid));
        assertSameLetters(wordActives, Arrays.asList(mActives));
        assertFalse(mActives[bombColumn].mBombed);
        assertEquals(wordRemaining, grid.getRemainingLetters());
        assertTrue(grid.getCurrentBombedPosition().isEmpty());
        // The cancelled bomb is kept for forward.
        assertSame(bombed, grid.getNextWordSolutionForForward());

        // Cancel the word: the grid and the actives as they were, the word's letters still used
        // for the boxes it goes back to.
        cancel();
        assertSameLetters(startGrid, snapshot(grid));
        assertSameLetters(startActives, Arrays.asList(mActives));
        for (WordLetter letter : first.getArray()) {
            // The letters stay used, since they go back to their boxes.
            assertTrue(letter.mCurrentlyUsed);
        }
        // 56 again, as right after startPlay.
        assertEquals(56, grid.getRemainingLetters());
        assertTrue(grid.getCurrentWords().isEmpty());
        assertEquals(first.getSolutionStr(), grid.getNextWordForForward());

        // Forward: the last cancelled first, the word, played again as the solver plays it.
        forward();
        assertSameLetters(wordGrid, snapshot(grid));
        assertSameLetters(wordActives, Arrays.asList(mActives));
        assertEquals(Arrays.asList(first.getSolutionStr()), grid.getCurrentWords());
        // After the word is forwarded, the bomb is still kept as the next one.
        assertSame(bombed, grid.getNextWordSolutionForForward());

        // A new move drops what was kept for forward.
        play(grid.getBaseSolutionMatrix().get(1));
        assertNull(grid.getNextWordSolutionForForward());
        assertEquals(2, grid.getCurrentWords().size());
    }

    // ---------------------------------------------------------------------------------------------
    // Save and reload
    // ---------------------------------------------------------------------------------------------

    /**
     * A configuration cached with CacheManager comes back with the grid as played, its words,
     * bombs and counters, the actives and boxes, the bombs left, the score and the time, as a game
     * to reload; the reloaded grid plays on to its end. A cleared cache gives nothing back.
     */
    @Test
    public void cachedConfigurationComesBackAsAGameToReload() {
        // Nothing is cached before the save, so the result below comes from this save.
        assertNull(CacheManager.getConfigFromCache(mActivity));
        final Grid grid = buildGrid();
        // An arbitrary goal, checked after the reload.
        grid.setGridGoal(321);
        startPlay(grid);
        final List<WordSolution> solution = grid.getBaseSolutionMatrix();
        play(solution.get(0));
        // A cancelled bomb leaves something kept for forward, which the reload must bring back;
        // the check below fails if it is null.
        bomb((solution.get(0).getArray().get(0).mIndexOnGrid.getCol() + 3) % 8);
        cancel();
        // One box filled as if a word were being typed: the active of the second solution's first
        // column, marked used.
        final WordLetter[] boxes = new WordLetter[8];
        boxes[0] = mActives[solution.get(1).getArray().get(0).mIndexOnGrid.getCol()];
        boxes[0].mCurrentlyUsed = true;

        // The getters below read these back as game type, remaining bombs, timer and score.
        CacheManager.saveConfigOnCache(mActivity, new GameConfiguration(1, grid, mActives, boxes, 3, 45000L, 17));
        final GameConfiguration reloaded = CacheManager.getConfigFromCache(mActivity);
        assertNotNull(reloaded);
        assertEquals(1, reloaded.getGameType());
        assertEquals(GameConfiguration.CONFIG_RELOAD_GAME, reloaded.getGameHistory());
        assertEquals(3, reloaded.getRemainingBombs());
        assertEquals(45000L, reloaded.getTimer());
        assertEquals(17, reloaded.getUserScore());
        assertEquals(java.util.Locale.getDefault(), reloaded.getGameLocale());
        // Compared as text of letters, flags and places, not by identity.
        assertEquals(describe(Arrays.asList(mActives)), describe(Arrays.asList(reloaded.getActivesLetters())));
        assertEquals(describe(Arrays.asList(boxes)), describe(Arrays.asList(reloaded.getBoxesLetters())));

        final Grid restored = reloaded.getGrid();
        assertEquals(grid.toString(), restored.toString());
        for (int row = 0; row < 8; row++) {
            assertEquals(describe(Arrays.asList(grid.getBaseGridMatrix()[row])), describe(Arrays.asList(restored.getBaseGridMatrix()[row])));
            assertEquals(describe(Arrays.asList(grid.getCurrentGridMatrix()[row])), describe(Arrays.asList(restored.getCurrentGridMatrix()[row])));
        }
        assertEquals(321, restored.getGridGoal());
        assertEquals(grid.getRemainingLetters(), restored.getRemainingLetters());
        assertEquals(grid.getCurrentWords(), restored.getCurrentWords());
        assertEquals(grid.getExpectedWords(), restored.getExpectedWords());
        assertEquals(grid.getBaseSolutionMatrix().toString(), restored.getBaseSolutionMatrix().toString());
        assertEquals(grid.getCurrentSolutionMatrix().toString(), restored.getCurrentSolutionMatrix().toString());
        assertEquals(grid.getNextWordSolutionForForward().toString(), restored.getNextWordSolutionForForward().toString());
        assertEquals(grid.getNextWordForForward(), restored.getNextWordForForward());

        // The reloaded game plays on from the restored actives to a completed grid.
        mManager.loadGrid(restored);
        mActives = reloaded.getActivesLetters();
        // The typed box is emptied and its active freed, since play refuses an active already
        // used.
        reloaded.getBoxesLetters()[0].mCurrentlyUsed = false;
        mActives[reloaded.getBoxesLetters()[0].mIndexOnShuffle].mCurrentlyUsed = false;
        // play compares letters and places by value, so the original grid's solutions can drive
        // the restored grid.
        for (int i = 1; i < solution.size(); i++) {
            play(solution.get(i));
        }
        assertTrue(restored.isGridCompleted());
        assertEquals(Arrays.asList(new WordLetter[8]), Arrays.asList(mActives));

        CacheManager.clearConfigCache(mActivity);
        assertNull(CacheManager.getConfigFromCache(mActivity));
    }

    // ---------------------------------------------------------------------------------------------
    // Playing as GameActivity does
    // ---------------------------------------------------------------------------------------------

    /**
     * Builds a grid as GameActivity asks for one, and waits for it.
     */
    private Grid buildGrid() {
        // One-element arrays, so the anonymous listener can set them.
        final Grid[] built = new Grid[1];
        final boolean[] started = new boolean[1];
        mCompletions = 0;
        mManager = new GridManager(mActivity, mLanguage, mDatabase, null, new OnGridStateListener() {
            @Override public void onBuildStart(int nbOfRows) { started[0] = true; }
            @Override public void onCurrentGridUpdated(int index, Grid grid) { }
            @Override public void onGridBuilt(int index, Grid newGrid, TurnBasedMatch match) { built[0] = newGrid; }
            @Override public void onGridCompleted(int index) { mCompletions++; }
            @Override public void onCurrentSolutionUpdated(int rowIndex, int conflictIndex, int endingIndex) { }
            @Override public void onCellsFallDown(Grid grid, GridManager.AnimationBundle bundle) { }
            @Override public void onCellsClimbUp(Grid grid, GridManager.AnimationBundle bundle) { }
        });
        mManager.buildGrid();
        // onBuildStart is called before buildGrid returns.
        assertTrue(started[0]);
        final long end = System.currentTimeMillis() + 60000;
        // The grid arrives later, so the main looper is idled in 10 ms steps until onGridBuilt,
        // failing after 60 s.
        while (built[0] == null) {
            if (System.currentTimeMillis() > end) {
                fail("no grid built in 60 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertSame(built[0], mManager.getGrid());
        return built[0];
    }

    /** The first step of a game: every column brings its bottom letter down to the actives. */
    private void startPlay(Grid grid) {
        // Null actives: this is the first bring-down, one letter from each column.
        mActives = mManager.bringDownLetters(null, false).mNewActives;
        // 64 - 8 = 56.
        assertEquals(56, grid.getRemainingLetters());
    }

    /** Plays a solution: a word through validate, a one-letter bomb solution through a bomb. */
    private void play(WordSolution solution) {
        if (solution.isBombing()) {
            bomb(solution.getArray().get(0).mIndexOnGrid.getCol());
            return;
        }
        // Eight boxes hold a word of up to 8 letters; those not filled stay null.
        final WordLetter[] boxes = new WordLetter[8];
        for (int i = 0; i < solution.getArray().size(); i++) {
            final WordLetter active = mActives[solution.getArray().get(i).mIndexOnGrid.getCol()];
            // The solution's letter must be the active of its column, or the solutions cannot be
            // played in order.
            assertEquals(solution.getSolutionStr(), solution.getArray().get(i).mLetter, active.mLetter);
            assertEquals(solution.getSolutionStr(), solution.getArray().get(i).mIndexOnGrid, active.mIndexOnGrid);
            assertFalse(active.mCurrentlyUsed);
            active.mCurrentlyUsed = true;
            boxes[i] = active;
        }
        final WordSolution played = new WordSolution(boxes);
        mManager.clearStampList();
        mManager.appendNewUserWord(played.getSolutionStr(), played);
        // false for a word; bomb passes true.
        mActives = mManager.bringDownLetters(mActives, false).mNewActives;
    }

    /** Explodes the active of the column with a bomb. */
    private void bomb(int col) {
        final WordLetter active = mActives[col];
        // The active is marked bombed before its move is added.
        active.mBombed = true;
        mManager.clearStampList();
        mManager.appendNewUserWord(String.valueOf(active.mLetter), new WordSolution(active, true));
        mActives = mManager.bringDownLetters(mActives, true).mNewActives;
    }

    /**
     * Forwards the next cancelled word as the solver does: its letters are taken from the actives
     * and brought down, then the word is played again.
     */
    private void forward() {
        final WordSolution next = mManager.getGrid().getNextWordSolutionForForward();
        assertFalse(next.isBombing());
        for (WordLetter letter : next.getArray()) {
            // The word's actives are marked used and brought down before forwardNextWord, as the
            // solver does.
            mActives[letter.mIndexOnGrid.getCol()].mCurrentlyUsed = true;
        }
        mActives = mManager.bringDownLetters(mActives, false).mNewActives;
        mManager.forwardNextWord(true, true);
    }

    /** Cancels the last word or bomb. */
    private void cancel() {
        // This reads the last played solution, so it must run before removeLastWordSolution drops
        // it.
        final GridManager.AnimationBundle climb = mManager.reassembleLetters(mActives, mManager.getGrid().getLastPlayedWordSolution());
        mManager.removeLastWordSolution();
        mActives = climb.mNewActives;
    }

    private static void assertSameLetters(List<WordLetter> expected, List<WordLetter> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            // Identity, not equality: cancel must put back the very same letter objects.
            assertSame("letter " + i, expected.get(i), actual.get(i));
        }
    }

    private static List<WordLetter> snapshot(Grid grid) {
        final List<WordLetter> cells = new ArrayList<>();
        for (WordLetter[] row : grid.getCurrentGridMatrix()) {
            cells.addAll(Arrays.asList(row));
        }
        return cells;
    }

    /** Letters with their flags and places, null as "-". */
    private static String describe(List<WordLetter> letters) {
        final StringBuilder text = new StringBuilder();
        for (WordLetter letter : letters) {
            // Fake letters are marked with "*".
            text.append(letter == null ? "-" : letter + "@" + letter.mIndexOnGrid + (letter.mFakeLetter ? "*" : "")).append(' ');
        }
        return text.toString();
    }
}
