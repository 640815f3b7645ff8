/*
 * Holds a grid type code, a Grid and a Play Games TurnBasedMatch in one object; all three are set
 * only in the constructor and are read through getters.
 */
package fr.braratec.beatthegrid.fragments;

import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;

import fr.braratec.beatthegrid.managers.Grid;

public class GridBuiltAction
{
    private int mGridType;
    private Grid mBuiltGrid;
    private TurnBasedMatch mMatch;

    public GridBuiltAction(int gridType, Grid builtGrid, TurnBasedMatch match)
    {
        mGridType  = gridType;
        mBuiltGrid = builtGrid;
        mMatch     = match;
    }

    public int getGridType()
    {
        return mGridType;
    }

    public Grid getBuiltGrid()
    {
        return mBuiltGrid;
    }

    public TurnBasedMatch getMatch()
    {
        return mMatch;
    }
}
