/*
 * Lets each fragment hand itself to its hosting activity once its view has been created, with one
 * method per fragment type: menu, grid, score, game state, game buttons, definition and solver.
 * The fragment arrives at a stage where its view exists. Code such as WordsViewHolder.initViews
 * needs that stage, since it calls findViewById on the fragment's view.
 */
package fr.braratec.beatthegrid.listeners;

import fr.braratec.beatthegrid.fragments.DefinitionFragment;
import fr.braratec.beatthegrid.fragments.GameButtonsFragment;
import fr.braratec.beatthegrid.fragments.GameStateFragment;
import fr.braratec.beatthegrid.fragments.GridFragment;
import fr.braratec.beatthegrid.fragments.MenuFragment;
import fr.braratec.beatthegrid.fragments.ScoreFragment;
import fr.braratec.beatthegrid.fragments.SolverFragment;

/***************************************************************************************************
 * Allow communications between fragments and activities which host them.                          *
 ***************************************************************************************************/
public interface OnFragmentViewCreatedListener {

    void onMenuViewCreated    (MenuFragment         fragment);

    void onGridViewCreated    (GridFragment         fragment);

    void onScoreViewCreated   (ScoreFragment        fragment);

    void onGameStateViewCreated(GameStateFragment   fragment);

    void onGameButtonsViewCreated(GameButtonsFragment fragment);

    void onDefinitionViewCreated(DefinitionFragment fragment);

    void onSolverViewCreated  (SolverFragment       fragment);
}
