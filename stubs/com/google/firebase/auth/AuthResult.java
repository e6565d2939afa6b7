// Stand-in for Firebase Auth (not served here): the outcome of a sign-in; the app reads the user
// from FirebaseAuth.getCurrentUser() instead.
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
