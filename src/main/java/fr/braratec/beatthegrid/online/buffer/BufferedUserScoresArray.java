package fr.braratec.beatthegrid.online.buffer;

import java.util.ArrayList;

/**
 * Cached list of scores waiting to be published; Serializable through ArrayList.
 */
public class BufferedUserScoresArray extends ArrayList<BufferedUserScore> {

    private static final long serialVersionUID = 305876541944333501L;

    public BufferedUserScoresArray() {
        super();
    }
    
    /**
     * Creates a copy of the given array.
     *
     * @param scores Scores to copy
     */
    public BufferedUserScoresArray(BufferedUserScoresArray scores) {
        // Shallow copy of the list; the score entries are shared.
        super(scores);
    }
    
}
