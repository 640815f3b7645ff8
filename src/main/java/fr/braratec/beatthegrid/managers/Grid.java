/*
 * Holds the state of one 8x8 letter grid game so it can be serialized and restored. A base matrix
 * holds the original letters and a current matrix is rebuilt from it by copying each row; a
 * counter starting at 64 tracks letters left, and the grid is complete when it reaches 0. Played
 * words and their WordSolution objects are kept in parallel lists; removeLastWordSolution moves
 * the last pair onto stamp lists that act as a stack, read back by the forward getters and popped
 * by removeNextWordForForward. Bombing solutions also push their first letter position onto a
 * bombed list that moves along with them.
 */
package fr.braratec.beatthegrid.managers;

import fr.braratec.beatthegrid.holders.WordLetter;
import fr.braratec.beatthegrid.utils.CarthIndex;
import fr.braratec.beatthegrid.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The Class holding all grid backup informations.
 */
public class Grid implements Serializable {


	// == Constants ==

	private static final long serialVersionUID = -7054780363392845129L;

	/**
	 * Used only as the tag for log output.
	 */
	private static final String TAG = "Grid";

	// Misc

	/** The grid obvious goal. */
	protected int								mGridGoal;

	/** The grid language. */
	protected String 							mGridLanguage;
	/** The remaining letters in the grid. */
	private int 								mRemainingLettersInGrid;

	// Common

	/** The base grid. */
	protected WordLetter[][] 					mBaseGridMatrix;
	/** The current grid. */
	protected WordLetter[][] 					mCurrentGridMatrix;

	/** The expected words. */
	protected ArrayList<String>					mExpectedWords;
	/** The expected words for definition. */
	protected ArrayList<String>					mExpectedWordsForDefinitions;

	/** The fake letters position. */
	protected ArrayList<CarthIndex>				mFakeLettersPosition;

	// Base solution

	/** The base solution matrix. */
	protected ArrayList<WordSolution> 			mBaseSolutionMatrix;

	// Current solution

	/** The current solution matrix. */
	protected ArrayList<WordSolution> 			mCurrentSolutionMatrix;
	/** The current words. */
	protected ArrayList<String>					mCurrentWords;
	/** The current bombed position. */
	protected ArrayList<CarthIndex>				mCurrentBombedPosition;

	// Stamp solution

	/** The stamp solution matrix. */
	protected ArrayList<WordSolution> 			mStampedSolutionMatrix;
	/** The stamped words. */
	protected ArrayList<String>					mStampedWords;
	/** The bombed position list, resulting from stamp, to help grid decrol */
	protected ArrayList<CarthIndex> 			mStampedBombedPosition;


	// ==================================================================================
	// == Constructors ==
	// ==================================================================================

	/**
	 * Instantiates a new 8x8 grid.
	 *
	 * @param language The grid language.
	 * @param maxExpectedFakeWords The initial capacity of the fake letters position list.
	 */
	public Grid(String language, int maxExpectedFakeWords) {

		// The matrices are allocated with null cells; softResetGrid and resetGrid need every base
		// cell filled before they run.
		mGridLanguage			= language;
		mBaseGridMatrix 		= new WordLetter[8][8];
		mCurrentGridMatrix 		= new WordLetter[8][8];

		mExpectedWords 				= new ArrayList<>();
		mExpectedWordsForDefinitions 	= new ArrayList<>();

		mCurrentWords							= new ArrayList<>();
		mStampedWords							= new ArrayList<>();

		mBaseSolutionMatrix						= new ArrayList<>();
		mCurrentSolutionMatrix					= new ArrayList<>();
		// Only the initial capacity; the list still starts empty.
		mFakeLettersPosition 					= new ArrayList<>(maxExpectedFakeWords);
		mCurrentBombedPosition					= new ArrayList<>();
		mStampedBombedPosition					= new ArrayList<>();

		mStampedSolutionMatrix					= new ArrayList<>();

		// 64 is the 8x8 cell count; removeLettersCounter and appendLettersCounter move it and
		// isGridCompleted tests it.
		mRemainingLettersInGrid					= 64;
		mGridGoal 							= 0;
	}


	// ==================================================================================
	// == Public methods ==
	// ==================================================================================

	public void copyBaseGridMatrix() {
		for (int i = 0; i < mBaseGridMatrix.length; i++) {
			// Arrays.copyOf gives each row a new array holding the same WordLetter objects, so
			// replacing a cell in the current matrix leaves the base untouched, but changing a
			// letter's fields shows in both.
			mCurrentGridMatrix[i] = Arrays.copyOf(mBaseGridMatrix[i], mBaseGridMatrix[i].length);
		}
		// Reset to the full count regardless of what the base matrix holds.
		mRemainingLettersInGrid = 64;
	}

	public boolean isGridCompleted() {
		Logger.v(TAG, "isGridCompleted.remainingLetters = " + mRemainingLettersInGrid);
		return mRemainingLettersInGrid == 0;
	}

	// ==================================================================================
	// == Public getters / setters methods ==
	// ==================================================================================

	public void resetGrid() {
		// Rebuilds the current matrix first, then empties the played word, solution and bombed
		// lists and the stamp lists.
		softResetGrid();
		mCurrentWords.clear();
		mCurrentSolutionMatrix.clear();
		mCurrentBombedPosition.clear();

		clearStampList();
	}

	public void softResetGrid() {
		for (int i = 0; i < mBaseGridMatrix.length; i++) {
			// The inner loop uses the row count as column count, which holds only because the
			// matrix is square.
			for (int j = 0; j < mBaseGridMatrix.length; j++) {
				// Because current rows share these objects, clearing the flag here also clears it
				// for the rebuilt current matrix.
				mBaseGridMatrix[i][j].mBombed = false;
			}
		}
		copyBaseGridMatrix();
	}


	// == Getters ==

	public String getLanguage() {
		return mGridLanguage;
	}

	public int getRemainingLetters() {
		return mRemainingLettersInGrid;
	}

	public WordLetter[][] getBaseGridMatrix() {
		return mBaseGridMatrix;
	}

	public WordLetter[][] getCurrentGridMatrix() {
		return mCurrentGridMatrix;
	}

	public ArrayList<String> getExpectedWords() {
		return mExpectedWords;
	}

	public ArrayList<String> getExpectedWordsForDefinitions() {
		return mExpectedWordsForDefinitions;
	}


	public ArrayList<WordSolution> getBaseSolutionMatrix() {
		return mBaseSolutionMatrix;
	}

	public ArrayList<CarthIndex> getFakeLettersPosition() {
		return mFakeLettersPosition;
	}


	public ArrayList<WordSolution> getCurrentSolutionMatrix() {
		return mCurrentSolutionMatrix;
	}

	public ArrayList<WordSolution> getStampedSolutionMatrix() {
		return mStampedSolutionMatrix;
	}

	public ArrayList<String> getCurrentWords() {
		return mCurrentWords;
	}

	public ArrayList<CarthIndex> getCurrentBombedPosition() {
		return mCurrentBombedPosition;
	}

	/**
	 * Returns null when nothing has been played yet.
	 */
	public WordSolution getLastPlayedWordSolution() {
		if (!mCurrentSolutionMatrix.isEmpty()) {
			return mCurrentSolutionMatrix.get(mCurrentSolutionMatrix.size() - 1);
		}
		return null;
	}

	public String getLastPlayedWord() {
		if (!mCurrentWords.isEmpty()) {
			return mCurrentWords.get(mCurrentWords.size() - 1);
		}
		return null;
	}

	/**
	 * The top of the stamp stack is the most recently removed word: after playing A, B, C and
	 * removing C then B, the stack is C, B and this returns B.
	 */
	public WordSolution getNextWordSolutionForForward() {
		if (!mStampedSolutionMatrix.isEmpty()) {
			return mStampedSolutionMatrix.get(mStampedSolutionMatrix.size() - 1);
		}
		return null;
	}

	public String getNextWordForForward() {
		if (!mStampedWords.isEmpty()) {
			return mStampedWords.get(mStampedWords.size() - 1);
		}
		return null;
	}

	public int getGridGoal() {
		return mGridGoal;
	}


	// == Setters ==

	public void setCurrentGridMatrix(WordLetter[][] modifiedGridMatrix) {
		// Replaces the reference only; the remaining letter counter is left unchanged.
		mCurrentGridMatrix = modifiedGridMatrix;
	}

	protected void removeLettersCounter(int nb) {
		// The counter is not clamped; isGridCompleted reports completion only at exactly 0.
		mRemainingLettersInGrid -= nb;
		Logger.v(TAG, "remove " + nb  + " letters from grid (now remains " + mRemainingLettersInGrid + ")");
	}

	protected void appendLettersCounter(int nb) {
		mRemainingLettersInGrid += nb;
		Logger.v(TAG, "apppend " + nb  + " letters on grid (now remains " + mRemainingLettersInGrid + ")");
	}

	protected void addWordSolution(String word, WordSolution wordSolution) {
		// Words and solutions are appended together so the same index in both lists refers to one
		// play.
		mCurrentWords.add(word);
		mCurrentSolutionMatrix.add(wordSolution);

		if (wordSolution.isBombing()) {
			// The first letter's grid position is recorded as the bomb position, in play order, so
			// the last entry belongs to the last bombing solution.
			mCurrentBombedPosition.add(wordSolution.getArray().get(0).mIndexOnGrid);
		}
	}

	protected void removeLastWordSolution() {
		// Requires at least one played word; an empty list makes get throw
		// IndexOutOfBoundsException.
		String word 				= mCurrentWords.get(mCurrentWords.size() - 1);
		WordSolution wordSolution 	= mCurrentSolutionMatrix.get(mCurrentSolutionMatrix.size() - 1);

		// The removed pair is pushed onto the stamp stacks before it is dropped, so the forward
		// getters can return it later.
		mStampedWords.add(word);
		mStampedSolutionMatrix.add(wordSolution);

		mCurrentWords.remove(mCurrentWords.size() - 1);
		mCurrentSolutionMatrix.remove(mCurrentSolutionMatrix.size() - 1);

		if (wordSolution.isBombing()) {
			// Moves the last bombed position to the stamped list, keeping it matched with the
			// solution that was moved.
			CarthIndex carthIndex = mCurrentBombedPosition.get(mCurrentBombedPosition.size() - 1);
			mStampedBombedPosition.add(carthIndex);
			mCurrentBombedPosition.remove(mCurrentBombedPosition.size() - 1);
		}
	}

	public void removeNextWordForForward() {
		if (!mStampedSolutionMatrix.isEmpty()) {
			// Pops the word and its solution together so the two stamp lists stay the same length.
			mStampedSolutionMatrix.remove(mStampedSolutionMatrix.size() - 1);
			mStampedWords.remove(mStampedWords.size() - 1);
		}
	}

	protected void clearStampList() {
		Logger.v(TAG, "clear stamp list");
		mStampedWords.clear();
		mStampedSolutionMatrix.clear();
		mStampedBombedPosition.clear();
	}

	public void setGridGoal(int gridGoal) {
		mGridGoal = gridGoal;
	}


	// ==================================================================================
	// == Utility methods ==
	// ==================================================================================

	@Override
	public String toString() {
		// Empty cells print as two spaces so columns stay aligned with one-letter cells and their
		// trailing space.
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < mCurrentGridMatrix.length; i++) {
			res.append("[ ");
			for (int j = 0; j < mCurrentGridMatrix.length; j++) {
				if (mCurrentGridMatrix[i][j] != null) {
					res.append(String.valueOf(mCurrentGridMatrix[i][j].mLetter)).append(" ");
				}
				else {
					res.append("  ");
				}
			}
			res.append("]\n");
		}
		return res.toString();
	}

	public void debugPrintBaseGridMatrix() {
		StringBuilder result = new StringBuilder();
		result.append("Base Grid Matrix :\n");
		for (int i = 0; i < mBaseGridMatrix.length; i++) {
			result.append("[ ");
			for (int j = 0; j < mBaseGridMatrix.length; j++) {
				if (mBaseGridMatrix[i][j] != null) {
					result.append(String.valueOf(mBaseGridMatrix[i][j].mLetter)).append(" ");
				}
				else {
					result.append("  ");
				}
			}
			result.append("]\n");
		}
		// Logged at the most verbose level.
		Logger.vvv(TAG, result.toString());
	}

	public void debugPrintCurrentGridMatrix() {
		StringBuilder result = new StringBuilder();
		result.append("Current Grid Matrix :\n");
		for (int i = 0; i < mCurrentGridMatrix.length; i++) {
			result.append("[ ");
			for (int j = 0; j < mCurrentGridMatrix.length; j++) {
				if (mCurrentGridMatrix[i][j] != null) {
					result.append(String.valueOf(mCurrentGridMatrix[i][j].mLetter)).append(" ");
				}
				else {
					result.append("  ");
				}
			}
			result.append("]\n");
		}
		Logger.vvv(TAG, result.toString());
	}

	public void debugPrintBaseSolution() {
		StringBuilder result = new StringBuilder();
		// Prints one line per base solution in list order.
		for (WordSolution solution : mBaseSolutionMatrix) {
			result.append("solution : ").append(solution.toString()).append("\n");
		}
		Logger.vvv(TAG, result.toString());
	}

}
