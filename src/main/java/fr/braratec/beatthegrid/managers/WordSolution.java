/*
 * Holds one word answer as an ordered list of WordLetter objects plus a flag marking it as a bomb
 * action. It is Serializable, so it can be passed or stored whole. The constructors fill the list,
 * and the accessors expose it as a fixed-size array, the live list, the plain letter string or a
 * debug string.
 */
package fr.braratec.beatthegrid.managers;

import fr.braratec.beatthegrid.holders.WordLetter;

import java.io.Serializable;
import java.util.ArrayList;

public class WordSolution implements Serializable
{
	private static final long serialVersionUID = -5914674736159409310L;

	private ArrayList<WordLetter> mLetters;
	private boolean               mBombing;

	public WordSolution()
	{
		mLetters = new ArrayList<WordLetter>();
		mBombing = false;
	}

	public WordSolution( int capacity )
	{
		mLetters = new ArrayList<WordLetter>( capacity );
		mBombing = false;
	}

	/**
	 * Null arguments are skipped, so new WordSolution(a, null, b) holds two letters.
	 */
	public WordSolution( WordLetter... letter )
	{
		mLetters = new ArrayList<WordLetter>();
		for( WordLetter l : letter )
		{
			if( l != null )
			{
				mLetters.add( l );
			}
		}
		mBombing = false;
	}

	/**
	 * Unlike the varargs form, this adds the letter without a null check.
	 */
	public WordSolution( WordLetter l, boolean isBomb )
	{
		mLetters = new ArrayList<WordLetter>();
		mLetters.add( l );
		mBombing = isBomb;
	}

	public WordLetter[] getWordLetters()
	{
		// Always eight slots: letters fill the front and the rest are null, so a three-letter
		// solution gives three letters then five nulls. Callers must keep a solution to at most
		// eight letters.
		WordLetter[] wl = new WordLetter[8];
		for( int i = 0; i < mLetters.size(); i++ )
		{
			wl[i] = mLetters.get( i );
		}
		for( int j = mLetters.size(); j < 8; j++ )
		{
			wl[j] = null;
		}
		return wl;
	}

	public ArrayList<WordLetter> getArray()
	{
		// Returns the internal list itself, so any change the caller makes changes this solution.
		return mLetters;
	}

	public String getSolutionStr()
	{
		StringBuilder builder = new StringBuilder();

		for( WordLetter letter : mLetters )
		{
			// Null letters and space characters are left out of the string.
			if( letter != null && letter.mLetter != ' ' )
			{
				builder.append( letter.mLetter );
			}
		}

		return builder.toString();
	}

	public boolean isBombing()
	{
		return mBombing;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		for( final WordLetter wl : mLetters )
		{
			builder.append( wl.toString() ).append( ";" );
		}
		// The result is each letter's toString followed by ';', then the flag in brackets, so a
		// bomb solution ends with ';[true]'.
		return builder.append( "[" ).append( String.valueOf( isBombing() ) ).append( "]" )
		       .toString();
	}
}
