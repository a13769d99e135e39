// Stand-in for the Facebook SDK's AppLinkData: the deferred app link of the install is whatever the
// stand-in holds in `deferred` (null: none); tests set it. Its parts are read from the target URI.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLinkData {
    public static volatile AppLinkData deferred;

    private final Uri targetUri;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    /** Answers on the main thread once the SDK is initialized; null when there is no link. */
    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        final AppLinkData data = FacebookSdk.isInitialized() ? deferred : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completionHandler.onDeferredAppLinkDataFetched(data);
            }
        });
    }

    public boolean isAutoAppLink() {
        return false;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public JSONObject getAppLinkData() {
        try {
            return new JSONObject().put("target_url", String.valueOf(targetUri));
        } catch (JSONException e) {
            return null;
        }
    }

    public Bundle getRefererData() {
        return null;
    }

    public String getPromotionCode() {
        return targetUri == null ? null : targetUri.getQueryParameter("promo_code");
    }

    public Bundle getArgumentBundle() {
        Bundle arguments = new Bundle();
        arguments.putString("target_url", String.valueOf(targetUri));
        return arguments;
    }

    public String getRef() {
        return targetUri == null ? null : targetUri.getQueryParameter("ref");
    }
}
