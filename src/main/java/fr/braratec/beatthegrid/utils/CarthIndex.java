/*
 * Holds a grid position as a row and column plus an integer value, and converts it to and from one
 * condensed index that packs eight columns into each row. Equality and hashing look at row and
 * column only.
 */
package fr.braratec.beatthegrid.utils;

import java.io.Serializable;
import java.util.Random;

public class CarthIndex implements Serializable {
	private static final long serialVersionUID = 8550647594377875266L;
	private int mRow;
	private int mCol;
	private int mValue;
	

	/**
	 * Row and column come from nextInt(7), so each falls in 0..6 and never reaches 7; the value
	 * starts at 0.
	 */
	public CarthIndex() {
		Random random = new Random();
		mRow = random.nextInt(7);
		mCol = random.nextInt(7);
		mValue = 0;
	}

	public CarthIndex(int row, int col) {
		mRow = row;
		mCol = col;
		mValue = 0;
	}
	
	public CarthIndex(int row, int col, int value) {
		mRow = row;
		mCol = col;
		mValue = value;
	}
	
	public int getRow() {
		return mRow;
	}
	
	public int getCol() {
		return mCol;
	}
	
	public int getValue() {
		return mValue;
	}
	
	/**
	 * Example: row 2, column 3 gives 3 + 16 = 19. The round trip through convertIndex holds only
	 * while the column stays in 0..7.
	 */
	public int getCondensedIndex() {
		return mCol + (mRow * 8);
	}
	
	public static CarthIndex convertIndex(int index) {
		// Example: 19 gives row 19 / 8 = 2 and column 19 % 8 = 3. The result's value is 0.
		return new CarthIndex(index / 8, index % 8);
	}
	
	@Override
	public boolean equals(Object object) {
		if (object instanceof CarthIndex) {
			CarthIndex element = ((CarthIndex)object);
			// The value is not compared, so two indexes that differ only in value are equal.
			if (element.mRow == mRow && element.mCol == mCol) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Equal indexes, same row and column, give the same hash.
	 */
	@Override
	public int hashCode() {
		return getCondensedIndex();
	}
	
	@Override
	public String toString() {
		// The value is printed twice, as a number and cast to a char.
		return "[r " + mRow + ",c " + mCol + "] " + mValue + "(" + (char)mValue + ")";
	}
}
