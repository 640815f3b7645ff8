/*
 * Robolectric tests of the definition panel opened by tapping a played word in the words footer,
 * with canned responses from a TestSupport loopback server and direct checks of
 * WiktionaryResult.parse. Each game test first plays a word offline through playWord, which also
 * checks the no-internet text, then turns the network on and taps the word again. tapWord reads
 * the panel at once, so it still sees the loading text, and answer polls through waitUntil until
 * that text changes. Game helpers come from GameScreenTest.
 */
package fr.braratec.beatthegrid;

import static fr.braratec.beatthegrid.GameScreenTest.click;
import static fr.braratec.beatthegrid.GameScreenTest.fragment;
import static fr.braratec.beatthegrid.GameScreenTest.fragmentView;
import static fr.braratec.beatthegrid.GameScreenTest.grid;
import static fr.braratec.beatthegrid.GameScreenTest.play;
import static fr.braratec.beatthegrid.GameScreenTest.prepareGame;
import static fr.braratec.beatthegrid.GameScreenTest.setNetwork;
import static fr.braratec.beatthegrid.GameScreenTest.startClassicGame;
import static fr.braratec.beatthegrid.GameScreenTest.swipe;
import static fr.braratec.beatthegrid.GameScreenTest.text;
import static fr.braratec.beatthegrid.GameScreenTest.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.braratec.beatthegrid.managers.WordSolution;
import fr.braratec.beatthegrid.managers.web.WiktionaryResult;

import java.util.Locale;

/**
 * A played word's definitions, asked from the words footer: the page is served on loopback in
 * place of Wiktionary.
 */
@RunWith(RobolectricTestRunner.class)
public class DefinitionTest {

    /** A REST page with two definitions, each with an example, and a reference note. */
    private static final String PAGE = "<html><body><section><h2>English</h2><ol>"
            + "<li>A <b>first</b> sense.<ul><li><i>An example of the first.</i></li></ul></li>"
            + "<li>A second <i>sense</i>.<dl><dd>Another example.</dd></dl></li>"
            + "</ol><ol class=\"mw-references references\"><li>A reference.</li></ol></section></body></html>";

    /**
     * Handed to setNetwork to switch the simulated connection on.
     */
    private Context mContext;

    @Before
    public void setUp() {
        // Offline until the game is on, so the main screen checks no update.
        mContext = prepareGame();
    }

    @Test
    public void aPlayedWordShowsLoadingThenItsDefinitions() throws Exception {
        final GameActivity game = startClassicGame();
        final String word = playWord(game);
        // The expected text follows this resource flag, so the test holds whether the build keeps
        // examples or drops them.
        final boolean removed = game.getResources().getBoolean(R.bool.config_definitions_remove_examples);
        // Heading form of the word, e.g. "Chat" gives "CHAT".
        final String heading = word.toLowerCase(Locale.getDefault()).toUpperCase(Locale.getDefault());
        final HttpServer server = TestSupport.serve(200, PAGE);
        // The finally block stops the server even when an assertion fails.
        try {
            setNetwork(mContext, true);
            // Read before the looper runs, so the loading text must name the word.
            assertEquals(game.getString(R.string.definition_loading, word), tapWord(game));
            // Heading, then a blank line before each definition; each example sits on its own line
            // under its definition; markup is stripped and the reference list is absent.
            assertEquals(heading + "\n\nA first sense." + (removed ? "" : "\nAn example of the first.")
                    + "\n\nA second sense." + (removed ? "" : "\nAnother example."), answer(game, word));
        } finally {
            TestSupport.stop(server);
        }
    }

    @Test
    public void noNetworkNoDefinitionAndServerErrorShowTheirMessage() throws Exception {
        final GameActivity game = startClassicGame();
        final String word = playWord(game);
        setNetwork(mContext, true);

        // A page with no definition list yields the no-definition message, formatted with the
        // lower-cased word.
        HttpServer server = TestSupport.serve(200, "<html><body><p>No list here.</p></body></html>");
        try {
            tapWord(game);
            assertEquals(String.format(game.getString(R.string.no_definition_found), word.toLowerCase(Locale.getDefault())),
                    answer(game, word));
        } finally {
            TestSupport.stop(server);
        }
        // Back to the words footer, so the next tap opens the panel again.
        click(fragmentView(game, "DefinitionFragment", R.id.button_definition_previous));

        // Status 500 must give the loading error, not the no-definition message.
        server = TestSupport.serve(500, "Internal error");
        try {
            tapWord(game);
            assertEquals(game.getString(R.string.error_while_loading_definition), answer(game, word));
        } finally {
            TestSupport.stop(server);
        }
    }

    @Test
    public void parseKeepsExamplesOnTheirOwnLinesUnlessRemoved() {
        // One entry per item of the first list, inline HTML kept, each example joined by <br>: one
        // from a nested <ul> with its <i>, the other from a <dl> as plain text; the reference list
        // adds nothing.
        assertArrayEquals(new String[] {"A <b>first</b> sense.<br><i>An example of the first.</i>",
                "A second <i>sense</i>.<br>Another example."}, WiktionaryResult.parse(PAGE, "word", false));
        // With examples removed only the definition markup stays.
        assertArrayEquals(new String[] {"A <b>first</b> sense.", "A second <i>sense</i>."},
                WiktionaryResult.parse(PAGE, "word", true));
        // A null page gives null, not an empty array.
        assertNull(WiktionaryResult.parse(null, "word", true));
    }

    /**
     * Plays the first word of the grid's solution, taps it offline in the words footer (which
     * shows the "no internet" text and builds the definition panel) and leaves the panel.
     *
     * @return The word as the words footer shows it
     */
    private String playWord(GameActivity game) {
        WordSolution solution = null;
        // The loop runs over every solution but keeps only the first one that does not bomb.
        for (WordSolution candidate : grid(game).getBaseSolutionMatrix()) {
            if (solution == null && !candidate.isBombing()) {
                solution = candidate;
            }
        }
        play(game, solution);
        // Swiping the buttons footer forward shows the words footer.
        swipe(fragment(game, "GameButtonsFragment").getView(), true);

        tapWord(game);
        waitUntil("definition panel", () -> fragment(game, "DefinitionFragment") != null
                && fragment(game, "DefinitionFragment").isVisible());
        // The offline text proves the panel was built.
        assertEquals(game.getString(R.string.no_internet_connection_definition), panelText(game));
        click(fragmentView(game, "DefinitionFragment", R.id.button_definition_previous));
        waitUntil("words footer", () -> fragment(game, "GameStateFragment").isVisible());
        return solution.getSolutionStr();
    }

    /**
     * Taps the newest word of the words footer; the panel's text is read at once, before the
     * main looper runs again.
     */
    private static String tapWord(GameActivity game) {
        final ListView list = (ListView) fragmentView(game, "GameStateFragment", R.id.listView_words);
        list.getChildAt(0).findViewById(R.id.textView_word).performClick();
        return panelText(game);
    }

    /**
     * Waits for the answer to replace the loading text.
     */
    private static String answer(final GameActivity game, final String word) {
        // The same formatted string that tapWord returns right after the tap.
        final String loading = game.getString(R.string.definition_loading, word);
        waitUntil("definition answer", () -> !panelText(game).equals(loading));
        // The answer must arrive in the panel that is still open.
        assertTrue(fragment(game, "DefinitionFragment").isVisible());
        return panelText(game);
    }

    private static String panelText(GameActivity game) {
        // Empty while the fragment or its view does not exist yet, so waitUntil can poll before
        // the panel is built.
        return fragment(game, "DefinitionFragment") == null || fragment(game, "DefinitionFragment").getView() == null
                ? "" : text(fragmentView(game, "DefinitionFragment", R.id.textView_definition));
    }
}
