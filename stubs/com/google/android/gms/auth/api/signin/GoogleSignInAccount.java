/* Stand-in for Google Play services' GoogleSignInAccount: no such library is served here; a plain
   local replacement so the app's code runs. */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.support.annotation.Nullable;

/**
 * Signed-in Google account. The sign-in screen describes it with the EXTRA_* extras of its result
 * Intent (see GoogleSignInApi.getSignInResultFromIntent).
 */
public class GoogleSignInAccount {

    /**
     * String extra: display name of the account. A result Intent without a non-empty display name
     * carries no account.
     */
    public static final String EXTRA_DISPLAY_NAME     = "com.google.android.gms.auth.extra.DISPLAY_NAME";

    /**
     * String extra, optional: server auth code issued with the account.
     */
    public static final String EXTRA_SERVER_AUTH_CODE = "com.google.android.gms.auth.extra.SERVER_AUTH_CODE";

    /**
     * String extra, optional: uri of the account photo.
     */
    public static final String EXTRA_PHOTO_URL        = "com.google.android.gms.auth.extra.PHOTO_URL";


    /**
     * Only name, auth code and photo are kept; the real account also carries email and id.
     */
    private final String mDisplayName;

    @Nullable
    private final String mServerAuthCode;

    @Nullable
    private final Uri mPhotoUrl;


    GoogleSignInAccount(final String displayName, @Nullable final String serverAuthCode, @Nullable final Uri photoUrl) {
        mDisplayName    = displayName;
        mServerAuthCode = serverAuthCode;
        mPhotoUrl       = photoUrl;
    }


    public String getDisplayName() {
        return mDisplayName;
    }


    @Nullable
    public String getServerAuthCode() {
        return mServerAuthCode;
    }


    @Nullable
    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }
}
