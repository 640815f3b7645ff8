/*
 * Holds constants shared by the word-table queries: two-letter language codes, the minimum and
 * maximum word lengths in letters, and the names of the table columns.
 */
package fr.braratec.beatthegrid.databases;

public interface TablesConstants {

    String LANGUAGE_FRENCH = "FR";
    String LANGUAGE_ENGLISH = "EN";
    String LANGUAGE_SPANISH = "ES";
    String LANGUAGE_ITALIAN = "IT";

    int MIN_WORDS_LETTERS = 2;
    int MAX_WORDS_LETTERS = 8;

    String ENTRY_ID = "ID";
    String ENTRY_WORD = "WORD";
    String ENTRY_WORD_COMPLETE = "WORD_COMPLETE";
    String ENTRY_OCCURRENCE = "OCCURRENCE";
    String ENTRY_LENGTH = "LENGTH";
    String ENTRY_INITIAL_LETTER = "INITIALE_LETTER";
}
