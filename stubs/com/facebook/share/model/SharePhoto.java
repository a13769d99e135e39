// Stand-in for the Facebook SDK's SharePhoto: one picture with a caption.
package com.facebook.share.model;

import android.graphics.Bitmap;

public final class SharePhoto {
    /**
     * Only a bitmap can be set; the SDK's photo may give an image URL instead.
     */
    private final Bitmap bitmap;
    private final String caption;

    private SharePhoto(Builder builder) {
        this.bitmap = builder.bitmap;
        this.caption = builder.caption;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public static final class Builder {
        private Bitmap bitmap;
        private String caption;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setCaption(String caption) {
            this.caption = caption;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(this);
        }
    }
}
