// Stand-in for Google Sign-In's account: the e-mail and photo that the sign-in answer gave.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String email;
    private final String photoUrl;

    GoogleSignInAccount(String email, String photoUrl) {
        this.email = email;
        this.photoUrl = photoUrl;
    }

    public String getEmail() {
        return email;
    }

    /** The id token names the account; the FirebaseAuth stand-in reads the e-mail back from it. */
    public String getIdToken() {
        // Google returns null here unless requestIdToken was set.
        return "id-token:" + email;
    }

    /** Null for an account without a photo. */
    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
