/* Stand-in for Firebase Auth's FirebaseUser: no such library is served here; a plain local
   replacement so the app's code runs. */
package com.google.firebase.auth;

import android.net.Uri;
import android.support.annotation.Nullable;

/**
 * Firebase user made from a signed-in Google account.
 */
public class FirebaseUser {

    private final String mUid;

    private final String mDisplayName;

    @Nullable
    private final Uri mPhotoUrl;


    FirebaseUser(final String uid, final String displayName, @Nullable final Uri photoUrl) {
        mUid         = uid;
        mDisplayName = displayName;
        mPhotoUrl    = photoUrl;
    }


    public String getUid() {
        return mUid;
    }


    public String getDisplayName() {
        return mDisplayName;
    }


    @Nullable
    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }
}
