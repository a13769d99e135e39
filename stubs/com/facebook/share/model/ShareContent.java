// Stand-in for the Facebook SDK's ShareContent: what a share dialog shows.
package com.facebook.share.model;

public abstract class ShareContent {
    /** The reason the content cannot be shared, or null when it can. */
    public abstract String invalidReason();
}
