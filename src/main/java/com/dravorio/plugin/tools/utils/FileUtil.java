package com.dravorio.plugin.tools.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.dravorio.sdk.utils.PZUtils;

import java.io.File;
import java.net.URLConnection;

public class FileUtil {
    /**
     * The media-store content Uri of an image file (a content Uri, not a file Uri, since Android N);
     * null when the file is no image file or the media store does not take it.
     */
    public static Uri getImageContentUri_N(Context context, File imageFile) {
        String mimeType = URLConnection.guessContentTypeFromName(imageFile.getName());
        if (!imageFile.isFile() || mimeType == null || !mimeType.startsWith("image/")) {
            return null;
        }
        Uri uri = PZUtils.getImageContentUri(context, imageFile);
        return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) ? uri : null;
    }
}
