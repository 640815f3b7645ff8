package fr.braratec.beatthegrid.online.buffer;

import java.util.ArrayList;

/**
 * Cached list of increments waiting to be sent; Serializable through ArrayList.
 */
public class BufferedIncrementalAchievementsArray extends ArrayList<BufferedIncrementalAchievement> {

    private static final long serialVersionUID = -919349535396530875L;

    public BufferedIncrementalAchievementsArray() {
        super();
    }
    
    /**
     * Creates a copy of the given array.
     *
     * @param operations Incremental achievements to copy
     */
    public BufferedIncrementalAchievementsArray(BufferedIncrementalAchievementsArray operations) {
        // Shallow copy: the elements themselves are shared with the source list.
        super(operations);
    }
    
}
