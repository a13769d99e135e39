/*
 * Lazily created singleton that shares links or photos through a Facebook ShareDialog. Before each
 * share, checkEnvironment initializes the base if needed and starts a login when no token is held;
 * the share then goes ahead without waiting for that login to finish. Photos come either from raw
 * bytes decoded on the calling thread or from a URL downloaded and recompressed on a new thread,
 * and both paths end in the Bitmap overload that builds and shows the dialog. Dialog outcomes map
 * to codes 0, 41002 and 41003 on the caller's listener.
 */
package com.dravorio.sdk.facebook.inner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Facebook 分享.
 */
public class FBShare extends FBBase {

    private static volatile FBShare _instance;
    /**
     * Replaced on every share, so only the most recent dialog is held.
     */
    private ShareDialog shareDialog = null;

    private FBShare(){
    }

    public static FBShare getInstance() {
        if(_instance == null){
            synchronized (FBShare.class){
                if(_instance == null){
                    _instance = new FBShare();
                }
            }
        }
        return _instance;
    }

    /**
     * 分享链接.
     *
     * @param activity           activity
     * @param linkUrl            链接地址
     * @param quote              引用
     * @param shareLinkListener  回调
     */
    public void shareLink(final Activity activity, String linkUrl, String quote, final ShareLinkListener shareLinkListener) {
        Log.i(TAG, "Call shareLink. linkUrl=" + linkUrl + ", quote=" + quote);
        // Must come before registerCallback below, because it is what creates mCallbackManager on
        // first use.
        this.checkEnvironment(activity);
        FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if(shareLinkListener != null){
                    shareLinkListener.shareLinkCallback(0, "Share link successful !");
                }
            }

            @Override
            public void onCancel() {
                if(shareLinkListener != null){
                    shareLinkListener.shareLinkCallback(41002, "Share link cancel !");
                }
            }

            @Override
            public void onError(FacebookException error) {
                if(shareLinkListener != null){
                    shareLinkListener.shareLinkCallback(41003, error.getMessage());
                }
            }
        };

        this.shareDialog = null;
        this.shareDialog = new ShareDialog(activity);
        this.shareDialog.registerCallback(this.mCallbackManager, facebookCallback);

        // If link content cannot be shown, no dialog opens and the listener is never called.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(linkUrl))
                    .setQuote(quote)
                    .build();
            this.shareDialog.show(linkContent);
        }
    }

    /**
     * 分享照片.
     *
     * @param activity           activity
     * @param imageBytes         照片二进制(该参数优先使用)
     * @param length             二进制长度
     * @param imageUrl           照片http地址(imageBytes为空时,该参数才有效)
     * @param caption            标题
     * @param sharePhotoListener 回调
     */
    public void sharePhoto(final Activity activity, byte[] imageBytes, int length, String imageUrl, final String caption, final SharePhotoListener sharePhotoListener) {
        Log.i(TAG, "Call sharePhoto. length=" + length + ", imageUrl=" + imageUrl + ", caption=" + caption);
        // 1.优先使用二进制
        if (imageBytes != null && length > 0) {
            Bitmap photoBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, length);
            this.sharePhoto(activity, photoBitmap, caption, sharePhotoListener);
        } else if (!TextUtils.isEmpty(imageUrl)) {
            // 2.下载图片地址
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The download runs on its own thread, so on success the Bitmap overload,
                        // including checkEnvironment and showing the dialog, also runs on that
                        // thread.
                        URL url = new URL(imageUrl);
                        Bitmap photoBitmap;
                        try (InputStream is = url.openStream()) {
                            // try-with-resources closes the stream before sharing, and the
                            // downloaded image is shrunk before it is shared.
                            photoBitmap = compressImage(BitmapFactory.decodeStream(is));
                        }
                        sharePhoto(activity, photoBitmap, caption, sharePhotoListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A download that fails or gives no image ends the share with an error.
                        if (sharePhotoListener != null) {
                            sharePhotoListener.sharePhotoCallback(41003, e.toString());
                        }
                    }
                }
            }).start();

        }
    }

    /**
     * 压缩图片.
     *
     * @param image 图片
     * @return 压缩后的图片
     */
    private static Bitmap compressImage(Bitmap image) {
        // Encodes the image as JPEG at quality 100, then re-encodes at lower quality until the
        // bytes fit, and decodes the result back into a Bitmap with the same dimensions and the
        // reduced quality.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        // Because of integer division the loop continues while the JPEG is at least 101 KiB
        // (103424 bytes); the first pass repeats quality 100, then 90 down to 0, so there are at
        // most 11 passes even if the image never fits.
        while ((baos.toByteArray().length / 1024) > 100 && quality >= 0) {
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);//这里压缩quality%，把压缩后的数据存放到baos中
            quality -= 10;//每次都减少10
        }

        ByteArrayInputStream compressedStream = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        return BitmapFactory.decodeStream(compressedStream, null, null);//把ByteArrayInputStream数据生成图片
    }

    /**
     * 分享照片.
     *
     * @param activity           activity
     * @param photoBitmap        照片
     * @param caption            标题
     * @param sharePhotoListener 回调
     */
    public void sharePhoto(final Activity activity, Bitmap photoBitmap, final String caption, final SharePhotoListener sharePhotoListener) {
        // Reached directly by callers and from the download thread, so it sets up the environment
        // itself each time.
        this.checkEnvironment(activity);
        FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                if(sharePhotoListener != null){
                    sharePhotoListener.sharePhotoCallback(0, "Share photo successful !");
                }
            }

            @Override
            public void onCancel() {
                if(sharePhotoListener != null){
                    sharePhotoListener.sharePhotoCallback(41002, "Share photo cancel !");
                }
            }

            @Override
            public void onError(FacebookException error) {
                if(sharePhotoListener != null){
                    sharePhotoListener.sharePhotoCallback(41003, error.getMessage());
                }
            }
        };

        this.shareDialog = null;
        this.shareDialog = new ShareDialog(activity);
        // Registering on the shared manager means the result only arrives if the activity forwards
        // onActivityResult to this class.
        this.shareDialog.registerCallback(this.mCallbackManager, facebookCallback);

        // If photo content cannot be shown, no dialog opens and the listener is never called.
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(photoBitmap)
                    .setCaption(caption)
                    .build();
            SharePhotoContent photoContent = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            this.shareDialog.show(photoContent);
        }
    }
    /**
     * acquireValidAccessToken returns as soon as it launches the login, and its result goes to the
     * empty handleLoginFinish here, so the share does not wait for it; the login never asks for
     * friends.
     */
    private void checkEnvironment(Activity activity) {
        // 1.初始化
        if (!this.initialized) {
            super.initialize(activity, this.isNeedFriendsPermissions);
        }
        // 2.检查并获取有效 token
        if (mAccessToken == null) {
            super.acquireValidAccessToken(activity, false,false);
        }
    }

    /**
     * Left empty; login outcomes started by checkEnvironment are not passed to share listeners.
     */
    @Override
    protected void handleLoginFinish(int code, String message, AccessToken accessToken) {
    }
}
