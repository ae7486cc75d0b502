// Stand-in for Firebase Auth (a sign-in service, not rebuilt): signing in with a Google
// credential makes that account the current user until signOut, kept with the app's data as
// Firebase keeps it, so a restarted app is still signed in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import standin.AppContext;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Trusts the token unchecked, whereas Firebase verifies it with Google.
        String email = credential.idToken.substring(credential.idToken.indexOf(':') + 1);
        AppContext.preferences("firebase_auth_standin").edit().putString("email", email).commit();
        return Task.forResult(new AuthResult(new FirebaseUser(email)));
    }

    public FirebaseUser getCurrentUser() {
        String email = AppContext.preferences("firebase_auth_standin").getString("email", null);
        return email == null ? null : new FirebaseUser(email);
    }

    public void signOut() {
        AppContext.preferences("firebase_auth_standin").edit().clear().commit();
    }
}
