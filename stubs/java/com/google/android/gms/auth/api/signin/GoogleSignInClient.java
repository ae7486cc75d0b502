// Stand-in for Google Sign-In's client. The sign-in intent is answered by whoever plays the
// device (a test, the start example) with a result Intent carrying the extras "email" and
// "photo_url" of the chosen account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        GoogleSignIn.store(null, null);
        return Task.forResult(null);
    }
}
