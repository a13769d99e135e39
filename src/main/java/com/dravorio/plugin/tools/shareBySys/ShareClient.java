/*
 * Describes one system share and sends it. A Builder gathers the activity, request code, chooser
 * title, MIME type, file Uri and text, and build() copies them into an immutable ShareClient.
 * shareBySystem() then turns them into one ACTION_SEND intent, wraps it in a chooser and starts it
 * for a result on that activity.
 */
package com.dravorio.plugin.tools.shareBySys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * One share through the system: an ACTION_SEND of text or a file, offered in the app chooser.
 */
public class ShareClient {
    private final Activity activity;
    private final int requestCode;
    private final String title;
    private final String contentType;
    private final Uri shareFileUri;
    private final String textContent;

    /**
     * Copies each builder field once, so builder changes made after build() do not reach this
     * client.
     */
    private ShareClient(Builder builder) {
        activity = builder.activity;
        requestCode = builder.requestCode;
        title = builder.title;
        contentType = builder.contentType;
        shareFileUri = builder.shareFileUri;
        textContent = builder.textContent;
    }

    /**
     * Sets the type before the extras. The file and the text are each added only when non-null, so
     * a share may carry text, a file or both.
     */
    public void shareBySystem() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(contentType);
        if (shareFileUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            // Lets the app picked in the chooser read the Uri, for example a content Uri of the
            // media store, without holding storage permission itself.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (textContent != null) {
            intent.putExtra(Intent.EXTRA_TEXT, textContent);
        }
        // The result returns to the activity's onActivityResult with requestCode, which is 0
        // unless the builder set it.
        activity.startActivityForResult(Intent.createChooser(intent, title), requestCode);
    }

    public static class Builder {
        /**
         * The only value the builder requires; every other field may stay unset (null, or 0 for
         * the request code).
         */
        private final Activity activity;
        private int requestCode;
        private String title;
        private String contentType;
        private Uri shareFileUri;
        private String textContent;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /**
         * Despite its name, only stores the request code that shareBySystem passes to
         * startActivityForResult.
         */
        public Builder setOnActivityResult(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setShareFileUri(Uri shareFileUri) {
            this.shareFileUri = shareFileUri;
            return this;
        }

        public Builder setTextContent(String textContent) {
            this.textContent = textContent;
            return this;
        }

        public ShareClient build() {
            return new ShareClient(this);
        }
    }
}
