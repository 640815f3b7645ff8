package fr.braratec.beatthegrid.online.buffer;

/**
 * Buffers an achievement id and a "how much" value in order to
 * increment it when Google Play Games returns once online.
 *
 */
public class BufferedIncrementalAchievement implements BufferedOnlineAction {

    /**
     * Achievement to buffer
     */
    public String mAchievement;
    /**
     * value to increment the achievement
     */
    public int mHowMuch;

    /**
     * Create a new BufferedIncrementalAchievement
     *
     * @param achievementID Achievement Id related to the {@code howMuch} value
     * @param howMuch       value to increment the achievement
     */
    public BufferedIncrementalAchievement(String achievementID, int howMuch) {
        mAchievement = achievementID;
        mHowMuch = howMuch;
    }

    /**
     * hashCode is not overridden; equality is used for list removal, not for hashing.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof BufferedIncrementalAchievement) {
            BufferedIncrementalAchievement bufferedIncAchievement = (BufferedIncrementalAchievement) other;
            // Both the id and the step count must match, so two entries for one id with different
            // counts are not equal.
            return (bufferedIncAchievement.mAchievement.equals(mAchievement) && bufferedIncAchievement.mHowMuch == mHowMuch);
        }
        return false;
    }

    @Override
    public String toString() {
        return "achievement=" + mAchievement + ", howMuch=" + mHowMuch;
    }
}
