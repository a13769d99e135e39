// Stand-in for Google sign-in's GoogleSignIn: the device holds one Google account (the fields
// below; tests may change them), which has already allowed this app, so a silent sign-in succeeds.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {
    public static volatile String deviceAccountId = "113579246801357924680";
    public static volatile String deviceAccountName = "Lena Brandt";
    public static volatile String deviceAccountEmail = "lena.brandt@example.com";

    static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }
}
