package fr.braratec.beatthegrid.listeners;

import fr.braratec.beatthegrid.managers.WordSolution;

/***************************************************************************************************
 * Listener for solver actions.                                                                    *
 ***************************************************************************************************/
public interface OnSolverListener {

    /***********************************************************************************************
     * Solution features.                                                                          *
     ***********************************************************************************************/
    void onSolutionStarted(int requester);

    /**
     * isFromUserAction tells a user stop apart from an automatic one.
     */
    void onSolutionProcessStopped(int requester, boolean isFromUserAction);

    void onWordSolved(int requester, String result, boolean isBombing, int solutionPosition);

    void onLetterSolved(int index, boolean isBombing);

    void onSolutionEnded(int requester, boolean isBombing, String resultWord);

    /**
     * Passes the canceled solution, its word and the position reached in the list, so the word can
     * be taken back.
     */
    void onSolutionCanceled(int requester, WordSolution solutionToCancel, String givenWord, int solutionPosition);

    void onNextWordSolutionRequested();

    void onPreviousWordSolutionRequested();

}
