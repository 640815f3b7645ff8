/* Stand-in for Google Play services' Auth entry point: no such library is served here; a plain
   local replacement so the app's code runs. */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

/**
 * Holds the sign-in API that reads the answer of the sign-in screen.
 */
public final class Auth {

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();


    private Auth() {
    }
}
