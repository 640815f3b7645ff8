/* Stand-in for Google Play services' GoogleSignInOptions: no such library is served here; a plain
   local replacement so the app's code runs. */
package com.google.android.gms.auth.api.signin;

import android.support.annotation.Nullable;

/**
 * What a sign-in asks for: here only whether a server auth code is wanted, and for which client.
 */
public class GoogleSignInOptions {

    /**
     * Games sign-in, with no server auth code requested.
     */
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(null);


    /**
     * Web client id a server auth code is requested for; null when none is requested.
     */
    @Nullable
    private final String mServerClientId;


    /**
     * Keeps only the client id; the real options also carry scopes.
     */
    private GoogleSignInOptions(@Nullable final String serverClientId) {
        mServerClientId = serverClientId;
    }


    @Nullable
    String getServerClientId() {
        return mServerClientId;
    }


    /**
     * Builds options from other options.
     */
    public static final class Builder {

        @Nullable
        private String mServerClientId;


        public Builder(final GoogleSignInOptions options) {
            mServerClientId = options.mServerClientId;
        }


        public Builder requestServerAuthCode(final String serverClientId) {
            mServerClientId = serverClientId;
            return this;
        }


        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mServerClientId);
        }
    }
}
