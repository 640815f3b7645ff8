package fr.braratec.beatthegrid.online.buffer;

import java.util.ArrayList;

/**
 * Cached list of achievements waiting to be unlocked; Serializable through ArrayList.
 */
public class BufferedAchievementsArray extends ArrayList<BufferedAchievement> {

    private static final long serialVersionUID = 716614418626252354L;

    public BufferedAchievementsArray() {
        super();
    }
    
    /**
     * Creates a copy of the given array.
     *
     * @param achievements Achievements to copy
     */
    public BufferedAchievementsArray(BufferedAchievementsArray achievements) {
        // Shallow copy: the new list shares the same BufferedAchievement instances.
        super(achievements);
    }
    
}
