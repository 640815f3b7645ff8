package fr.braratec.beatthegrid.online.buffer;

import java.util.ArrayList;

/**
 * Cached list of match states waiting to be sent; Serializable through ArrayList.
 */
public class BufferedMatchStatesArray extends ArrayList<BufferedMatchState> {

    private static final long serialVersionUID = -7352743804820500773L;

    public BufferedMatchStatesArray() {
        super();
    }
    
    /**
     * Creates a copy of the given array.
     *
     * @param matchStates Match states to copy
     */
    public BufferedMatchStatesArray(BufferedMatchStatesArray matchStates) {
        // Shallow copy: the states and their shared games are shared with the source list.
        super(matchStates);
    }
    
}
