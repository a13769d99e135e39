// Stand-in for Google sign-in's GoogleSignInClient: signs the device's account in and out.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /**
     * Always succeeds at once, unlike Google sign-in, which fails when the user must sign in
     * interactively.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        String email = options.email ? GoogleSignIn.deviceAccountEmail : null;
        GoogleSignInAccount account = new GoogleSignInAccount(GoogleSignIn.deviceAccountId,
                GoogleSignIn.deviceAccountName, email,
                Uri.parse("https://lh3.googleusercontent.com/a/" + GoogleSignIn.deviceAccountId),
                options.serverClientId == null ? null : idToken(options.serverClientId, email));
        synchronized (GoogleSignIn.class) {
            GoogleSignIn.lastSignedIn = account;
        }
        return new Task<>(account, null);
    }

    /** An unsigned JWT for the server client id: its audience, the account as subject, and the e-mail. */
    private static String idToken(String serverClientId, String email) {
        try {
            JSONObject claims = new JSONObject().put("aud", serverClientId)
                    .put("sub", GoogleSignIn.deviceAccountId).put("email", email);
            // Unsigned, with alg none, unlike Google's signed ID token.
            return base64Url("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64Url(claims.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public Task<Void> signOut() {
        synchronized (GoogleSignIn.class) {
            GoogleSignIn.lastSignedIn = null;
        }
        return new Task<>(null, null);
    }
}
