/*
 * One letter of a word together with its place in the shuffle and on the grid, plus flags for
 * being in use, bombed or fake; it is Serializable. Two letters are equal when their character and
 * shuffle index match, whatever their flags or grid position.
 */
package fr.braratec.beatthegrid.holders;

import fr.braratec.beatthegrid.utils.CarthIndex;

import java.io.Serializable;

public class WordLetter implements Serializable {
	/**
	 * Serial id version
	 */
	private static final long serialVersionUID = -7622774750608967309L;

	public char 	mLetter;
	public int 		mIndexOnShuffle;
	public boolean 	mCurrentlyUsed;
	public boolean 	mBombed;
	public boolean 	mFakeLetter;

	// Position of the letter on the grid
	public CarthIndex mIndexOnGrid;
	
	
	/** Constructor
	 */
	public WordLetter() {
		// '\0' marks a letter with no character set.
		mLetter = '\0';
		mIndexOnShuffle = 0;
		mCurrentlyUsed = false;
		mBombed = false;
		mFakeLetter = false;

		mIndexOnGrid = null;
	}
	
	/** Constructor with parameters
	 * @param pLet letter
	 * @param pIdx shuffled index
	 */
	public WordLetter(char pLet, int pIdx) {
		mLetter = pLet;
		mIndexOnShuffle = pIdx;
		mCurrentlyUsed = false;
		mBombed = false;
		mFakeLetter = false;

		mIndexOnGrid = null;
	}

	/**
	 * The shuffle index is left at 0, so two letters built here with the same character compare
	 * equal even at different grid positions.
	 */
	public WordLetter(char pLet, CarthIndex pIdX) {
		mLetter = pLet;
		mIndexOnShuffle = 0;
		mCurrentlyUsed = false;
		mBombed = false;
		mFakeLetter = false;

		mIndexOnGrid = pIdX;
	}

	@Override
	public boolean equals(Object pO) {
		if (pO == null || !(pO instanceof WordLetter)) {
			return false;
		}
		WordLetter l = (WordLetter) pO;
		return (l.mIndexOnShuffle == mIndexOnShuffle && l.mLetter == mLetter);
	}
	
	@Override
	public String toString() {
		// Letter A, unused, not bombed, at shuffle index 3 prints as [A false false 3].
		return ("[" + mLetter + " " + mCurrentlyUsed + " " + mBombed + " " + mIndexOnShuffle + "]");
	}
}
