package fr.braratec.beatthegrid.online.buffer;

import fr.braratec.beatthegrid.online.SharedGame;

/**
 * Buffers a match id and a {@link SharedGame} object which represents the state
 * of a match, in order to send it again once online.
 *
 */
public class BufferedMatchState implements BufferedOnlineAction {

    /**
     * The game match id
     */
    public String mMatchId;

    /**
     * The shared game entity of the match
     */
    public SharedGame mSharedGame;

    /**
     * Creates a new BufferedMatchState
     *
     * @param matchId    The game match id
     * @param sharedGame The shared game entity of the match
     */
    public BufferedMatchState(String matchId, SharedGame sharedGame) {
        mMatchId = matchId;
        mSharedGame = sharedGame;
    }

    /**
     * hashCode is not overridden, so hash-based collections will not treat equal states as
     * duplicates.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof BufferedMatchState) {
            BufferedMatchState bufferedMatchState = (BufferedMatchState) other;
            // Only the match id is compared, so two states of the same match are equal even if
            // their shared games differ.
            return bufferedMatchState.mMatchId.equals(mMatchId);
        }
        return false;
    }

    @Override
    public String toString() {
        return "match id =" + mMatchId;
    }
}
