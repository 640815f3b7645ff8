package fr.braratec.beatthegrid.utils;

import java.util.Random;

public class RandomUtils {

	/**
	 * Generates a random integer number between a minimum and a maximum value (inclusive).
	 * 
	 * @param min Minimal value to return
	 * @param max Maximal value to return
	 * @return Random generated number
	 */
	public static int generateRandomInt(int min, int max) {
		// Requires max >= min, otherwise nextInt gets a non-positive bound and throws. For min 3,
		// max 5: nextInt(3) gives 0..2, and adding 3 gives 3..5.
		return new Random().nextInt((max - min) + 1) + min;
	}

	/**
	 * Generates a random integer number between a minimum and a maximum value (inclusive).
	 * 
	 * @param min Minimal value to return
	 * @param max Maximal value to return
	 * @param exclude Value to exclude from the generation
	 * @return Random generated number
	 */
	public static int generateRandomInt(int min, int max, int exclude) {
		// Draws again until the result differs from exclude. If min == max == exclude, it never
		// returns a value and keeps recursing.
		final int result = generateRandomInt(min, max);
		if (result == exclude) {
			return generateRandomInt(min, max, exclude);
		}
		else {
			return result;
		}
	}
	
	/**
	 * Generates a random integer number between a minimum and a maximum value (inclusive).
	 * 
	 * @param min Minimal value to return
	 * @param max Maximal value to return
	 * @param exclusion Varargs containing values to exclude from the generation
	 * @return Random generated number
	 */
	public static int generateRandomInt(int min, int max, int... exclusion) {
		// Retries whenever the result hits any excluded value, so at least one value in the range
		// must be left unexcluded.
		final int result = generateRandomInt(min, max);
		for (int exclude : exclusion) {
			if (result == exclude) {
				return generateRandomInt(min, max, exclusion);
			}
		}
		return result;
	}
}
