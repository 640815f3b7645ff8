package fr.braratec.beatthegrid.listeners;

import fr.braratec.beatthegrid.managers.WordSolution;

/***************************************************************************************************
 * Listener for solver actions.                                                                    *
 ***************************************************************************************************/
public interface OnSolverListener {

    /***********************************************************************************************
     * Solution features.                                                                          *
     ***********************************************************************************************/
    void onSolutionStarted(int progressMax);

    /**
     * isFromUserAction tells a user stop apart from an automatic one.
     */
    void onSolutionProcessStopped(int progressValue, boolean isFromUserAction);

    void onWordSolved(int progressValue, String result, boolean fixSolution, int score);

    void onLetterSolved(int index, boolean isResolvedWithSolution);

    void onSolutionEnded(int rowIndex, boolean wordFound, String resultWord);

    /**
     * Passes the partial solution, the word given and its score, so a canceled search can still be
     * shown.
     */
    void onSolutionCanceled(int progressValue, WordSolution solutionToFix, String givenWord, int score);

    void onNextWordSolutionRequested();

    void onPreviousWordSolutionRequested();

}
