/*
 * Holds the raw counts gathered from one finished or aborted grid, which ScoreManager fills and
 * later turns into points. These are how many scored words exist of each length, leftover bombs,
 * remaining seconds and remaining letters, plus the game type and flags. Counters start at zero
 * and are raised through the protected append and increment methods, which ScoreManager in the
 * same package calls.
 */
package fr.braratec.beatthegrid.managers;

import android.annotation.SuppressLint;

import fr.braratec.beatthegrid.databases.TablesConstants;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Member class to store data about the score.
 *
 */
@SuppressLint("UseSparseArrays")
public class Score implements Serializable {

    private static final long serialVersionUID = -2847498422516516994L;

    /**
     * Keys are the sizes of words.
     * Values are the number of words having that size.
     */
    private HashMap<Integer, Integer> mWordsSizes;
    private int mBombs;
    private int mNumberOfRemainingLetters;
    private int mNumberOfRemainingSeconds;
    private int mGameType;
    private boolean mGridCompleted;
    private boolean mGameAborted;

    /**
     * Every counter starts at zero and the grid is marked incomplete; the caller sets completion
     * separately through setGridCompleted.
     */
    public Score(final int gameType, final boolean gameAborted) {
        mGameType = gameType;
        mWordsSizes = new HashMap<>();
        mNumberOfRemainingLetters = 0;
        mBombs = 0;
        mNumberOfRemainingSeconds = 0;
        mGridCompleted = false;
        mGameAborted = gameAborted;
    }

    public void setGridCompleted(final boolean gridCompleted) {
        mGridCompleted = gridCompleted;
    }

    public boolean isGridCompleted() {
        return mGridCompleted;
    }

    public boolean isGameAborted() {
        return mGameAborted;
    }

    public int getGameType() {
        return mGameType;
    }

    public HashMap<Integer, Integer> getWordsSizes() {
        return mWordsSizes;
    }

    protected void incrementWordSize(final int size) {
        // words shorter than 2 letters are not scored
        if (size >= TablesConstants.MIN_WORDS_LETTERS) {
            if (mWordsSizes.containsKey(size)) {
                // Example: scoring the words "ab", "cd" and "efg" leaves the map as {2=2, 3=1}.
                mWordsSizes.put(size, (mWordsSizes.get(size) + 1));
            }
            else {
                mWordsSizes.put(size, 1);
            }
        }
    }

    public int getBombs() {
        return mBombs;
    }

    /**
     * The count passed in can be any value; ScoreManager passes the configured maximum of bombs
     * minus the bombs used.
     */
    protected void appendBomb(final int bombs) {
        mBombs += bombs;
    }

    public int getNumberOfRemainingLetters() {
        return mNumberOfRemainingLetters;
    }

    protected void appendNumberOfRemainingLetters(final int number) {
        mNumberOfRemainingLetters += number;
    }

    public int getNumberOfRemainingSeconds() {
        return mNumberOfRemainingSeconds;
    }

    /**
     * The long argument is added to an int field; the compound assignment narrows the sum back to
     * int.
     */
    protected void appendNumberOfRemainingSeconds(final long number) {
        mNumberOfRemainingSeconds += number;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("Game type = " + mGameType + "\n");
        builder.append("Scoring for size of user words :\n");

        // HashMap iteration order is unspecified, so the word-size lines may appear in any order.
        for (int key : getWordsSizes().keySet()) {
            builder.append(" size of " + key + " : "
                    + String.valueOf(getWordsSizes().get(key))
                    + " words\n");
        }

        builder.append("Scoring for bombs usage :\n");
        builder.append(" bomb usage " + getBombs() + " remaining bombs\n");

        builder.append("Scoring for remaining seconds :\n");
        builder.append(" nb is " + mNumberOfRemainingSeconds + " seconds\n");

        builder.append("Malus for number of remaining letters :\n");
        builder.append(" nb is " + mNumberOfRemainingLetters + " letters\n");

        return builder.toString();
    }
}
