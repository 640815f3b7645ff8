/*
 * Callbacks a row-based word builder sends as letters are added or removed, as a row completes or
 * the game becomes blocked, as bombs go off, as the next letters are to be highlighted, and as
 * active cells animate. Most calls carry the row index, and the bomb callbacks also say whether
 * the user triggered the bomb. ACTIVE_HOLDER (0) and BOXES_HOLDER (1) name two holder kinds; none
 * of the methods here refer to them.
 */
package fr.braratec.beatthegrid.listeners;

import fr.braratec.beatthegrid.holders.WordLetter;
import fr.braratec.beatthegrid.managers.GridManager;

import java.util.ArrayList;

public interface OnRowStateListener {

    // ACTIVES HOLDER.
    int ACTIVE_HOLDER   = 0;

    // BOXES HOLDER.
    int BOXES_HOLDER    = 1;

    /*******************************************************************************************************************
     * Letters.                                                                                *
     *******************************************************************************************************************/
    void onLetterAppent    (int rowIndex, WordLetter wordLetter);

    /**
     * Counterpart of onLetterAppent, with the same row index and letter.
     */
    void onLetterRemoved   (int rowIndex, WordLetter wordLetter);

    /*******************************************************************************************************************
     * Rows.                                                                                   *
     *******************************************************************************************************************/
    void onGameBlocked(int rowIndex);

    /**
     * A separate callback from onGameBlocked; both report only the row index.
     */
    void onRowCompleted(int rowIndex);

    /*******************************************************************************************************************
     * Bombs.                                                                                  *
     *******************************************************************************************************************/
    void onLetterBombed (int rowIndex, WordLetter bombedLetter, boolean isUserUsage);

    /**
     * Has the same arguments as onLetterBombed; the two are separate callbacks.
     */
    void onLetterBombing(int rowIndex, WordLetter bombedLetter, boolean isUserUsage);

    /**
     * The solution is passed as a list of Integer values for the given row.
     */
    void onHighlitNextLetters(int rowIndex, ArrayList<Integer> solution);

    /*******************************************************************************************************************
     * Anims for actives.                                                                      *
     *******************************************************************************************************************/
    void onActivesCellsFallDown(GridManager.AnimationBundle bundle);

    /**
     * Paired with onActivesCellsFallDown; both take an animation bundle from GridManager and no
     * row index.
     */
    void onActivesCellsClimbUp(GridManager.AnimationBundle bundle);
}
