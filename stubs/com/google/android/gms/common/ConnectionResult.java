/* Stand-in for Google Play services' ConnectionResult: no such library is served here; a plain
   local replacement so the app's code compiles (only dead code names it). */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.support.annotation.Nullable;

/**
 * Failed connection, with the screen that could resolve it when there is one.
 */
public class ConnectionResult {

    @Nullable
    private final PendingIntent mResolution;


    /**
     * No error code here, unlike the real result.
     */
    public ConnectionResult(@Nullable final PendingIntent resolution) {
        mResolution = resolution;
    }


    public boolean hasResolution() {
        return mResolution != null;
    }


    /**
     * Starts the resolution screen; its result comes back to the activity under requestCode.
     */
    public void startResolutionForResult(final Activity activity, final int requestCode)
            throws IntentSender.SendIntentException {
        if (mResolution != null) {
            activity.startIntentSenderForResult(mResolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }
}
