package fr.braratec.beatthegrid.online.buffer;

/**
 * Buffers a leaderboard id and a score in order to publish them on the
 * leaderboard when Google Play Games returns once online.
 *
 */
public class BufferedUserScore implements BufferedOnlineAction {

    ///////////////////////////// MEMBERS //////////////////////////////////

    /**
     * The leader board id to buffer
     */
    public String mLeaderboard;

    /**
     * The user score to buffer
     */
    public int mScore;

    // ///////////////////////////// METHODS //////////////////////////////////

    /**
     * Creates a new BufferedUserScore
     * @param leaderboardId Leaderboard Id to buffer
     * @param score value to buffer
     */
    public BufferedUserScore(String leaderboardId, int score) {
        mLeaderboard = leaderboardId;
        mScore = score;
    }

    /**
     * hashCode is not overridden; equality is only suited to list lookups.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof BufferedUserScore) {
            BufferedUserScore bufferedScore = (BufferedUserScore) other;
            // Both leaderboard and score must match, so removing one buffered score does not
            // remove another score for the same board.
            return (bufferedScore.mLeaderboard.equals(mLeaderboard) && bufferedScore.mScore == mScore);
        }
        return false;
    }

    @Override
    public String toString() {
        return "leaderboard=" + mLeaderboard + ", score=" + mScore;
    }
}
