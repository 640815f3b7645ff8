/* Stand-in for Google Play services' GoogleSignIn: no such library is served here; a plain local
   replacement so the app's code runs. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

/**
 * Keeps the one signed-in account of the process. There is none until a sign-in result carries
 * one (GoogleSignInApi.getSignInResultFromIntent); GoogleSignInClient.signOut clears it.
 */
public final class GoogleSignIn {

    /**
     * Kept in memory only; the real library persists it across app restarts.
     */
    @Nullable
    private static GoogleSignInAccount sLastSignedInAccount;


    private GoogleSignIn() {
    }


    /**
     * @param context not used: the account is kept for the whole process.
     * @return the last signed-in account, null when nobody is signed in.
     */
    @Nullable
    public static GoogleSignInAccount getLastSignedInAccount(@Nullable final Context context) {
        return sLastSignedInAccount;
    }


    public static GoogleSignInClient getClient(final Activity activity, final GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }


    static void setLastSignedInAccount(@Nullable final GoogleSignInAccount account) {
        sLastSignedInAccount = account;
    }


    /**
     * For tests: forgets the signed-in account.
     */
    public static void reset() {
        sLastSignedInAccount = null;
    }
}
