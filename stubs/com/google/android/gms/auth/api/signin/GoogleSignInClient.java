/* Stand-in for Google Play services' GoogleSignInClient: no such library is served here; a plain
   local replacement so the app's code runs. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Signs in with the given options, or signs out.
 */
public class GoogleSignInClient {

    /**
     * Action of the Intent that the sign-in screen answers.
     */
    public static final String ACTION_SIGN_IN          = "com.google.android.gms.auth.SIGN_IN";

    /**
     * String extra of the sign-in Intent: web client id a server auth code is requested for.
     */
    public static final String EXTRA_SERVER_CLIENT_ID  = "com.google.android.gms.auth.extra.SERVER_CLIENT_ID";


    private final GoogleSignInOptions mOptions;


    GoogleSignInClient(final GoogleSignInOptions options) {
        mOptions = options;
    }


    /**
     * Signs in without any screen: succeeds with the last signed-in account, fails when there is
     * none.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        // Unlike the real client, nothing is refreshed: the kept account answers at once, whatever
        // the options.
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        if (account == null) {
            return Task.failed(new IllegalStateException("Sign-in required: no account is signed in"));
        }
        return Task.succeeded(account);
    }


    /**
     * @return the Intent the sign-in screen answers; its result goes to
     * GoogleSignInApi.getSignInResultFromIntent.
     */
    public Intent getSignInIntent() {
        final Intent intent = new Intent(ACTION_SIGN_IN);
        if (mOptions.getServerClientId() != null) {
            intent.putExtra(EXTRA_SERVER_CLIENT_ID, mOptions.getServerClientId());
        }
        return intent;
    }


    /**
     * Forgets the signed-in account at once.
     */
    public Task<Void> signOut() {
        GoogleSignIn.setLastSignedInAccount(null);
        return Task.succeeded(null);
    }
}
