// Stand-in for Google sign-in's GoogleSignInAccount: the signed-in Google user.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * Unlike Google's class, it gives no given or family name, granted scopes or server auth code.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;
    private final Uri photoUrl;
    private final String idToken;

    GoogleSignInAccount(String id, String displayName, String email, Uri photoUrl, String idToken) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getIdToken() {
        return idToken;
    }
}
