package fr.braratec.beatthegrid.online.buffer;

/**
 * Buffers an achievement id in order to unlock it when Google Play Games
 * returns once online.
 *
 */
public class BufferedAchievement implements BufferedOnlineAction {

    /**
     * The achivement Id to buffer
     */
    public String mAchievement;

    /**
     * Creates a new BufferedAchievement
     *
     * @param achievement Achievement Id to buffer
     */
    public BufferedAchievement(String achievement) {
        mAchievement = achievement;
    }

    /**
     * hashCode is not overridden, so instances should not be used as keys in hash-based
     * collections.
     */
    @Override
    public boolean equals(Object other) {
        // Equality is by achievement id only; a null id on this side of the comparison throws.
        if (other instanceof BufferedAchievement) {
            BufferedAchievement bufferedAchievement = (BufferedAchievement) other;
            return bufferedAchievement.mAchievement.equals(mAchievement);
        }
        return false;
    }

    @Override
    public String toString() {
        return "achievement=" + mAchievement;
    }
}
