/* Stand-in for Firebase Auth's PlayGamesAuthProvider: no such library is served here; a plain
   local replacement so the app's code runs. */
package com.google.firebase.auth;

import android.support.annotation.Nullable;

/**
 * Makes Firebase credentials from the server auth code of a Play Games sign-in.
 */
public final class PlayGamesAuthProvider {

    private PlayGamesAuthProvider() {
    }


    public static AuthCredential getCredential(@Nullable final String serverAuthCode) {
        return new AuthCredential(serverAuthCode);
    }
}
