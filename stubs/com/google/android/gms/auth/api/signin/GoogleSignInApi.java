/* Stand-in for Google Play services' GoogleSignInApi: no such library is served here; a plain
   local replacement so the app's code runs. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.common.api.Status;

/**
 * Reads the answer of the sign-in screen.
 */
public class GoogleSignInApi {

    /**
     * The data carries an account when it has a non-empty GoogleSignInAccount.EXTRA_DISPLAY_NAME;
     * GoogleSignInAccount.EXTRA_SERVER_AUTH_CODE and EXTRA_PHOTO_URL are optional. That account
     * then becomes the last signed-in account.
     *
     * @param data result Intent of the sign-in screen, null when it returned none.
     * @return a successful result when the data carries an account, otherwise an unsuccessful one
     * whose status message says what was missing.
     */
    public GoogleSignInResult getSignInResultFromIntent(@Nullable final Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status("Sign-in failed: no result was returned"));
        }

        // The account comes from plain string extras here, not the parcelled account the real
        // screen returns.
        final String displayName = data.getStringExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME);
        if (TextUtils.isEmpty(displayName)) {
            return new GoogleSignInResult(null, new Status("Sign-in failed: the result carries no account"));
        }

        final String photoUrl = data.getStringExtra(GoogleSignInAccount.EXTRA_PHOTO_URL);
        final GoogleSignInAccount account = new GoogleSignInAccount(displayName,
                data.getStringExtra(GoogleSignInAccount.EXTRA_SERVER_AUTH_CODE),
                TextUtils.isEmpty(photoUrl) ? null : Uri.parse(photoUrl));

        GoogleSignIn.setLastSignedInAccount(account);
        return new GoogleSignInResult(account, new Status("Signed in as " + displayName));
    }
}
