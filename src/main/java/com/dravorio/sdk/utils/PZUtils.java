package com.dravorio.sdk.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * SDK helpers: the client uuid, manifest meta-data, installed apps, and the image files the shares
 * send.
 */
public class PZUtils {

    private static final String PREFS = "pz_device";
    private static final String KEY_CLIENT_UUID = "client_uuid";

    /** The stored client uuid; one is made and stored when there is none. */
    public static synchronized String getDeviceUUID(Context context) {
        String uuid = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CLIENT_UUID, "");
        return TextUtils.isEmpty(uuid) ? refreshDeviceUUID(context) : uuid;
    }

    public static String getNewDeviceUUID() {
        return UUID.randomUUID().toString();
    }

    /** Replaces the stored client uuid by a new one and returns it. */
    public static synchronized String refreshDeviceUUID(Context context) {
        String uuid = getNewDeviceUUID();
        setDeviceUuid(context, uuid);
        return uuid;
    }

    public static synchronized void setDeviceUuid(Context context, String uuid) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_CLIENT_UUID, uuid).commit();
    }

    /** The application meta-data value of that name, null when absent. */
    public static Object getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.get(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean checkApkExist(Context context, String packageName) {
        return Utils.isPackageInstalled(context, packageName);
    }

    /** Whether the Twitter SDK is in the app. */
    public static boolean isTwitterSupported() {
        return hasClass("com.twitter.sdk.android.core.Twitter");
    }

    /** Whether Google sign-in is in the app. */
    public static boolean isGoogleSupported() {
        return hasClass("com.google.android.gms.auth.api.signin.GoogleSignIn");
    }

    private static boolean hasClass(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void storeReview(Activity activity) {
        Utils.storeReview(activity);
    }

    /** Writes the image bytes to a file in the cache folder; null when that fails. */
    public static File bytesToImageFile(Context context, byte[] bytes) {
        File file = new File(context.getCacheDir(), "temp1.png");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return file;
        } catch (IOException e) {
            Logger.w("Cannot write image file: " + e);
            return null;
        }
    }

    /** Saves the bitmap as PNG under fileName in the cache folder; null when there is no bitmap. */
    public static File saveFile(Context context, Bitmap bitmap, String fileName) throws IOException {
        if (bitmap == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), fileName);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Downloads and decodes an image, waiting at most timeoutSeconds to connect and to read. */
    public static Bitmap returnBitMap(String imageUrl, int timeoutSeconds) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(imageUrl).openConnection();
            conn.setConnectTimeout(timeoutSeconds * 1000);
            conn.setReadTimeout(timeoutSeconds * 1000);
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            Logger.w("Cannot load image " + imageUrl + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Copies the image file into the media store, so other apps may read it, and returns its
     * content Uri; the file's own Uri when the media store takes none.
     */
    public static Uri getImageContentUri(Context context, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        try {
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                try (InputStream in = new FileInputStream(file);
                     OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                return uri;
            }
        } catch (Exception e) {
            Logger.w("Media store refused " + file + ": " + e);
        }
        return Uri.fromFile(file);
    }

    /** Downloads the image into the media store; its content Uri, or null. */
    public static Uri getImageUri(Context context, String imageUrl) {
        Bitmap bitmap = returnBitMap(imageUrl, 5);
        if (bitmap == null) {
            return null;
        }
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "share", null);
        return uri == null ? null : Uri.parse(uri);
    }

    public static void sharePhotoByIns(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setPackage("com.instagram.android");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
