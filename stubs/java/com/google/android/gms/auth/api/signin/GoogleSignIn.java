// Stand-in for Google Sign-In (a sign-in service, not rebuilt): the account chosen in the answer
// to the sign-in intent is kept in the app's SharedPreferences, so a restarted app still finds it
// until signOut.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import standin.AppContext;

public class GoogleSignIn {
    /**
     * Context and options are ignored here, whereas Google Sign-In builds its client from the
     * options.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return Task.forException(new ApiException(12501));
        }
        store(data.getStringExtra("email"), data.getStringExtra("photo_url"));
        return Task.forResult(new GoogleSignInAccount(data.getStringExtra("email"), data.getStringExtra("photo_url")));
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences preferences = AppContext.preferences("google_sign_in_standin");
        String email = preferences.getString("email", null);
        return email == null ? null : new GoogleSignInAccount(email, preferences.getString("photo_url", null));
    }

    static void store(String email, String photoUrl) {
        AppContext.preferences("google_sign_in_standin").edit().putString("email", email).putString("photo_url", photoUrl).commit();
    }
}
