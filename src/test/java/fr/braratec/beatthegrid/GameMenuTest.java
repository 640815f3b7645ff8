/*
 * Robolectric tests that start a classic game through GameScreenTest helpers, drive it by clicks
 * and swipes, and then check which fragments are visible, the header's score fraction and the
 * letter shown in each of the grid's 8 columns. Expected letters come from the matrices the Grid
 * holds from its start: getBaseGridMatrix for the letters and getBaseSolutionMatrix for the words
 * in solution order. settle or waitForGrid is called after each action that changes the grid or
 * screen, before state is read. Each test starts from prepareGame.
 */
package fr.braratec.beatthegrid;

import static fr.braratec.beatthegrid.GameScreenTest.active;
import static fr.braratec.beatthegrid.GameScreenTest.boxesWord;
import static fr.braratec.beatthegrid.GameScreenTest.click;
import static fr.braratec.beatthegrid.GameScreenTest.col;
import static fr.braratec.beatthegrid.GameScreenTest.footerView;
import static fr.braratec.beatthegrid.GameScreenTest.fraction;
import static fr.braratec.beatthegrid.GameScreenTest.fragment;
import static fr.braratec.beatthegrid.GameScreenTest.fragmentView;
import static fr.braratec.beatthegrid.GameScreenTest.grid;
import static fr.braratec.beatthegrid.GameScreenTest.header;
import static fr.braratec.beatthegrid.GameScreenTest.play;
import static fr.braratec.beatthegrid.GameScreenTest.prepareGame;
import static fr.braratec.beatthegrid.GameScreenTest.playedWords;
import static fr.braratec.beatthegrid.GameScreenTest.points;
import static fr.braratec.beatthegrid.GameScreenTest.settle;
import static fr.braratec.beatthegrid.GameScreenTest.startClassicGame;
import static fr.braratec.beatthegrid.GameScreenTest.swipe;
import static fr.braratec.beatthegrid.GameScreenTest.text;
import static fr.braratec.beatthegrid.GameScreenTest.waitForGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.braratec.beatthegrid.holders.WordLetter;
import fr.braratec.beatthegrid.managers.Grid;
import fr.braratec.beatthegrid.managers.WordSolution;


/**
 * The game screen's menu, footer and score screen jobs, from the main screen on the real words
 * database: the in-game menu (reset, new game, solve, home), the footer and playboard swipes, and
 * the score screen's buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = prepareGame();
    }

    @Test
    public void menuResetsTheGridAndStartsANewGame() {
        final GameActivity game = startClassicGame();
        final Grid grid = grid(game);
        // Taken before any move, so the reset and undo checks can compare against the grid as
        // built.
        final WordLetter[][] base = grid.getBaseGridMatrix();
        final WordSolution first = grid.getBaseSolutionMatrix().get(0);
        play(game, first);
        // After one word the header shows the points for its length over the grid's goal.
        assertEquals(fraction(game, points(game, first.getSolutionStr().length()), grid.getGridGoal()), header(game));

        // Menu button, reset: the grid as it was built.
        click(game.findViewById(R.id.button_menu_game));
        assertTrue(fragment(game, "MenuFragment").isVisible());
        click(fragmentView(game, "MenuFragment", R.id.button_reset_game));
        settle();
        assertTrue(fragment(game, "GridFragment").isVisible());
        assertEquals(fraction(game, 0, grid.getGridGoal()), header(game));
        // After the reset every column again shows its letter from row 7 of the base matrix.
        for (int col = 0; col < 8; col++) {
            assertEquals(String.valueOf(base[7][col].mLetter), text(active(game, col)));
        }
        // Nothing has been played since the reset, so the footer's back button is disabled.
        assertFalse(footerView(game, R.id.button_back).isEnabled());

        // Playboard swipe to the menu, new game: another grid is built.
        swipe(fragment(game, "GridFragment").getView(), true);
        assertTrue(fragment(game, "MenuFragment").isVisible());
        click(fragmentView(game, "MenuFragment", R.id.button_new_game));
        // A different Grid object, not the old one reset.
        assertNotSame(grid, grid(game));
        // The new grid must be built before its goal is read.
        waitForGrid(game);
        assertEquals(fraction(game, 0, grid(game).getGridGoal()), header(game));
        // No letter is chosen yet in the new game.
        assertEquals("", boxesWord(game));
    }

    @Test
    public void menuSolvesTheGridStepByStepThenShowsTheScore() {
        final GameActivity game = startClassicGame();
        final Grid grid = grid(game);
        final WordLetter[][] base = grid.getBaseGridMatrix();
        final WordSolution first = grid.getBaseSolutionMatrix().get(0);

        // Menu, stop: the score screen offers the solution.
        click(game.findViewById(R.id.button_menu_game));
        click(fragmentView(game, "MenuFragment", R.id.button_stop_game));
        settle();
        assertTrue(fragment(game, "ScoreFragment").isVisible());
        // The solution view opens the grid with the solver at zero points.
        click(fragmentView(game, "ScoreFragment", R.id.button_see_solution));
        settle();
        assertTrue(fragment(game, "GridFragment").isVisible());
        assertTrue(fragment(game, "SolverFragment").isVisible());
        assertEquals(fraction(game, 0, grid.getGridGoal()), header(game));

        // Next plays the first word of the solution, previous takes it back.
        click(fragmentView(game, "SolverFragment", R.id.button_solution_next));
        settle();
        assertEquals(fraction(game, points(game, first.getSolutionStr().length()), grid.getGridGoal()), header(game));
        for (int i = 0; i < first.getArray().size(); i++) {
            // Each column used by the first word now shows the next letter up, from row 6; col
            // gives the column of the word's i-th letter.
            assertEquals(String.valueOf(base[6][col(first, i)].mLetter), text(active(game, col(first, i))));
        }
        click(fragmentView(game, "SolverFragment", R.id.button_solution_previous));
        settle();
        assertEquals(fraction(game, 0, grid.getGridGoal()), header(game));
        for (int i = 0; i < first.getArray().size(); i++) {
            // Taking the word back restores row 7 in those columns.
            assertEquals(String.valueOf(base[7][col(first, i)].mLetter), text(active(game, col(first, i))));
        }

        // Every word, then end: the score screen.
        final View next = fragmentView(game, "SolverFragment", R.id.button_solution_next);
        final View end = fragmentView(game, "SolverFragment", R.id.button_solution_end);
        // Next stays visible before each of the N clicks, N being the number of solution words,
        // and is gone after the last.
        for (int i = 0; i < grid.getBaseSolutionMatrix().size(); i++) {
            assertEquals(View.VISIBLE, next.getVisibility());
            click(next);
            settle();
        }
        assertEquals(View.GONE, next.getVisibility());
        // Once all solution words are played, every column is empty.
        for (int col = 0; col < 8; col++) {
            assertEquals("", text(active(game, col)));
        }
        // The score screen waits for the end button.
        assertFalse(fragment(game, "ScoreFragment").isVisible());
        click(end);
        settle();
        assertTrue(fragment(game, "ScoreFragment").isVisible());
    }

    @Test
    public void menuGoesBackToTheMainScreen() {
        final GameActivity game = startClassicGame();
        click(game.findViewById(R.id.button_menu_game));
        click(fragmentView(game, "MenuFragment", R.id.button_return_to_home));
        // Robolectric's shadow records the started intent; the game screen also finishes.
        final Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    @Test
    public void footerSwipesBetweenButtonsPlayedWordsAndDefinitionsAndPlayboardBetweenGridAndMenu() {
        final GameActivity game = startClassicGame();
        final WordSolution first = grid(game).getBaseSolutionMatrix().get(0);
        // One played word gives the words footer an entry.
        play(game, first);

        // Buttons to played words.
        swipe(fragment(game, "GameButtonsFragment").getView(), true);
        assertTrue(fragment(game, "GameStateFragment").isVisible());
        assertFalse(fragment(game, "GameButtonsFragment").isVisible());
        // The played words string starts with this word and a "|" separator.
        assertTrue(playedWords(game).startsWith(first.getSolutionStr() + "|"));

        // A played word opens the definitions; a swipe there goes back to the played words.
        final ListView words = (ListView) fragmentView(game, "GameStateFragment", R.id.listView_words);
        // Child 0 is the word just played.
        click(words.getChildAt(0).findViewById(R.id.textView_word));
        settle();
        assertTrue(fragment(game, "DefinitionFragment").isVisible());
        assertFalse(fragment(game, "GameStateFragment").isVisible());
        // A backward swipe on the panel returns to the played words.
        swipe(fragment(game, "DefinitionFragment").getView(), false);
        assertTrue(fragment(game, "GameStateFragment").isVisible());
        assertFalse(fragment(game, "DefinitionFragment").isVisible());

        // Played words back to buttons.
        swipe(fragment(game, "GameStateFragment").getView(), false);
        assertTrue(fragment(game, "GameButtonsFragment").isVisible());
        assertFalse(fragment(game, "GameStateFragment").isVisible());

        // Playboard: grid to menu and back.
        swipe(fragment(game, "GridFragment").getView(), true);
        assertTrue(fragment(game, "MenuFragment").isVisible());
        assertFalse(fragment(game, "GridFragment").isVisible());
        swipe(fragment(game, "MenuFragment").getView(), false);
        assertTrue(fragment(game, "GridFragment").isVisible());
        assertFalse(fragment(game, "MenuFragment").isVisible());
    }

    @Test
    public void scoreScreenStartsANewGameOrGoesToTheMainMenu() {
        final GameActivity game = startClassicGame();
        final Grid grid = grid(game);
        click(game.findViewById(R.id.button_menu_game));
        click(fragmentView(game, "MenuFragment", R.id.button_stop_game));
        settle();
        assertTrue(fragment(game, "ScoreFragment").isVisible());
        // The menu button stays disabled while the score screen is shown.
        assertFalse(game.findViewById(R.id.button_menu_game).isEnabled());

        // New game: another grid, and the menu and footer work again.
        click(fragmentView(game, "ScoreFragment", R.id.button_new_game));
        assertNotSame(grid, grid(game));
        waitForGrid(game);
        // A new game enables the menu button again.
        assertTrue(game.findViewById(R.id.button_menu_game).isEnabled());
        swipe(fragment(game, "GameButtonsFragment").getView(), true);
        assertTrue(fragment(game, "GameStateFragment").isVisible());
        // Back to the buttons footer before the game is stopped again.
        swipe(fragment(game, "GameStateFragment").getView(), false);

        // Stopped again, the score screen leads to the main menu.
        click(game.findViewById(R.id.button_menu_game));
        click(fragmentView(game, "MenuFragment", R.id.button_stop_game));
        settle();
        assertTrue(fragment(game, "ScoreFragment").isVisible());
        click(fragmentView(game, "ScoreFragment", R.id.button_return_to_home));
        final Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(game.isFinishing());
    }
}
