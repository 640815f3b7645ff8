/* Stand-in for Google Play services' OnSuccessListener: no such library is served here; a plain
   local replacement so the app's code runs. */
package com.google.android.gms.tasks;

/**
 * Told the result of a task that has succeeded.
 */
public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
