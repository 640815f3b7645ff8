/*
 * Replays a list of word solutions on the grid as timed animations and reports each step to an
 * OnSolverListener. initSolution loads a list of WordSolution entries and their matching words.
 * Each animateNextWord call then schedules one callback per letter and one for the whole word on a
 * Handler, and advances the index; cancelLastWordSolution steps the index back. The solver kind
 * (user, game or one-word) picks the delays, and resetSolver clears pending callbacks and the
 * loaded list.
 */
package fr.braratec.beatthegrid.managers;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;

import fr.braratec.beatthegrid.Discovery;
import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.holders.WordLetter;
import fr.braratec.beatthegrid.listeners.OnSolverListener;
import fr.braratec.beatthegrid.utils.Logger;

import java.util.ArrayList;

public class SolutionManager {
    private static final String TAG = "SolutionManager";

    public static final int USER_SOLUTION = 1;
    public static final int GAME_SOLUTION = 2;
    public static final int ONE_WORD_SOLUTION = 3;

    /**
     * The two lists are read with the same index, so word i must belong to solution i.
     */
    private ArrayList<WordSolution> mGridSolutionMatrix;
    private ArrayList<String> mGridWordMatrix;
    private Handler mSolverHandler;
    private OnSolverListener mListener;

    private int mCurrentSolutionIndex;
    private int mWhichSolver;
    /**
     * Raised by animateNextWord and cancelLastWordSolution, and cleared at the end of a list and
     * on reset; setRunning lets callers change it directly.
     */
    private boolean mRunning;
    private int mStartOffsetDurationMs;
    private int mGapLettersDurationMs;
    private int mGapWordsDurationMs;
    private int mGapOneWordLetterDurationMs;
    private int mGapOneWordDurationMs;

    public SolutionManager(final Context context, final OnSolverListener listener) {
        Resources resources = context.getResources();

        mStartOffsetDurationMs = resources.getInteger(R.integer.config_solution_start_offset_duration_ms);
        mGapLettersDurationMs = resources.getInteger(R.integer.config_solution_gap_letter_duration_ms);
        mGapWordsDurationMs = resources.getInteger(R.integer.config_solution_gap_word_duration_ms);
        mGapOneWordLetterDurationMs = resources.getInteger(R.integer.config_solution_gap_one_word_letter_duration_ms);
        mGapOneWordDurationMs = resources.getInteger(R.integer.config_solution_gap_one_word_duration_ms);

        mSolverHandler = new Handler();

        mListener = listener;
        mGridSolutionMatrix = null;
        mCurrentSolutionIndex = 0;
        mWhichSolver = GAME_SOLUTION;
        mRunning = false;
    }

    public void initSolution(final ArrayList<WordSolution> solution, final ArrayList<String> words,
                             final int whichSolver) {

        // A list that is already loaded is kept: a new solution is accepted only after resetSolver
        // or stopProcess clears it.
        if (mGridSolutionMatrix == null) {
            mGridSolutionMatrix = solution;
            mGridWordMatrix = words;
            mCurrentSolutionIndex = 0;
            mWhichSolver = whichSolver;
        }
    }

    public void stopProcess(final boolean forced) {
        resetSolver();
        mListener.onSolutionProcessStopped(mWhichSolver, forced);
    }

    public void resetSolver() {
        // Removing every pending callback keeps letters and words already scheduled by
        // animateNextWord from firing after the reset.
        mSolverHandler.removeCallbacksAndMessages(null);
        mGridSolutionMatrix = null;
        mCurrentSolutionIndex = 0;
        mRunning = false;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void setRunning(final boolean running) {
        mRunning = running;
    }

    public boolean animateNextWord() {
        Logger.v(TAG, "animate next word if needed");

        if (mGridSolutionMatrix == null) {
            Logger.d(TAG, "solution manager not initialized");
            return false;
        }

        if (mCurrentSolutionIndex < mGridSolutionMatrix.size()) {
            mListener.onSolutionStarted(mWhichSolver);
            mRunning = true;

            WordSolution solution = mGridSolutionMatrix.get(mCurrentSolutionIndex);
            String word = mGridWordMatrix.get(mCurrentSolutionIndex);

            // Example with animations on, the game solver, letter gap L and word gap W, for a
            // 3-letter word: the letters fire at L, 2L and 3L, and the word callback fires at 4L +
            // W. With animations off, every callback is posted with no delay.
            int delay = 0;

            if (Discovery.sUserConfigAnimationsEnabled) {

                if (mWhichSolver == ONE_WORD_SOLUTION) {
                    delay += mGapOneWordLetterDurationMs;
                }
                else if (mWhichSolver == USER_SOLUTION) {
                    // For the user solver, the first word starts after one letter gap and later
                    // words start after the start offset.
                    delay += (mCurrentSolutionIndex > 0)
                            ? mStartOffsetDurationMs
                            : mGapLettersDurationMs;
                }
                else {
                    delay += mGapLettersDurationMs;
                }
            }

            // Letters Runnables
            for (WordLetter wordLetter : solution.getArray()) {

                // Only the column of each letter is passed on, along with whether this solution is
                // a bombing one.
                mSolverHandler.postDelayed(
                        new LetterSolverRunnable(wordLetter.mIndexOnGrid.getCol(), solution.isBombing()),
                        delay);

                if (Discovery.sUserConfigAnimationsEnabled) {
                    delay += mWhichSolver == ONE_WORD_SOLUTION
                            ? mGapOneWordLetterDurationMs
                            : mGapLettersDurationMs;
                }
            }

            if (Discovery.sUserConfigAnimationsEnabled) {
                delay += mWhichSolver == ONE_WORD_SOLUTION ? mGapOneWordDurationMs : mGapWordsDurationMs;
            }
            // Runnable notifying the listener once the whole word is solved
            WordSolverRunnable solverRunnable = new WordSolverRunnable(word, solution.isBombing());
            mSolverHandler.postDelayed(solverRunnable, delay);

            // The index advances as soon as the callbacks are scheduled, before any of them fire.
            mCurrentSolutionIndex++;
            return true;
        }
        else {
            // Past the end, the last solution's bombing flag and text are reported as the end of
            // the run.
            boolean isBombing = mGridSolutionMatrix.get(mGridSolutionMatrix.size() - 1).isBombing();
            String solutionStr = mGridSolutionMatrix.get(mGridSolutionMatrix.size() - 1).getSolutionStr();
            mListener.onSolutionEnded(mWhichSolver, isBombing, solutionStr);
            mRunning = false;
            return false;
        }
    }

    public boolean cancelLastWordSolution() {
        Logger.v(TAG, "cancel last word if needed");

        if (mGridSolutionMatrix == null) {
            Logger.d(TAG, "solution manager not initialized");
            return false;
        }

        if (mCurrentSolutionIndex > 0) {
            mRunning = true;
            // Stepping back first makes the index point at the word being undone; the listener
            // gets that index, and no delayed callbacks are scheduled.
            --mCurrentSolutionIndex;

            WordSolution solution = mGridSolutionMatrix.get(mCurrentSolutionIndex);
            String word = mGridWordMatrix.get(mCurrentSolutionIndex);

            mListener.onSolutionCanceled(mWhichSolver, solution, word, mCurrentSolutionIndex);

            return true;
        }
        return false;
    }

    private class LetterSolverRunnable implements Runnable {
        private int column;
        private boolean bombing;

        public LetterSolverRunnable(final int column, final boolean bombing) {
            this.column = column;
            this.bombing = bombing;
        }

        @Override
        public void run() {
            mListener.onLetterSolved(column, bombing);
        }
    }


    private class WordSolverRunnable implements Runnable {
        private String word;
        private boolean bombing;

        public WordSolverRunnable(final String word, final boolean bombing) {
            this.word = word;
            this.bombing = bombing;
        }

        @Override
        public void run() {
            // The index is read when the callback runs, so it already holds the value advanced by
            // animateNextWord.
            mListener.onWordSolved(mWhichSolver, word, bombing, mCurrentSolutionIndex);
        }
    }
}
