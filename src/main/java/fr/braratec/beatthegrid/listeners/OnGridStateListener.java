package fr.braratec.beatthegrid.listeners;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import fr.braratec.beatthegrid.managers.Grid;
import fr.braratec.beatthegrid.managers.GridManager;

public interface OnGridStateListener {

    void onBuildStart(int nbOfRows);

    void onCurrentGridUpdated(int index, Grid grid);

    /**
     * The match is passed along with the new grid, so grid building can be tied to an online turn.
     */
    void onGridBuilt(int index, Grid newGrid, TurnBasedMatch match);

    void onGridCompleted(int index);

    /**
     * Gives the row and two positions inside the current solution that observers use to update
     * what they show.
     */
    void onCurrentSolutionUpdated(int rowIndex, int conflictIndex, int endingIndex);

    /***********************************************************************************************
     * Anims for cells.                                                                            *
     ***********************************************************************************************/
    void onCellsFallDown(Grid grid, GridManager.AnimationBundle bundle);

    void onCellsClimbUp(Grid grid, GridManager.AnimationBundle bundle);

}
