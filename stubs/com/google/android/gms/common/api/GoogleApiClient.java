/* Stand-in for Google Play services' GoogleApiClient: no such library is served here; a plain
   local replacement so the app's code compiles (only dead code names it). */
package com.google.android.gms.common.api;

/**
 * Connection to the game services, as named by the app's unused connection-failure helper.
 */
public abstract class GoogleApiClient {

    public abstract void connect();
}
