package fr.braratec.beatthegrid.managers;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import fr.braratec.beatthegrid.R;
import fr.braratec.beatthegrid.databases.DatabaseUtils;
import fr.braratec.beatthegrid.databases.WordsDatabase;
import fr.braratec.beatthegrid.holders.WordLetter;
import fr.braratec.beatthegrid.listeners.OnGridStateListener;
import fr.braratec.beatthegrid.utils.CarthIndex;
import fr.braratec.beatthegrid.utils.Logger;
import fr.braratec.beatthegrid.utils.RandomUtils;
import fr.braratec.beatthegrid.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GridManager {

	// -------------------------------------------------------------- //
	// ----------------------- Constants   -------------------------- //
	// -------------------------------------------------------------- //

	private static final String TAG = "GridManager";

	public static final int TYPE_DEFAULT = 0;

	// -------------------------------------------------------------- //
	// ----------------------- Members     -------------------------- //
	// -------------------------------------------------------------- //
	protected Grid mGrid;

	private TurnBasedMatch mMatch;

	private WordsDatabase mDatabase;
	private String mLanguage;
	private int[][] mInitMatrix;
	private int mNbOfRandomLetters;

	private int mMaxNbWordsEightLetters;
	private int mMaxNbWordsSevenLetters;
	private int mMaxNbWordsSixLetters;

	private OnGridStateListener mListener;

	protected int mGridManagerType;

	// -------------------------------------------------------------- //
	// ----------------------- Internal    -------------------------- //
	// -------------------------------------------------------------- //
	public class AnimationBundle {

		public WordLetter[] mNewActives;
		public ArrayList<CarthIndex> mCellsToAnimate;
		public ArrayList<Integer> mActivesToAnimate;

		public AnimationBundle(WordLetter[] newActives, ArrayList<CarthIndex> cellsToAnimate, ArrayList<Integer> activesToAnimate) {

			this.mNewActives = newActives;
			this.mCellsToAnimate = cellsToAnimate;
			this.mActivesToAnimate = activesToAnimate;
		}

	}

	// -------------------------------------------------------------- //
	// ----------------------- Constructors   ----------------------- //
	// -------------------------------------------------------------- //
	public GridManager(Context ctx, String language, WordsDatabase database, TurnBasedMatch match, OnGridStateListener listener) {

		super();

		// Extract info from resources
		Resources res = ctx.getResources();
		mNbOfRandomLetters = res.getInteger(R.integer.config_nb_of_random_letters);
		mMaxNbWordsEightLetters = res.getInteger(R.integer.config_max_words_eight_letters);
		mMaxNbWordsSevenLetters = res.getInteger(R.integer.config_max_words_seven_letters);
		mMaxNbWordsSixLetters = res.getInteger(R.integer.config_max_words_six_letters);

		// Initialize members
		mLanguage = language;
		mDatabase = database;
		mMatch = match;
		mListener = listener;

		mGridManagerType = TYPE_DEFAULT;
	}

	// -------------------------------------------------------------- //
	// ----------------------- Methods     -------------------------- //
	// -------------------------------------------------------------- //
	public synchronized void resetGrid() {

		mGrid.resetGrid();
		
		// Notify potential listener that current solution has been reinitialized
		mListener.onCurrentSolutionUpdated(mGridManagerType, 0, 0);
	}

	public synchronized Grid getGrid() {
		return mGrid;
	}

	public synchronized void loadGrid(Grid grid) {

		// Load grid from data
		mGrid = grid;

		// Notify potential listener that current grid has been drawn
		mListener.onCurrentGridUpdated(mGridManagerType, grid);
	}

	public void buildGrid() {

		// Notify build start
		mListener.onBuildStart(mGridManagerType);

		initializeConstruction();

		// The matrix work runs on a background thread and the listener is called from
		// onPostExecute on the UI thread; null is returned because the grid is read from mGrid.
		AsyncTask<Void, Void, Grid> task = new AsyncTask<Void, Void, Grid>() {

			@Override
			protected Grid doInBackground(Void... params) {

				// Add fake letters
				addRandomCharactersInGrid(mNbOfRandomLetters);

				// Build grid
				fillGridWithWords();

				return null;
			}

			@Override
			protected void onPostExecute(Grid grid) {
				super.onPostExecute(grid);

				// Here this is the AsyncTask, not the GridManager, so this block does not share a
				// lock with the synchronized methods.
				synchronized (this) {

					// Show initial grid
					Logger.vv(TAG, "Initial grid :\n" + mGrid.toString());

					Logger.vvv(TAG, "Expected words in built grid :");
					for (String word : mGrid.getExpectedWords()) {
						Logger.vvv(TAG, word);
					}

					Logger.vvv(TAG, "Random letters positions :");
					for (CarthIndex index : mGrid.getFakeLettersPosition()) {
						Logger.vvv(TAG, index.toString());
					}

					// Notify potential listener that grid has been built
					mListener.onGridBuilt(mGridManagerType, mGrid, mMatch);
				}
			}

		};

		task.execute();
	}

	// -------------------------------------------------------------- //
	// ----------------------- Gameplay    -------------------------- //
	// -------------------------------------------------------------- //
	/**
	 * Bring down letters used in last player's solution
	 * @param actives current active letters, or null to bring down every column
	 */
	public AnimationBundle bringDownLetters(WordLetter[] actives, boolean afterBomb) {

		int nbLettersRemoved = 0;

		WordLetter[] newActives = new WordLetter[8];
		ArrayList<CarthIndex> cellsToAnimate = new ArrayList<CarthIndex>();
		ArrayList<Integer> activesToAnimate = new ArrayList<Integer>();

		if (actives == null) {

			// Bring down all columns !!
			for (int j = 0; j < newActives.length; j++) {

				// Put last letter of row as active
				newActives[j] = mGrid.mCurrentGridMatrix[mGrid.mCurrentGridMatrix.length - 1][j];
				newActives[j].mCurrentlyUsed = false;
				newActives[j].mIndexOnShuffle = j;

				// Bring each letter down
				for (int i = mGrid.mCurrentGridMatrix.length - 1; i > 0; i--) {
					mGrid.mCurrentGridMatrix[i][j] = mGrid.mCurrentGridMatrix[i - 1][j];
				}
				// The top cell becomes empty as the column shifts down by one.
				mGrid.mCurrentGridMatrix[0][j] = null;

				// Update number of removed letters
				nbLettersRemoved++;
			}

		} else if (actives != null && afterBomb) {

			// Keep current actives and bring down bombed columns
			for (int j = 0; j < newActives.length; j++) {

				// A bombed column is refilled from its bottom cell; if the column is empty, its
				// active becomes null.
				if (actives[j] != null && actives[j].mBombed) {

					newActives[j] = mGrid.mCurrentGridMatrix[mGrid.mCurrentGridMatrix.length - 1][j];
					if (newActives[j] != null) {

						// Bring each letter down
						for (int i = mGrid.mCurrentGridMatrix.length - 1; i > 0; i--) {
							mGrid.mCurrentGridMatrix[i][j] = mGrid.mCurrentGridMatrix[i - 1][j];

							// Add to animation list
							if (mGrid.mCurrentGridMatrix[i - 1][j] != null) {
								cellsToAnimate.add(new CarthIndex(i - 1, j));
							}
						}
						cellsToAnimate.add(new CarthIndex(mGrid.mCurrentGridMatrix.length - 1, j));
						mGrid.mCurrentGridMatrix[0][j] = null;

						if (newActives[j] != null) {
							newActives[j].mCurrentlyUsed = false;
							newActives[j].mIndexOnShuffle = j;

							nbLettersRemoved++;
						}
					}

					Logger.d(TAG, "after bomb, we've removed letter " + actives[j].toString());

				} else {

					newActives[j] = actives[j];
				}
			}

		} else {

			// Keep current actives and bring down used columns
			for (int j = 0; j < newActives.length; j++) {

				if (actives[j] != null && actives[j].mCurrentlyUsed) {

					newActives[j] = mGrid.mCurrentGridMatrix[mGrid.mCurrentGridMatrix.length - 1][j];
					if (newActives[j] != null) {

						// Bring each letter down
						for (int i = mGrid.mCurrentGridMatrix.length - 1; i > 0; i--) {
							mGrid.mCurrentGridMatrix[i][j] = mGrid.mCurrentGridMatrix[i - 1][j];

							// Add current cell/letter to animation list
							if (mGrid.mCurrentGridMatrix[i - 1][j] != null) {
								cellsToAnimate.add(new CarthIndex(i - 1, j));
							}
						}
						cellsToAnimate.add(new CarthIndex(mGrid.mCurrentGridMatrix.length - 1, j));
						mGrid.mCurrentGridMatrix[0][j] = null;

						if (newActives[j] != null) {
							newActives[j].mCurrentlyUsed = false;
							newActives[j].mIndexOnShuffle = j;

							nbLettersRemoved++;
						}
					}

					// Column is fully active
					activesToAnimate.add(j);

				} else {

					// An empty active slot is also refilled when its column still has a letter, so
					// freed slots do not stay empty.
					if (actives[j] == null && mGrid.mCurrentGridMatrix[mGrid.mCurrentGridMatrix.length - 1][j] != null) {

						newActives[j] = mGrid.mCurrentGridMatrix[mGrid.mCurrentGridMatrix.length - 1][j];
						if (newActives[j] != null) {

							// Bring each letter down
							for (int i = mGrid.mCurrentGridMatrix.length - 1; i > 0; i--) {
								mGrid.mCurrentGridMatrix[i][j] = mGrid.mCurrentGridMatrix[i - 1][j];

								// Add current cell/letter to animation list
								if (mGrid.mCurrentGridMatrix[i - 1][j] != null) {
									cellsToAnimate.add(new CarthIndex(i - 1, j));
								}
							}
							cellsToAnimate.add(new CarthIndex(mGrid.mCurrentGridMatrix.length - 1, j));
							mGrid.mCurrentGridMatrix[0][j] = null;

							if (newActives[j] != null) {
								newActives[j].mCurrentlyUsed = false;
								newActives[j].mIndexOnShuffle = j;

								nbLettersRemoved++;
							}
						}

						// Column is fully active
						activesToAnimate.add(j);

					} else {

						newActives[j] = actives[j];
					}
				}
			}
		}

		mGrid.removeLettersCounter(nbLettersRemoved);

		// Check if grid is completed
		if (mGrid.isGridCompleted()) {
			mListener.onGridCompleted(mGridManagerType);
		}

		return new AnimationBundle(newActives, cellsToAnimate, activesToAnimate);
	}

	/**
	 * bring up characters and reassemble word
	 */
	public AnimationBundle reassembleLetters(WordLetter[] actives, WordSolution correctSolution) {

		WordLetter[] newActives = Arrays.copyOf(actives, actives.length);
		ArrayList<CarthIndex> cellsToAnimate = new ArrayList<CarthIndex>();
		ArrayList<Integer> activesToAnimate = new ArrayList<Integer>();
		
		// Remove used and bombed marks
		for (WordLetter item : actives) {
			if (item != null) {
				item.mCurrentlyUsed = false;
				item.mBombed = false;
			}
		}
		for (WordLetter solutionWordItem : correctSolution.getArray()) {

			// Add each letter of solution to grid matrix
			int j = solutionWordItem.mIndexOnGrid.getCol();

			// Bring up on column j
			for (int i = 0; i < mGrid.mCurrentGridMatrix.length - 1; i++) {
				mGrid.mCurrentGridMatrix[i][j] = mGrid.mCurrentGridMatrix[i + 1][j];

				// Add current cell/letter to animation list
				if (mGrid.mCurrentGridMatrix[i][j] != null) {
					cellsToAnimate.add(new CarthIndex(i, j));
				}
			}
			mGrid.mCurrentGridMatrix[mGrid.mCurrentGridMatrix.length - 1][j] = actives[j];
			cellsToAnimate.add(new CarthIndex(mGrid.mCurrentGridMatrix.length - 1, j));
			// A null active adds nothing to the counter, but the bottom cell is still overwritten
			// with null.
			if (actives[j] != null) {
				mGrid.appendLettersCounter(1);
			}

			// Update active at j : put WordLetter from correct solution
			newActives[j] = solutionWordItem;
			newActives[j].mBombed = false;
			activesToAnimate.add(j);
		}

		return new AnimationBundle(newActives, cellsToAnimate, activesToAnimate);
	}

	public void appendNewUserWord(String word, WordSolution solution) {

		Logger.d(TAG, "append new user word : " + word);

		mGrid.addWordSolution(word, solution);

		// Notify potential listener that user has added his word to current solution list
		mListener.onCurrentSolutionUpdated(mGridManagerType, mGrid.mCurrentSolutionMatrix.size(), mGrid.mStampedSolutionMatrix.size());
	}

	public void removeLastWordSolution() {

		Logger.d(TAG, "remove last word solution");

		mGrid.removeLastWordSolution();

		// Signal to potential listener that user has removed his last word from current solution list
		mListener.onCurrentSolutionUpdated(mGridManagerType, mGrid.mCurrentSolutionMatrix.size(), mGrid.mStampedSolutionMatrix.size());
	}

	/**
	 * getNext reads both the word and its solution before removal, so both come from the same
	 * entry. When manageCurrentSolution is false, the word stays in the expected list.
	 */
	public void forwardNextWord(boolean manageCurrentSolution, boolean allowMultipleSolution) {

		// Get next word to forward and remove it from expected words
		String nextWordForForward = mGrid.getNextWordForForward();
		WordSolution correctSolution = mGrid.getNextWordSolutionForForward();
		if (manageCurrentSolution) {
			mGrid.removeNextWordForForward();
		}

		// Append word to user solution ?
		if (allowMultipleSolution) {
			appendNewUserWord(nextWordForForward, correctSolution);
		}
	}

	public void clearStampList() {
		mGrid.clearStampList();
	}

	// -------------------------------------------------------------- //
	// ----------------------- Internal    -------------------------- //
	// -------------------------------------------------------------- //
	private void initializeConstruction() {

		synchronized (this) {

			// Then create new empty grid
			mGrid = new Grid(mLanguage, mNbOfRandomLetters);

			// Create initial matrix
			mInitMatrix = new int[8][8];
			for (int i = 0; i< mInitMatrix.length; i++) {
				for (int j=0; j<mInitMatrix.length; j++) {
					// Each cell starts with its row number plus one, so a cell's value is how many
					// free cells sit above it in its column, itself included; row 0 holds 1 and
					// the bottom row holds 8. The largest value left is the number of words the
					// grid can still take.
					mInitMatrix[i][j] = i+1;
				}
			}
		}
	}

	private void addRandomCharactersInGrid(int nbOfRandomLetters) {

		synchronized (this) {

			Logger.vv(TAG, "add "+nbOfRandomLetters+" random characters in grid");

			// First add random letter in grid
			int[] randomRows = {-1, -1, -1, -1};
			int[] randomCols = {-1, -1, -1, -1};
			for (int i = 0; i < nbOfRandomLetters; i++) {

				char fakeChar = StringUtils.generateRandomChar();

				int placeFound = 0;
				while (placeFound == 0) {

					// Try to generate range in non reserved places
					randomRows[i] = RandomUtils.generateRandomInt(0, 6, randomRows);
					randomCols[i] = RandomUtils.generateRandomInt(0, 7, randomCols);

					// Only an empty base cell is accepted, so two fake letters never share a cell;
					// the random rows stop at 6, so the bottom row never holds a fake letter.
					if (mGrid.mBaseGridMatrix[randomRows[i]][randomCols[i]] == null) {
						placeFound = 1;
						break;
					}
				}

				// Create fake letter
				CarthIndex fakeIndex = new CarthIndex(randomRows[i], randomCols[i], fakeChar);
				WordLetter fakeLetter = new WordLetter(fakeChar, fakeIndex);
				fakeLetter.mFakeLetter = true;
				mGrid.mBaseGridMatrix[fakeIndex.getRow()][fakeIndex.getCol()] = fakeLetter;

				Logger.vv(TAG, "fake letter "+i+" : "+fakeLetter.toString());

				// Mark fake letter in matrix
				mInitMatrix[fakeIndex.getRow()][fakeIndex.getCol()] = -1;

				// Every free cell below a fake letter loses one from its count, because the fake
				// letter takes one of the cells above it in that column.
				for (int j = fakeIndex.getRow()+1; j<8; j++) {

					// If we find a random letter, we will never fill above
					if (mInitMatrix[j][fakeIndex.getCol()] > 0) {
						mInitMatrix[j][fakeIndex.getCol()]--;
					}
				}

				mGrid.mFakeLettersPosition.add(fakeIndex);
			}

			debugPrintInitMatrix();
		}
	}

	private void fillGridWithWords() {

		synchronized (this) {

			// First grid is empty = 8x8 and each item is empty
			// While grid is not filled, pick a word length
			// Fake letters reached from the bottom become one-letter solutions
			// Finally, randomly add coords and letters from dico

			int nbOfLettersRemaining = 64 - mNbOfRandomLetters;
			int wordCounter = 0;
			int nbOfWordsRemaining = 8;

			int maxNbWordsListForEightLetters = 0;
			int maxNbWordsListSevenLetters = 0;
			int maxNbWordsListSixLetters = 0;

			while (nbOfLettersRemaining > 0 && nbOfWordsRemaining > 0) {

				Logger.vvv(TAG, "fillGridWithWords.loop --------------");
				Logger.vv(TAG, "number of letters remaining = " + nbOfLettersRemaining);
				nbOfWordsRemaining = getBiggerValueOfInitMatrix();
				Logger.vv(TAG, "number of words remaining = " + nbOfWordsRemaining);

				// Pick random number of letters in initMatrix limited to nbOfLettersRemaining
				int nbOfLettersInWord = 0;
				// Keeps at least two letters for each word still to come: with 20 letters left and
				// 8 words remaining, the next word gets at most 20 - 16 + 2 = 6 letters, and never
				// more than the number of columns still holding free cells.
				int maxNbOfLettersForWord = Math.min(getRemainingColumnsOfInitMatrix(), nbOfLettersRemaining-(nbOfWordsRemaining*2)+2);
				Logger.vvv(TAG, "max length = "+maxNbOfLettersForWord);
				nbOfLettersInWord = RandomUtils.generateRandomInt(2, maxNbOfLettersForWord, nbOfLettersRemaining-1);
				Logger.vv(TAG, "number of letters in next word = " + nbOfLettersInWord);

				// Check the left number of words in eight letters list
				if (nbOfLettersInWord == 8) {
					maxNbWordsListForEightLetters++;
					if (maxNbWordsListForEightLetters > mMaxNbWordsEightLetters) {
						nbOfLettersInWord--;
					}
				}
				if (nbOfLettersInWord == 7) {
					maxNbWordsListSevenLetters++;
					if (maxNbWordsListSevenLetters > mMaxNbWordsSevenLetters) {
						nbOfLettersInWord--;
					}
				}
				if (nbOfLettersInWord == 6) {
					maxNbWordsListSixLetters++;
					if (maxNbWordsListSixLetters > mMaxNbWordsSixLetters) {
						nbOfLettersInWord--;
					}
				}
				// A length shortened above must not leave a single letter, which no word can take;
				// the word then takes every remaining letter, one per remaining column.
				if (nbOfLettersInWord == nbOfLettersRemaining - 1) {
					nbOfLettersInWord = nbOfLettersRemaining;
				}
				Logger.vv(TAG, "number of letters in next word after adjustment = " + nbOfLettersInWord);


				// Take a random word from dico
				Cursor cursorWord = mDatabase.getRandomWords(mLanguage, nbOfLettersInWord, 1);
				List<String> rawWordTemp = DatabaseUtils.buildWordListFromCursor(0, cursorWord).get(0);
				String randomWord = rawWordTemp.get(0);
				String complete = rawWordTemp.get(1);
				Logger.vv(TAG, "randomWord = "+randomWord+", complete = "+complete);

				// Try to find place for it in matrix
				int valueMax = 0;
				ArrayList<CarthIndex> candidateCoords = new ArrayList<CarthIndex>();
				for (int j=0; j<mInitMatrix.length; j++) {

					// Each column is scanned from the bottom up, and only its lowest free cell
					// becomes a candidate, so a word uses at most one letter per column and
					// letters stack from the bottom.
					for (int i=mInitMatrix.length-1; i>=0; i--) {
						// A fake letter reached before any free cell in its column is registered
						// as a one-letter solution and cleared to 0, so it is registered only
						// once.
						if (mInitMatrix[i][j] < 0) {

							// Register fake letter as a one-letter solution
							WordSolution solution = new WordSolution(mGrid.mBaseGridMatrix[i][j], true);
							mGrid.mBaseSolutionMatrix.add(solution);
							mGrid.mExpectedWords.add(solution.getSolutionStr());
							mGrid.mExpectedWordsForDefinitions.add(solution.getSolutionStr());

							// Mark as used in matrix
							mInitMatrix[i][j] = 0;
						}
						else if (mInitMatrix[i][j] > 0) {

							candidateCoords.add(new CarthIndex(i, j, mInitMatrix[i][j]));
							break;
						}
					}
				}
				Logger.vvv(TAG, "candidateCoords.size = "+candidateCoords.size());

				// Find valueMax
				for (CarthIndex item : candidateCoords) {
					valueMax = Math.max(valueMax, item.getValue());
				}
				Logger.vvv(TAG, "valueMax = "+valueMax);

				// Adjust coords for word if needed
				if (nbOfLettersRemaining-nbOfLettersInWord < nbOfWordsRemaining*2) {

					// Keep index having value == valueMax
					while (candidateCoords.size() > nbOfLettersInWord) {
						int index = RandomUtils.generateRandomInt(0, candidateCoords.size() - 1);
						if (candidateCoords.get(index).getValue() != valueMax) {
							candidateCoords.remove(index);
						}
					}
				}
				else if (candidateCoords.size() > nbOfLettersInWord) {

					// Remove extra letters and properly fill grid
					while (candidateCoords.size() > nbOfLettersInWord) {
						int index = RandomUtils.generateRandomInt(0, candidateCoords.size() - 1);
						candidateCoords.remove(index);
					}
				}
				Logger.vvv(TAG, "candidateCoords.size = "+candidateCoords.size());

				// A mismatch skips the word without placing it, and the loop picks a new length.
				if (candidateCoords.size() != randomWord.length()) {

					Logger.w(TAG, "word length shall be the same as number of candidate coords !");
					continue;
				}

				// Add word to expected words
				mGrid.mExpectedWords.add(randomWord);
				mGrid.mExpectedWordsForDefinitions.add(complete);

				// Add word letters and clear init matrix
				WordSolution solution = new WordSolution(nbOfLettersInWord);
				for (char letter : randomWord.toCharArray()) {

					if (candidateCoords.size() > 0) {
						int index = RandomUtils.generateRandomInt(0, candidateCoords.size() - 1);
						CarthIndex coord = candidateCoords.get(index);
						candidateCoords.remove(index);

						mGrid.mBaseGridMatrix[coord.getRow()][coord.getCol()] = new WordLetter(letter, coord);
						mInitMatrix[coord.getRow()][coord.getCol()] = 0;

						// Add to solution word
						solution.getArray().add(mGrid.mBaseGridMatrix[coord.getRow()][coord.getCol()]);						
					}
				}
				mGrid.mBaseSolutionMatrix.add(solution);

				debugPrintInitMatrix();

				// Decrease counter
				nbOfLettersRemaining -= nbOfLettersInWord;
				wordCounter++;

				Logger.v(TAG, "number of letters remaining = " + nbOfLettersRemaining);
			}

			// Check for remaining
			Logger.vvv(TAG, "check for init matrix state after construction");
			// After the loop, only row 0 can still hold an unregistered fake letter, because the
			// bottom-up scan above stops at the first free cell and never reaches a fake letter
			// with free cells beneath it.
			for (int j=0; j<mInitMatrix.length; j++) {
				
				// Check first row only
				if (mInitMatrix[0][j] < 0) {

					// Register fake letter as a one-letter solution
					WordSolution solution = new WordSolution(mGrid.mBaseGridMatrix[0][j], true);
					mGrid.mBaseSolutionMatrix.add(solution);
					mGrid.mExpectedWords.add(solution.getSolutionStr());
					mGrid.mExpectedWordsForDefinitions.add(solution.getSolutionStr());

					// Mark as used in matrix
					mInitMatrix[0][j] = 0;
				}
			}

			debugPrintInitMatrix();
			
			// We're done ... use base grid as current grid
			mGrid.copyBaseGridMatrix();

			Logger.i(TAG, "Grid completed with " + wordCounter + " words");
		}
	}

	private int getBiggerValueOfInitMatrix() {

		int resultValue = 0;
		for (int i = 0; i < mInitMatrix.length; i++) {
			for (int j=0; j<mInitMatrix.length; j++) {

				if (resultValue < mInitMatrix[i][j]) {
					resultValue = mInitMatrix[i][j];
				}
			}
		}

		return resultValue;
	}

	/**
	 * Counts the columns that still hold at least one free cell, which is the longest word that
	 * can still fit, since each column takes one letter.
	 */
	private int getRemainingColumnsOfInitMatrix() {

		int resultValue = 8;
		for (int col=0; col<mInitMatrix.length; col++) {

			int validValuesNum = 0;
			for (int row=0; row<mInitMatrix.length; row++) {

				if (mInitMatrix[row][col] > 0) {
					validValuesNum++;
				}
			}

			if (validValuesNum == 0) {
				resultValue--;
			}
		}

		return resultValue;
	}

	// -------------------------------------------------------------- //
	// ----------------------- Helpers     -------------------------- //
	// -------------------------------------------------------------- //
	public boolean isEmpty() {

		boolean isEmpty = mGrid.isGridCompleted();

		Logger.v(TAG, "isEmpty = " + isEmpty);

		return isEmpty;
	}

	private void debugPrintInitMatrix() {

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i< mInitMatrix.length; i++) {
			builder.append("[ ");
			for (int j=0; j<mInitMatrix.length; j++) {

				builder.append(mInitMatrix[i][j]+" ");
			}
			builder.append("]\n");
		}

		Logger.vvv(TAG, "Matrix =\n" + builder.toString());
	}

}
