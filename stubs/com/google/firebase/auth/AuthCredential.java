/* Stand-in for Firebase Auth's AuthCredential: no such library is served here; a plain local
   replacement so the app's code runs. */
package com.google.firebase.auth;

import android.support.annotation.Nullable;

/**
 * Credential exchanged for a Firebase user: the server auth code of a signed-in Google account.
 */
public class AuthCredential {

    @Nullable
    private final String mServerAuthCode;


    AuthCredential(@Nullable final String serverAuthCode) {
        mServerAuthCode = serverAuthCode;
    }


    @Nullable
    String getServerAuthCode() {
        return mServerAuthCode;
    }
}
