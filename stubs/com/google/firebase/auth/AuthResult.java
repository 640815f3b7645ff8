/* Stand-in for Firebase Auth's AuthResult: no such library is served here; a plain local
   replacement so the app's code runs. */
package com.google.firebase.auth;

/**
 * Result of a successful Firebase sign-in; the user is read from FirebaseAuth.getCurrentUser.
 */
public class AuthResult {

    AuthResult() {
    }
}
