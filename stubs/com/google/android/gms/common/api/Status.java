/* Stand-in for Google Play services' Status: no such library is served here; a plain local
   replacement so the app's code runs. */
package com.google.android.gms.common.api;

import android.support.annotation.Nullable;

/**
 * Outcome of a stand-in call, as a message for the user.
 */
public class Status {

    @Nullable
    private final String mStatusMessage;


    /**
     * Real Status also has codes.
     */
    public Status(@Nullable final String statusMessage) {
        mStatusMessage = statusMessage;
    }


    @Nullable
    public String getStatusMessage() {
        return mStatusMessage;
    }
}
