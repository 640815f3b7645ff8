/* Stand-in for Firebase Auth's FirebaseAuth: no such library is served here; a plain local
   replacement so the app's code runs. It needs no Firebase configuration. */
package com.google.firebase.auth;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Keeps the one Firebase user of the process. A credential whose server auth code was issued with
 * the signed-in Google account makes that account the current user.
 */
public class FirebaseAuth {

    private static final FirebaseAuth sInstance = new FirebaseAuth();


    @Nullable
    private FirebaseUser mCurrentUser;


    private FirebaseAuth() {
    }


    public static FirebaseAuth getInstance() {
        return sInstance;
    }


    /**
     * Fails when the credential has no server auth code, or when that code is not the one of the
     * signed-in Google account. On success the current user has a uid derived from the account's
     * display name, and the account's display name and photo.
     */
    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        final String code = credential.getServerAuthCode();
        if (TextUtils.isEmpty(code)) {
            return Task.failed(new IllegalArgumentException("The credential has no server auth code"));
        }

        // The stand-in keeps one account for the whole process, so no context is needed.
        final GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        if (account == null || !code.equals(account.getServerAuthCode())) {
            return Task.failed(new IllegalArgumentException("The server auth code was not issued to the signed-in account"));
        }

        // Firebase assigns uids itself; here it is a name-based UUID of the display name, so equal
        // names share a uid.
        final String uid = UUID.nameUUIDFromBytes(account.getDisplayName().getBytes(StandardCharsets.UTF_8)).toString();
        mCurrentUser = new FirebaseUser(uid, account.getDisplayName(), account.getPhotoUrl());
        return Task.succeeded(new AuthResult());
    }


    /**
     * @return the signed-in user, null when there is none.
     */
    @Nullable
    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }


    public void signOut() {
        mCurrentUser = null;
    }


    /**
     * For tests: forgets the current user.
     */
    public static void reset() {
        sInstance.mCurrentUser = null;
    }
}
