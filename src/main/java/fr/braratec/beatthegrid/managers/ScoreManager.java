/*
 * Turns a played grid into a Score and then turns that Score into points. computeScoreFromGrid or
 * computeBaseScoreFromGrid builds the Score held by the instance, and the computeTotalScore family
 * weighs its counts with point values read from resources. Those point values live in static
 * fields written by the constructor, so the static scoring methods rely on a ScoreManager having
 * been constructed, which sIsInitialized records. Each static method returns -1 on a null Score,
 * and each instance overload forwards the held Score.
 */
package fr.braratec.beatthegrid.managers;

import android.app.Activity;
import android.content.res.Resources;

import fr.braratec.beatthegrid.GameConfiguration;
import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.databases.TablesConstants;
import fr.braratec.beatthegrid.holders.WordLetter;
import fr.braratec.beatthegrid.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class to manage score computing.
 *
 */
public class ScoreManager implements Serializable {

    private static final long serialVersionUID = 4505930940730656822L;
    private static final String TAG = "ScoreManager";

    /**
     * Set once the constructor has loaded the static point values; nothing in this class resets
     * it.
     */
    public static boolean sIsInitialized;

    /**
     * Indexed directly by word length, so entry n holds the points for an n-letter word.
     */
    private static int[] mPointsPerWordSize;
    private static int mNumberOfBombs;
    private static int mPointsPerUnusedBombs;
    private static int mPointsPerRemainingSeconds;
    private static int mMalusPerRemainingLetters;

    private Score mScore;

    public ScoreManager(final Activity activity) {

        Resources resources = activity.getResources();

        // Each construction reloads these shared statics, overwriting any values loaded by an
        // earlier instance.
        mPointsPerWordSize = resources.getIntArray(R.array.config_points_per_word_size);
        mNumberOfBombs = resources.getInteger(R.integer.config_max_bombs_available);
        mPointsPerUnusedBombs = resources.getInteger(R.integer.config_points_per_unused_bomb);
        mPointsPerRemainingSeconds = resources.getInteger(R.integer.config_points_per_remaining_seconds);
        mMalusPerRemainingLetters = resources.getInteger(R.integer.config_malus_per_remaining_letters);

        sIsInitialized = true;

        // No score exists until one of the compute methods runs, so getScore and the instance
        // overloads see null until then.
        mScore = null;
    }

    public Score getScore() {
        return mScore;
    }

    public void resetManager() {
        mScore = null;
    }

    @Override
    public String toString() {
        return mScore != null ? mScore.toString() : "score not computed from grid yet";
    }

    public Score computeScoreFromGrid(final Grid grid, final WordLetter[] bombLetters, final long nbRemainingMillis,
                               final boolean gridCompleted, final int gameType, final boolean gameAborted) {

        Logger.v(TAG, "computeScoreFromGrid");

        // A fresh Score replaces the previous one on every call, so the result of an earlier
        // computation is dropped.
        mScore = new Score(gameType, gameAborted);

        mScore.setGridCompleted(gridCompleted);

        // handling user words for scoring
        ArrayList<String> userWords = grid.getCurrentWords();
        for (String word : userWords) {
            mScore.incrementWordSize(word.length());
        }

        // handling remaining bombs for scoring
        if (gridCompleted) {
            // Example: with 3 bombs configured and 1 position bombed, 2 unused bombs are recorded.
            int realBombsCount = grid.getCurrentBombedPosition().size();
            int remainingBombs = (mNumberOfBombs - realBombsCount);

            mScore.appendBomb(remainingBombs);

            // handling remaining time for scoring in timer mode
            if (gameType == GameConfiguration.CONFIG_TIMER_GAME) {
                // Integer division drops partial seconds: 12500 ms left counts as 12 seconds.
                mScore.appendNumberOfRemainingSeconds(nbRemainingMillis / 1000);
            }
        }
        // if grid is not completed we compute a malus
        else {
            // we add number of letters left in grid
            mScore.appendNumberOfRemainingLetters(grid.getRemainingLetters());

            // we add number of letters left in bomb camp
            for (WordLetter letter : bombLetters) {
                // Each non-null slot in the bomb array is a letter still waiting there, and it
                // costs one letter of malus, just like a letter left on the grid.
                if (letter != null) {
                    mScore.appendNumberOfRemainingLetters(1);
                }
            }
        }

        Logger.vv(TAG, mScore.toString());

        return mScore;
    }

    public Score computeBaseScoreFromGrid(final Grid grid, final int gameType) {

        Logger.v(TAG, "computeBaseScoreFromGrid");

        // The base score counts only the grid's expected words, with no bomb, time or malus part,
        // and it is never marked aborted.
        mScore = new Score(gameType, false);

        // handling expected words for scoring
        ArrayList<String> expectedWords = grid.getExpectedWords();
        for (String word : expectedWords) {
            mScore.incrementWordSize(word.length());
        }

        Logger.vv(TAG, "computeBaseScoreFromGrid : " + mScore.toString());

        return mScore;
    }

    public int computeTotalScore() {
        return computeTotalScore(mScore);
    }

    public static int computeTotalScore(final Score score) {

        if (score == null) {
            Logger.w(TAG, "score not computed from grid yet");
            return -1;
        }

        int totalScore = 0;

        // game type 2 is the timer mode
        if (score.getGameType() == GameConfiguration.CONFIG_TIMER_GAME) {
            totalScore = computeTimerTotalScore(score);
        }
        else {
            totalScore = computeClassicTotalScore(score);
        }

        // Negative totals are clamped: 10 points for words with a malus of 15 gives -5, which is
        // reported as 0.
        totalScore = Math.max(totalScore, 0);

        Logger.d(TAG, "computeTotalScore = " + totalScore);

        return totalScore;
    }

    private static int computeClassicTotalScore(final Score score) {
        Logger.v(TAG, "computeClassicTotalScore");

        if (score == null) {
            Logger.w(TAG, "score not computed from grid yet");
            return -1;
        }

        int totalScoreForClassicMode = 0;

        // Classic mode never adds the remaining-seconds part, even if the Score carries seconds.
        totalScoreForClassicMode += computeScoreWordsSizes(score);
        totalScoreForClassicMode += computeScoreBombs(score);
        totalScoreForClassicMode += computeMalusRemainingLetters(score);

        return totalScoreForClassicMode;
    }

    private static int computeTimerTotalScore(final Score score) {
        Logger.v(TAG, "computeClassicTotalScore");

        if (score == null) {
            Logger.w(TAG, "score not computed from grid yet");
            return -1;
        }

        int totalScoreForTimerMode = 0;

        totalScoreForTimerMode += computeScoreWordsSizes(score);
        totalScoreForTimerMode += computeScoreBombs(score);
        totalScoreForTimerMode += computeScoreRemainingSeconds(score);
        totalScoreForTimerMode += computeMalusRemainingLetters(score);

        return totalScoreForTimerMode;
    }

    public int computeScoreWordsSizes() {
        return computeScoreWordsSizes(mScore);
    }

    public static int computeScoreWordsSizes(final Score score) {

        if (score == null) {
            Logger.w(TAG, "score not computed from grid yet");
            return -1;
        }

        int points;
        int wordSize;
        int wordSizeOccurs;

        int totalScoreForWordsSizes = 0;

        for (int entry : score.getWordsSizes().keySet()) {

            wordSize = entry;
            wordSizeOccurs = score.getWordsSizes().get(wordSize);
            // Example: counts {2=2, 3=1} give 2 × points[2] + 1 × points[3].
            points = (wordSizeOccurs * mPointsPerWordSize[wordSize]);

            totalScoreForWordsSizes += points;
        }

        Logger.vvv(TAG, "computeScoreWordsSizes = " + totalScoreForWordsSizes);

        return totalScoreForWordsSizes;
    }

    public int computeScoreBombs() {
        return computeScoreBombs(mScore);
    }

    public static int computeScoreBombs(final Score score) {

        if (score == null) {
            Logger.w(TAG, "score not computed from grid yet");
            return -1;
        }

        int pointsPerBomb = mPointsPerUnusedBombs;
        int bombsCount = score.getBombs();
        int totalScoreForBombs = 0;
        int points;

        // For Scores built here, bombs are counted only for completed grids, so an incomplete grid
        // scores 0 in this part.
        points = (bombsCount * pointsPerBomb);

        totalScoreForBombs += points;

        Logger.vvv(TAG, "computeScoreBombs = " + totalScoreForBombs);

        return totalScoreForBombs;
    }

    public int computeScoreRemainingSeconds() {
        return computeScoreRemainingSeconds(mScore);
    }

    public static int computeScoreRemainingSeconds(final Score score) {

        if (score == null) {
            Logger.w(TAG, "score not computed from grid yet");
            return -1;
        }

        int points = score.getNumberOfRemainingSeconds() * mPointsPerRemainingSeconds;

        Logger.vvv(TAG, "computeScoreRemainingSeconds = " + points);

        return points;
    }

    public int computeMalusRemainingLetters() {
        return computeMalusRemainingLetters(mScore);
    }

    public static int computeMalusRemainingLetters(final Score score) {

        if (score == null) {
            Logger.w(TAG, "score not computed from grid yet");
            return -1;
        }

        int points = score.getNumberOfRemainingLetters() * mMalusPerRemainingLetters;

        Logger.vvv(TAG, "computeMalusRemainingLetters = " + points);

        // Returned negated so callers can add it to the other parts; 4 letters at a malus of 5
        // gives -20.
        return -points;
    }

    public int computeScoreForWord(final String word) {
        if (word != null && mPointsPerWordSize != null) {
            int wordSize = word.length();
            // only words of 2 to 8 letters are scored
            if (wordSize >= TablesConstants.MIN_WORDS_LETTERS && wordSize <= TablesConstants.MAX_WORDS_LETTERS) {
                return mPointsPerWordSize[wordSize];
            }
        }
        return 0;
    }
}
