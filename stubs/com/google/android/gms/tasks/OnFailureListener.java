/* Stand-in for Google Play services' OnFailureListener: no such library is served here; a plain
   local replacement so the app's code runs. */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

/**
 * Told the cause of a task that has failed.
 */
public interface OnFailureListener {

    void onFailure(@NonNull Exception ex);
}
