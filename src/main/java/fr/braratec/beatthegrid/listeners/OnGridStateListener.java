package fr.braratec.beatthegrid.listeners;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import fr.braratec.beatthegrid.managers.Grid;
import fr.braratec.beatthegrid.managers.GridManager;

public interface OnGridStateListener {

    void onBuildStart(int gridType);

    void onCurrentGridUpdated(int gridType, Grid grid);

    /**
     * The match is passed along with the new grid, so grid building can be tied to an online turn.
     */
    void onGridBuilt(int gridType, Grid newGrid, TurnBasedMatch match);

    void onGridCompleted(int gridType);

    /**
     * Gives the sizes of the current and stamped solution lists, which observers use to update
     * what they show.
     */
    void onCurrentSolutionUpdated(int gridType, int currentSize, int stampedSize);

    /***********************************************************************************************
     * Anims for cells.                                                                            *
     ***********************************************************************************************/
    void onCellsFallDown(Grid grid, GridManager.AnimationBundle bundle);

    void onCellsClimbUp(Grid grid, GridManager.AnimationBundle bundle);

}
