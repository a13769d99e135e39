package com.dravorio.sdk;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Int-def annotations for the social and share type codes: 10 Facebook, 13 Google, 15 Twitter,
 * 17 Instagram, 18 YouTube, 19 LINE.
 */
public class PZType {

    @IntDef({10, 13, 15, 17, 18, 19})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PZSocialType {
    }

    @IntDef({10, 15, 17, 19})
    @Retention(RetentionPolicy.SOURCE)
    public @interface PZShareType {
    }
}
