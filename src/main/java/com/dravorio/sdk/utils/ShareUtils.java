/*
 * Shares an image to a target app by building a content or file Uri and passing it to that app.
 * Each public method first checks that the target is installed or supported and reports failure
 * through the listener at once. It then moves work onto ThreadPoolManager.EXECUTOR. On the worker,
 * raw bytes take priority: they are written to a file. Only if that yields no file is imageUrl
 * downloaded into a temp PNG. The listener receives 0 on success or a method-specific error code.
 */
package com.dravorio.sdk.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.twitter.PZTwitterHelper;

import java.io.File;
import java.io.IOException;

public class ShareUtils {
  public static void sharePhotoByLine(final Context context, final byte[] imageData, final String imageUrl, final SharePhotoListener listener) {
    // The package check runs on the caller's thread, so a missing app is reported before any
    // background work starts.
    if(!PZUtils.checkApkExist(context,"jp.naver.line.android")) {
      if(listener != null) {
        listener.sharePhotoCallback(45001, "Line application is not installed");
      }
      return;
    }

    final ComponentName componentName = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
    // EXECUTOR discards tasks when its queue and threads are full, in which case no callback fires
    // at all.
    ThreadPoolManager.EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        if(imageData != null) {
          File file = PZUtils.bytesToImageFile(context, imageData);
          // 判断文件是否存在，如果有即开始发送
          if(file != null && file.isFile()) {
            Uri uri = PZUtils.getImageContentUri(context, file);
            sharePhotoByLine(context, uri, componentName);
            if(listener != null) {
              listener.sharePhotoCallback(0, "share photo by line success");
            }
            return;
          }
        }

        // 如果不存在，即用url转换file后进行分享
        if(!TextUtils.isEmpty(imageUrl)){
          // The second argument is passed through to PZUtils.returnBitMap unchanged.
          Bitmap bitmap = PZUtils.returnBitMap(imageUrl, 5);
          // 调用分享功能
          File bitmapFile = null;
          try {
            // Always writes to the same name, "temp2.png", so concurrent shares through this path
            // target one file name; the Twitter method uses the same name.
            bitmapFile = PZUtils.saveFile(context, bitmap, "temp2.png");
          } catch (IOException e) {
            e.printStackTrace();
          }
          if(bitmapFile != null){
            Uri uri = PZUtils.getImageContentUri(context, bitmapFile);
            sharePhotoByLine(context, uri, componentName);
            if(listener != null) {
              listener.sharePhotoCallback(0, "share photo by line success");
            }
            return;
          }
          // Reached when the download or save produced no file; the error code is 45003.
          if(listener != null) {
            listener.sharePhotoCallback(45003, "Params is not valid");
          }
        }
      }
    });
  }

  /**
   * Sends an ACTION_SEND intent with the image as EXTRA_STREAM, addressed explicitly to the given
   * component so no chooser is shown.
   */
  private static void sharePhotoByLine(Context context, Uri uri, ComponentName componentName) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_SEND);
    intent.putExtra(Intent.EXTRA_STREAM, uri);
    intent.setType("image/jpeg,image/png");
    intent.setComponent(componentName);
    context.startActivity(intent);
  }

  /**
   * 分享照片到 Twitter
   * @param activity
   * @param imageData
   * @param imageUrl
   * @param text
   * @param tags
   * @param listener Twitter 分享回调
   */
  public static void sharePhotoByTwitter(final Activity activity, final byte[] imageData, final String imageUrl, final String text, final String tags, final SharePhotoListener listener) {
    // Support is checked through PZUtils rather than an installed-package check. The log line is
    // written only when a listener is present.
    if (!PZUtils.isTwitterSupported()) {
      if(listener != null) {
        listener.sharePhotoCallback(41003, "Twitter is not support!");

        Logger.i("Twitter is not support!");
      }
      return;
    }


    ThreadPoolManager.EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        File file = null;
        if (imageData != null) {
          file = PZUtils.bytesToImageFile(activity, imageData);
          if (file != null && file.isFile()) {
            Uri imageUri = null;
            // The Twitter app gets a content Uri. Without it, a file Uri is built directly and
            // handed to PZTwitterHelper.
            if (Utils.isPackageInstalled(activity, "com.twitter.android")) {
              imageUri = PZUtils.getImageContentUri(activity, file);
            }else{
              imageUri = Uri.fromFile(file);
            }
            // Success and failure reporting for this path is left to PZTwitterHelper; this method
            // sends no callback itself.
            PZTwitterHelper.getInstance().sharePhotoByTwitter(activity, imageUri, text, tags, listener);
            return;
          }
        }

        if(!TextUtils.isEmpty(imageUrl)){
          Bitmap bitmap = PZUtils.returnBitMap(imageUrl, 5);
          // 调用分享功能
          File bitmapFile = null;
          try {
            bitmapFile = PZUtils.saveFile(activity, bitmap, "temp2.png");
          } catch (IOException e) {
            e.printStackTrace();
          }
          if (bitmapFile != null) {
            Uri imageUri = null;
            if (Utils.isPackageInstalled(activity, "com.twitter.android")) {
              imageUri = PZUtils.getImageContentUri(activity, bitmapFile);
            }else{
              imageUri = Uri.fromFile(bitmapFile);
            }
            PZTwitterHelper.getInstance().sharePhotoByTwitter(activity, imageUri, text, "", listener);
            return;
          }
          if (listener != null) {
            // The same code 41003 is used here and for the unsupported case, so callers can tell
            // them apart only by the message.
            listener.sharePhotoCallback(41003, "Params is not valid");
          }
        }
      }
    });
  }

  /**
   * 分享照片到 Instagram
   * @param activity
   * @param imageData
   * @param imageUrl
   * @param listener
   */
  public static void sharePhotoByInstagram(final Activity activity, final byte[] imageData, final String imageUrl, final SharePhotoListener listener) {
    // Unlike the other methods, the temp file here is named "temp3.png" and there is a third
    // fallback below.
    if (!Utils.isPackageInstalled(activity, "com.instagram.android")) {
      if(listener != null) {
        listener.sharePhotoCallback(44001, "Instagram app is not installed");
      }
      return;
    }

    ThreadPoolManager.EXECUTOR.execute(new Runnable() {
      @Override
      public void run() {
        // 先将 byte[] 转换为file
        if (imageData != null) {
          File file = PZUtils.bytesToImageFile(activity, imageData);
          if (file != null && file.isFile()) {
            // On the byte path the success callback is sent before the share is started.
            if (listener != null) {
              listener.sharePhotoCallback(0, "Share by instagram success");
            }
            // 调用分享功能
            Uri uri = PZUtils.getImageContentUri(activity, file);
            PZUtils.sharePhotoByIns(activity, uri);
            return;
          }
        }

        if(!TextUtils.isEmpty(imageUrl)){
          Bitmap bitmap = PZUtils.returnBitMap(imageUrl, 5);
          // 调用分享功能
          File bitmapFile = null;
          try {
            bitmapFile = PZUtils.saveFile(activity, bitmap, "temp3.png");
          } catch (IOException e) {
            e.printStackTrace();
          }
          if(bitmapFile != null){
            Uri uri = PZUtils.getImageContentUri(activity, bitmapFile);
            PZUtils.sharePhotoByIns(activity, uri);
            if(listener != null){
              listener.sharePhotoCallback(0, "Share by instagram success");
            }
            return;
          }

          // Last resort once saving the bitmap fails: PZUtils.getImageUri is asked for a Uri from
          // the URL directly, and only a null result reaches the 44003 error.
          Uri uri = PZUtils.getImageUri(activity, imageUrl);
          if(uri != null){
            PZUtils.sharePhotoByIns(activity, uri);
            if(listener != null){
              listener.sharePhotoCallback(0, "Share by instagram success");
            }
            return;
          }

          if(listener != null){
            listener.sharePhotoCallback(44003, "Params is not valid");
          }
        }
      }
    });
  }
}
