package fr.braratec.beatthegrid.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fr.braratec.beatthegrid.R;

import java.util.List;

/**
 * Opens the shipped word library the way the game does and checks the two queries it relies on: a
 * random word per length for the grid, and the word check of the player's sequence.
 */
@RunWith(RobolectricTestRunner.class)
public class WordsDatabaseTest {

    @Test
    public void englishTableGivesGridWordsAndChecksWords() {
        // Default resources must give the English table.
        checkLanguageTable(TablesConstants.LANGUAGE_ENGLISH);
    }

    @Test
    @Config(qualifiers = "es")
    public void spanishTableGivesGridWordsAndChecksWords() {
        // The "es" qualifier selects the Spanish resources and so their table_language.
        checkLanguageTable(TablesConstants.LANGUAGE_SPANISH);
    }

    /**
     * For every length the grid may ask, the random word fits the grid cells (A-Z, LENGTH letters)
     * and the word check accepts it; a sequence that is no word is refused.
     *
     * @param expectedLanguage The code the locale's table_language must give
     */
    private static void checkLanguageTable(String expectedLanguage) {

        final Context context = RuntimeEnvironment.getApplication();
        final String language = context.getString(R.string.table_language);
        // A wrong table_language would send every query below to another table.
        assertEquals(expectedLanguage, language);
        final WordsDatabase database = new WordsDatabase(context);
        try {
            for (int length = TablesConstants.MIN_WORDS_LETTERS; length <= TablesConstants.MAX_WORDS_LETTERS; length++) {
                // One random word of this length.
                final Cursor cursor = database.getRandomWords(language, length, 1);
                final List<String> word = DatabaseUtils.buildWordListFromCursor(0, cursor).get(0);
                // Each cursor is closed before the next query.
                cursor.close();

                // The word must be exactly length letters from A to Z.
                assertTrue(language + " " + word, word.get(0).matches("[A-Z]{" + length + "}"));
                // Exactly one match: the table holds the word once.
                assertEquals(language + " " + word, 1, database.getNumberOfWordsFromSequence(language, word.get(0)));
            }
            // A sequence expected to be in neither table.
            assertEquals(0, database.getNumberOfWordsFromSequence(language, "QXZKWJ"));
        } finally {
            // The connection is closed even when an assertion fails.
            database.closeDatabaseConnection();
        }
    }
}
