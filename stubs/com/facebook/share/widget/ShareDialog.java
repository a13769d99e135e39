// Stand-in for the Facebook SDK's ShareDialog: content that can be shared is posted at once and
// answered with success; invalid content answers an error, as the SDK's validation does.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final ShareContent content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                String invalid = content.invalidReason();
                if (invalid != null) {
                    callback.onError(new FacebookException(invalid));
                } else {
                    callback.onSuccess(new Sharer.Result());
                }
            }
        });
    }
}
