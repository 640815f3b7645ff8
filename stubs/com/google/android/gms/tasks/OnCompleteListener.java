/* Stand-in for Google Play services' OnCompleteListener: no such library is served here; a plain
   local replacement so the app's code runs. */
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

/**
 * Told when a task has completed, whether it succeeded or failed.
 */
public interface OnCompleteListener<TResult> {

    void onComplete(@NonNull Task<TResult> task);
}
