// Stand-in for the Facebook SDK's ShareLinkContent: a link with a quote.
package com.facebook.share.model;

import android.net.Uri;
import android.text.TextUtils;

public final class ShareLinkContent extends ShareContent {
    private final Uri contentUrl;
    /**
     * No getter returns the quote, unlike the SDK's getQuote.
     */
    private final String quote;

    private ShareLinkContent(Builder builder) {
        this.contentUrl = builder.contentUrl;
        this.quote = builder.quote;
    }

    @Override
    public String invalidReason() {
        if (contentUrl == null || TextUtils.isEmpty(contentUrl.getScheme())
                || !contentUrl.getScheme().startsWith("http")) {
            return "Content URL must be an http:// or https:// url";
        }
        return null;
    }

    public static final class Builder {
        private Uri contentUrl;
        private String quote;

        public Builder setContentUrl(Uri contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            this.quote = quote;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
