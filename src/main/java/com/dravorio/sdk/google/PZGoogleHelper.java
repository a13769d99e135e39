/*
 * Signs the user in to Google with silent sign-in and reports either a filled GoogleSocialUser or
 * a failure code through AccountProcess's callback. Sign-in and sign-out each build a fresh
 * GoogleSignInClient from the same options. isConnected only checks the last signed-in account
 * stored on the device.
 */
package com.dravorio.sdk.google;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.dravorio.sdk.account.AccountProcess;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Google sign-in for the platform.
 */
public class PZGoogleHelper {
    private static final PZGoogleHelper INSTANCE = new PZGoogleHelper();

    public static PZGoogleHelper getInstance() {
        return INSTANCE;
    }

    private PZGoogleHelper() {
    }

    /**
     * The options ask for an ID token for the server client id from PZChannelConfig, and for the
     * email; without requestIdToken, getIdToken returns null.
     */
    private static GoogleSignInClient client(Activity activity) {
        return GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(PZChannelConfig.getInstance().getGoogleServerClientId()).requestEmail().build());
    }

    /** Signs in (signing out first when forceReLogin) and hands a GoogleSocialUser to the callback. */
    public void login(final Activity activity, boolean forceReLogin, final AccountProcess.SocialLoginCallback callback) {
        if (forceReLogin) {
            // The sign-out task is not awaited; silentSignIn is requested straight after it.
            logout(activity);
        }
        // silentSignIn shows no UI. When the account cannot be signed in without the user, the
        // task fails and the callback gets 41001 with the exception text.
        client(activity).silentSignIn().addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                if (!task.isSuccessful()) {
                    callback.onSocialLogin(41001, "Google login failed. cause=" + task.getException(), null);
                    return;
                }
                GoogleSignInAccount account = task.getResult();
                GoogleSocialUser user = new GoogleSocialUser();
                // accessToken holds the Google ID token; tokenSecret and avatar stay null.
                user.accessToken = account.getIdToken();
                user.userId = account.getId();
                user.username = account.getDisplayName();
                // username and fullName both take the display name.
                user.fullName = account.getDisplayName();
                user.email = account.getEmail();
                // An account with no photo gives an empty string, not null.
                user.profilePictureUrl = account.getPhotoUrl() == null ? "" : account.getPhotoUrl().toString();
                callback.onSocialLogin(0, "Google login successful !", user);
            }
        });
    }

    public boolean isConnected(Activity activity) {
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    public void logout(Activity activity) {
        client(activity).signOut();
    }

    /** The signed-in Google user as the account server is told of it. */
    public static class GoogleSocialUser {
        public String accessToken;
        public String tokenSecret;
        public String userId;
        public String username;
        public String fullName;
        public String email;
        public String profilePictureUrl;
        public String avatar;
    }
}
