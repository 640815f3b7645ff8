/* Stand-in for Google Play Games' ParticipantResult: no such library is served here; a plain local
   replacement so the app's code compiles. */
package com.google.android.gms.games.multiplayer;

/**
 * Outcome of a turn-based match for one participant.
 */
public class ParticipantResult {

    public static final int MATCH_RESULT_WIN      = 0;

    public static final int MATCH_RESULT_LOSS     = 1;

    /**
     * Placing of a participant that has none.
     */
    public static final int PLACING_UNINITIALIZED = -1;


    private final String mParticipantId;

    private final int mResult;

    private final int mPlacing;


    /**
     * No getters here, unlike the real class.
     */
    public ParticipantResult(final String participantId, final int result, final int placing) {
        mParticipantId = participantId;
        mResult        = result;
        mPlacing       = placing;
    }
}
