// Stand-in for Google sign-in's GoogleSignInClient: signs the device's account in and out.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = new GoogleSignInAccount(GoogleSignIn.deviceAccountId,
                GoogleSignIn.deviceAccountName, options.email ? GoogleSignIn.deviceAccountEmail : null,
                Uri.parse("https://lh3.googleusercontent.com/a/" + GoogleSignIn.deviceAccountId));
        synchronized (GoogleSignIn.class) {
            GoogleSignIn.lastSignedIn = account;
        }
        return new Task<>(account, null);
    }

    public Task<Void> signOut() {
        synchronized (GoogleSignIn.class) {
            GoogleSignIn.lastSignedIn = null;
        }
        return new Task<>(null, null);
    }
}
