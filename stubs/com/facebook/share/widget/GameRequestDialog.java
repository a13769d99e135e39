// Stand-in for the Facebook SDK's GameRequestDialog: a request with a message is sent at once to
// its recipients or, when it names none, to the signed-in user's friends its filter lets through.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.model.GameRequestContent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GameRequestDialog {
    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public static boolean canShow() {
        return true;
    }

    /** As in the SDK, only a manager made by CallbackManager.Factory is taken. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        // Only null is refused; the SDK throws for any manager not made by the Factory.
        if (callbackManager == null) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        this.callback = callback;
    }

    public void show(final GameRequestContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (TextUtils.isEmpty(content.getMessage())) {
                    callback.onError(new FacebookException("Must specify a message for the game request"));
                    return;
                }
                // Recipients are chosen without the user and the request is sent at once; the SDK
                // lets the user pick recipients, then send or cancel, in a dialog.
                List<String> to = new ArrayList<>();
                if (content.getRecipients() != null && !content.getRecipients().isEmpty()) {
                    to.addAll(content.getRecipients());
                } else {
                    for (JSONObject user : GraphRequest.users()) {
                        boolean installed = user.optBoolean("installed");
                        if (!user.optString("id").equals(LoginManager.signedInUserId)
                                && (content.getFilters() == null
                                || installed == (content.getFilters() == GameRequestContent.Filters.APP_USERS))) {
                            to.add(user.optString("id"));
                        }
                    }
                }
                callback.onSuccess(new Result(UUID.randomUUID().toString().replace("-", ""), to));
            }
        });
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
