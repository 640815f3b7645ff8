/* Stand-in for Google Play services' GoogleSignInResult: no such library is served here; a plain
   local replacement so the app's code runs. */
package com.google.android.gms.auth.api.signin;

import android.support.annotation.Nullable;

import com.google.android.gms.common.api.Status;

/**
 * Outcome of the sign-in screen: successful when it carried an account.
 */
public class GoogleSignInResult {

    @Nullable
    private final GoogleSignInAccount mAccount;

    private final Status mStatus;


    GoogleSignInResult(@Nullable final GoogleSignInAccount account, final Status status) {
        mAccount = account;
        mStatus  = status;
    }


    public boolean isSuccess() {
        // Real result asks its status, not account.
        return mAccount != null;
    }


    public Status getStatus() {
        return mStatus;
    }
}
