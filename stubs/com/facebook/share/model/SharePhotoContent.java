// Stand-in for the Facebook SDK's SharePhotoContent: the photos to share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        this.photos = new ArrayList<>(builder.photos);
    }

    @Override
    public String invalidReason() {
        // No upper count is checked; the SDK rejects more than six photos.
        if (photos.isEmpty()) {
            return "Must specify at least one Photo in SharePhotoContent.";
        }
        for (SharePhoto photo : photos) {
            if (photo.getBitmap() == null) {
                return "Cannot share a SharePhoto without a Bitmap.";
            }
        }
        return null;
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) {
                photos.add(photo);
            }
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
