package fr.braratec.beatthegrid.utils;

import android.annotation.SuppressLint;

import java.util.Locale;
import java.util.Random;

public class StringUtils {

	public final static String EMPTY	= "";
	public final static String MIN		= "\'";
	public final static String SEC		= "''";
	
	public final static String UNDERSCORE	= "_";
	public final static String PLUS			= "+";
	public final static String STAR			= "*";
	public final static String MINUS		= "-";
	public final static String DOT			= ".";
	public final static String SPACE		= " ";
	public final static String SLASH		= "/";
	public final static String CR			= "\n";
	
	public final static String OPENBR		= "{";
	public final static String CLOSEBR		= "}";

	
	public final static char A = 'A';
	public final static char Z = 'Z';
	
	
	public final static String HTML_CR		= "<br>";
	
	
	public final static String HTTP_BR			= "<br>";
	public final static String HTTP_SOP			= "<p>";
	public final static String HTTP_EOP			= "</p>";
	public final static String HTTP_SOI			= "<i>";
	public final static String HTTP_EOI			= "</i>";
	public final static String HTTP_SOB			= "<b>";
	public final static String HTTP_EOB			= "</b>";
	public final static String HTTP_SOUL		= "<ul>";
	public final static String HTTP_SOLI		= "<li>";
	public final static String HTTP_EOUL		= "</ul>";
	public final static String HTTP_EOOL		= "</ol>";
	public final static String HTTP_EOLI		= "</li>";
	public final static String HTTP_SOOL		= "<ol>";
	public final static String HTTP_SOSPAN		= "<span>";
	public final static String HTTP_SOSPAN2		= "<span >";
	public final static String HTTP_EOSPAN		= "</span>";
	public final static String HTTP_GET			= "GET";
	public final static String HTTP_UA			= "User-Agent";
	
	
	/**
	 * Shuffles a {@link String}
	 * 
	 * @param base {@link String} to shuffle
	 * @return Shuffled {@link String}
	 */
	public static String shuffleString(String base) {
		// Copies the input so the original String is untouched.
		final StringBuilder result = new StringBuilder();
		result.append(base);
		
        final Random rand = new Random();
        // Walks from the end and swaps each position i with a random position k in 0..i.
        for (int i = result.length()-1; i > 0; i--) {
            final int k = rand.nextInt(i + 1);
            
            final char tmp = result.charAt(k);
            result.setCharAt(k, result.charAt(i));
            result.setCharAt(i, tmp);
        }
        
        return result.toString();
	}
	
	
	/**Replaces all special caracters in the given String
	 * 
	 * @param incoming String to modify
	 * @return String incoming without special characters */
	public String removeAllAccents(String incoming) {
		// Lowercasing comes first, so only the lowercase accented forms need mapping. Hyphens and
		// apostrophes are removed entirely.
		return incoming.toLowerCase(Locale.getDefault())
				.replaceAll("\u00e0", "a").replaceAll("\u00e2", "a").replaceAll("\u00e4", "a")
				.replaceAll("\u00e9", "e").replaceAll("\u00e8", "e").replaceAll("\u00ea", "e").replaceAll("\u00eb", "e")
				.replaceAll("\u00ec", "i").replaceAll("\u00ee", "i").replaceAll("\u00ef", "i")
				.replaceAll("\u00f4", "o").replaceAll("\u00f6", "o").replaceAll("\u00f2", "o")
				.replaceAll("\u00f9", "u").replaceAll("\u00fc", "u").replaceAll("\u00fb", "u")
				.replaceAll("\u00ff", "y").replaceAll("\u0177", "y").replaceAll("\u1ef3", "y")
				.replaceAll("\u00e7", "c")
				.replaceAll("\u00f1", "n")
				.replaceAll("\u0153", "oe")
				.replaceAll("\u00e6", "ae")
				.replaceAll("-", "")
				.replaceAll("'", "")
				.replaceAll("'", "");
	}
	
	

	/**Counts occurences of patern in the given String.
	 * 
	 * @param incoming String to process
	 * @param patern Sequence to count
	 * @return An <code>int</code> indicating the number of occurences of <code>patern</code> in the string <code>incoming</code>.*/
	public static int countOccurences(String incoming, String patern) {
		// The number of characters removed, divided by the pattern's length, e.g. "a-b-c" with "-"
		// gives 2 and "a--b--c" with "--" gives 2.
		return (incoming.length() - incoming.replace(patern, "").length()) / patern.length();
	}
	
	/**Reduces the number of occurences of a sequence <code>patern</code> in a string <code>incoming</code> to one.
	 * 
	 * @param incoming String to process
	 * @param patern Sequence to reduce
	 * @return The string <code>incoming</code> where its sequence <code>patern</code> as been reduced to a single occurence.*/
	public static String reduceOccurences(String incoming, String patern) {
		// Replaces a run of two copies until none is left, so each run, wherever it stands,
		// becomes one copy: "a--b--c" with "-" gives "a-b-c".
		int nbPats = countOccurences(incoming, patern);
		String reduction = incoming;

		if (nbPats > 1) {

		    final String doubled = patern + patern;

		    while (reduction.contains(doubled)) {
		        reduction = reduction.replace(doubled, patern);
		    }
		}
	
		return reduction;
	}
	
	public static char generateRandomChar() {
		return (char)(new Random().nextInt(26) + 'A');
	}
	
	
	
	
	/******************************************
	 * 
	 * 			Time/Dates
	 * 
	 *******************************************/
	
	@SuppressLint("DefaultLocale")
	public static String formatTimer(long time, boolean displayFractions) {
		
		// time is in milliseconds. Minutes wrap at 60, so 3723456 gives 02:03.456, with the hour
		// dropped.
		long fractions = time % 1000;
		long seconds = (time / 1000) % 60;
		long minutes = (time / (1000 * 60)) % 60;
		
		if (displayFractions) {
			return String.format(Locale.getDefault(), "%02d:%02d.%03d", minutes, seconds, fractions);
		} else {
			return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
		}
	}

	
	
	/******************************************
	 * 
	 * 			String utilities
	 * 
	 *******************************************/
	
	public static String capitalizeFirstLetter(String incoming) {
		// null input returns null, an empty string is returned as is, and longer strings have
		// everything after the first letter lowercased.
		String result = null;
		if(incoming != null) {
			if (incoming.length() == 0) {
				result = incoming;
				
			} else if (incoming.length() == 1) {
				result = incoming.toUpperCase(Locale.getDefault());
			} else {
				incoming = incoming.toLowerCase(Locale.getDefault());
				result = incoming.substring(0, 1).toUpperCase(Locale.getDefault()) + incoming.substring(1);
			}
		}
		return result;
	}
	
	
	public static long getLongFromString(String incoming) {
		long result = 0;
		incoming = incoming.trim();
		
		// Splits at the last dot and combines left * 100 + right. "12.34" gives 1234, "1.5" gives
		// 105, and "1.2.3" gives 102 * 100 + 3 = 10203.
		if (incoming.contains(DOT)) {
			int d = incoming.lastIndexOf(DOT);
			result = getLongFromString(incoming.substring(0, d)) * 100 + getLongFromString(incoming.substring(d+1));
		} else {
			// Throws NumberFormatException on non-numeric text, and on empty text such as the part
			// after a trailing dot.
			result = Long.valueOf(incoming);
		}
		
		return result;
	}
}
