/*
 * Holds the state of a two-player online game: its configuration, current OnlineState, each
 * player's Score keyed by player id, and a turn counter. It is Serializable, and EXTRA_SHARED_GAME
 * gives the key name for passing it whole. computeMatchResults turns the two stored scores into
 * Play Games participant results.
 */
package fr.braratec.beatthegrid.online;

import com.google.android.gms.games.multiplayer.ParticipantResult;

import fr.braratec.beatthegrid.GameConfiguration;
import fr.braratec.beatthegrid.managers.Score;
import fr.braratec.beatthegrid.managers.ScoreManager;

import java.io.Serializable;
import java.util.HashMap;

public class SharedGame implements Serializable {

    public static final String EXTRA_SHARED_GAME = "extra.shared_game";

    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1918662235986913660L;


    public static final int CONFIG_PLAYERS_NUMBER = 2;


    private GameConfiguration mGameConfiguration;
    private OnlineState       mState;
    private HashMap<String, Score> mUsersScores;
    private int               mTurnCounter;


    public SharedGame(final GameConfiguration gameConfiguration, final OnlineState state) {
        mGameConfiguration = gameConfiguration;
        mState             = state;
        // Sized for the two players expected.
        mUsersScores       = new HashMap<>(CONFIG_PLAYERS_NUMBER);
        mTurnCounter       = 0;
    }


    public GameConfiguration getGameConfiguration() {
        return mGameConfiguration;
    }


    public HashMap<String, Score> getUsersScores() {
        // Returns the live map, so changes made by the caller alter this game.
        return mUsersScores;
    }


    public OnlineState getState() {
        return mState;
    }


    public int getTurnCounter() {
        return mTurnCounter;
    }


    public void changeState(final OnlineState newState) {
        mState = newState;
    }


    public void appendUserScore(final String userId, final Score score) {
        // A second score for the same player id replaces the first instead of adding an entry.
        mUsersScores.put(userId, score);
    }


    public void incrementTurnCounter() {
        mTurnCounter ++;
    }


    public ParticipantResult[] computeMatchResults() {
        // The array length follows the map size, but entries are filled only for exactly two
        // players. With one stored score, the caller gets an array holding a single null.
        final ParticipantResult[] participantResults = new ParticipantResult[mUsersScores.size()];

        if (mUsersScores.size() == CONFIG_PLAYERS_NUMBER) {
            int playerIndex          = 1;
            int firstPlayerPoints    = 0;
            int secondPlayerPoints   = 0;
            String firstPlayerId     = null;
            String secondPlayerId    = null;

            // HashMap iteration order decides which player counts as first, not insertion or turn
            // order. The outcome rules below are symmetric, so each player's result does not
            // depend on it.
            for (final String userId : mUsersScores.keySet()) {
                if (playerIndex == 1) {
                    firstPlayerPoints   = ScoreManager.computeTotalScore(mUsersScores.get(userId));
                    firstPlayerId       = userId;
                }
                else if (playerIndex == 2) {
                    secondPlayerPoints  = ScoreManager.computeTotalScore(mUsersScores.get(userId));
                    secondPlayerId      = userId;
                }

                playerIndex++;
            }

            // A draw marks both players as winners and leaves their placings uninitialised.
            if (firstPlayerPoints == secondPlayerPoints) {
                participantResults[0] = new ParticipantResult(firstPlayerId, ParticipantResult.MATCH_RESULT_WIN, ParticipantResult.PLACING_UNINITIALIZED);
                participantResults[1] = new ParticipantResult(secondPlayerId, ParticipantResult.MATCH_RESULT_WIN, ParticipantResult.PLACING_UNINITIALIZED);
            }
            else {
                // Otherwise the higher total wins with placing 1 and the other loses with placing
                // 2. With totals 30 and 45, the first gets a loss and 2, the second a win and 1.
                participantResults[0] = new ParticipantResult(firstPlayerId,  firstPlayerPoints > secondPlayerPoints ? ParticipantResult.MATCH_RESULT_WIN : ParticipantResult.MATCH_RESULT_LOSS, firstPlayerPoints > secondPlayerPoints ? 1 : 2);
                participantResults[1] = new ParticipantResult(secondPlayerId, secondPlayerPoints > firstPlayerPoints ? ParticipantResult.MATCH_RESULT_WIN : ParticipantResult.MATCH_RESULT_LOSS, secondPlayerPoints > firstPlayerPoints ? 1 : 2);
            }
        }

        return participantResults;
    }


    @Override
    public String toString() {
        // Both mGameConfiguration and mState are dereferenced here, so they must be non-null.
        return "config=" + mGameConfiguration.toString() +
                ", scores=" + mUsersScores.size() +
                ", turn=" + mTurnCounter +
                ", state=" + mState.name();
    }
}
