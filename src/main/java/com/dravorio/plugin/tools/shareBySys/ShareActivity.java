/*
 * Turns the extras of its launching intent into one system share and then closes itself. A
 * shareFileUri extra takes priority and is shared as an image. Otherwise shareContent is parsed as
 * JSON with text and url keys. The url is shared as an image when FileUtil can give a content URI
 * for that path, or else it is joined with the text and shared as plain text. Each sharing branch
 * fills in the builder field and calls shareBySystem, which builds the client, shares and
 * finishes. A missing intent, empty content or a JSON error finishes without sharing.
 */
package com.dravorio.plugin.tools.shareBySys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.dravorio.plugin.tools.utils.FileUtil;

import java.io.File;

import org.json.JSONObject;

public class ShareActivity extends Activity {
    final String TAG = "ShareActivity";
    final int SHARE_REQUEST_CODE = 10000;

    /**
     * Created together with the activity; onCreate sets its request code, title, content type and
     * payload before shareBySystem builds it.
     */
    ShareClient.Builder builder = new ShareClient.Builder(this);


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            String shareContent = intent.getStringExtra("shareContent");
            String shareFileUri = intent.getStringExtra("shareFileUri");
            builder.setOnActivityResult(SHARE_REQUEST_CODE);
            builder.setTitle("Share");
            Log.e("ShareBySys:", shareContent+"\nuri="+shareFileUri);
            if (shareFileUri != null) {
                builder.setContentType("image/*");
                builder.setShareFileUri(Uri.parse(shareFileUri));
                shareBySystem(builder);
                return;
            }

            if (!TextUtils.isEmpty(shareContent)) {
                try {
                    JSONObject jsonObject = new JSONObject(shareContent);
                    String text = jsonObject.optString("text");
                    String url = jsonObject.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        File file = new File(url);
                        Uri imageUri = FileUtil.getImageContentUri_N(this, file);
                        // A null URI falls through to a text share, so
                        // {"text":"Hi","url":"/a.png"} with no match shares the string "Hi
                        // /a.png".
                        if (imageUri != null) {
                            builder.setContentType("image/*");
                            builder.setShareFileUri(imageUri);
                            shareBySystem(builder);
                            return;
                        }
                    }
                    builder.setContentType("text/plain");
                    builder.setTextContent(text + " " + url);
                    shareBySystem(builder);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            } else {
                // Nothing to share.
                finish();
            }
        } else {
            Log.e(TAG, "Something is wrong,please try later!");
            finish();
        }

    }

    /**
     * The activity is closed as soon as the built client has been asked to share.
     */
    private void shareBySystem(ShareClient.Builder builder) {
        builder.build().shareBySystem();
        finish();
    }
}
