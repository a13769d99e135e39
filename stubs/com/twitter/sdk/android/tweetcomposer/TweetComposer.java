// Stand-in for Twitter Kit's TweetComposer: shows the tweet in the Twitter app when installed,
// else in the browser's tweet page.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.net.URL;

public class TweetComposer {
    public static class Builder {
        private final Context context;
        private String text;
        private URL url;
        private Uri imageUri;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        private Intent createIntent() {
            String all = (TextUtils.isEmpty(text) ? "" : text) + (url == null ? "" : " " + url);
            try {
                context.getPackageManager().getPackageInfo("com.twitter.android", 0);
                Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.twitter.android")
                        .putExtra(Intent.EXTRA_TEXT, all.trim());
                if (imageUri != null) {
                    intent.setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, imageUri);
                } else {
                    intent.setType("text/plain");
                }
                return intent;
            } catch (PackageManager.NameNotFoundException e) {
                // The link goes inside the text parameter, unlike Twitter Kit, which sends it as a
                // separate url parameter; the image is dropped.
                return new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                        .appendQueryParameter("text", all.trim()).build());
            }
        }

        public void show() {
            context.startActivity(createIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
