/*
 * Tests link and photo sharing, friend lists, invites and requests through the bridge, reading the
 * code and payload each one sends back to Unity. A channel number chooses the target. The tests
 * expect code 0 on success and fixed nonzero codes for bad input or a missing app. An app is made
 * present by installing its package into the shadow package manager. The @Before step sets a
 * signed-in user id on LoginManager and then waits for init to finish, so every test starts from a
 * finished init.
 */
package com.dravorio.sdk.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.dravorio.sdk.SdkTestBase;
import com.dravorio.sdk.facebook.inner.FBBase;
import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SocialShareTest extends SdkTestBase {

    @Before
    public void initSdk() {
        // The id is set before init so that the SDK starts with a signed-in user.
        LoginManager.signedInUserId = "10150001";
        bridge.initNativeSDK();
        awaitUnity("onSDKInitFinish");
    }

    /**
     * Reads the integer code field of the next payload for a callback. Code 0 means success in
     * these tests.
     */
    private static int code(String method) throws Exception {
        return new JSONObject(awaitUnity(method)).getInt("code");
    }

    /**
     * Registers a minimal PackageInfo so that a lookup of that package name finds it. Until this
     * is called, the package counts as missing.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Writes FBBase's static fields through reflection, so the next call sees no initialisation
     * and no callback manager.
     */
    private static void facebookNotInitialised() {
        ReflectionHelpers.setStaticField(FBBase.class, "initialized", false);
        ReflectionHelpers.setStaticField(FBBase.class, "mCallbackManager", null);
    }

    /**
     * An 8 by 8 ARGB_8888 bitmap is compressed as PNG at quality 100, which gives real image bytes
     * to share.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void shareLinkByFacebookTwitterAndLine() throws Exception {
        String link = "{\"linkUrl\":\"https://game.example/event\",\"quote\":\"Join me\"}";
        // A well-formed link answers 0, while a linkUrl that is not a URL answers 41003.
        bridge.shareLink(10, link);
        assertEquals(0, code("shareLinkCallback"));
        bridge.shareLink(10, "{\"linkUrl\":\"not a link\"}");
        assertEquals(41003, code("shareLinkCallback"));

        bridge.shareLink(15, link);
        assertEquals(0, code("shareLinkCallback"));
        // The started intent carries the quote, a space and then the link in its text query
        // parameter.
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals("Join me https://game.example/event", tweet.getData().getQueryParameter("text"));

        bridge.shareLink(19, link);
        assertEquals(45001, code("shareLinkCallback"));
        install("jp.naver.line.android");
        bridge.shareLink(19, link);
        assertEquals(0, code("shareLinkCallback"));
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("line://msg/text/"));
    }

    @Test
    public void sharePhotoFromBytesOrUrlAndAnswersWhenAppsAreMissing() throws Exception {
        byte[] png = png();
        // The bytes are passed together with their length. The URL form below passes null and 0
        // instead.
        bridge.sharePhoto(10, "{\"caption\":\"Look\"}", png, png.length);
        assertEquals(0, code("sharePhotoCallback"));
        File file = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png);
        }
        // The image URL is a file: URI pointing at the PNG just written to the cache directory.
        bridge.sharePhoto(10, "{\"caption\":\"Look\",\"imageUrl\":\"" + file.toURI() + "\"}", null, 0);
        assertEquals(0, code("sharePhotoCallback"));
        // A download that fails ends the share with an error.
        bridge.sharePhoto(10, "{\"imageUrl\":\"" + new File(activity.getCacheDir(), "gone.png").toURI() + "\"}", null, 0);
        assertEquals(41003, code("sharePhotoCallback"));
        bridge.sharePhoto(15, "{\"caption\":\"Look\"}", png, png.length);
        assertEquals(0, code("sharePhotoCallback"));

        // Channels 17 and 19 answer 44001 and 45001 before their packages are installed, and 0
        // after.
        bridge.sharePhoto(17, "{}", png, png.length);
        assertEquals(44001, code("sharePhotoCallback"));
        bridge.sharePhoto(19, "{}", png, png.length);
        assertEquals(45001, code("sharePhotoCallback"));
        install("com.instagram.android");
        bridge.sharePhoto(17, "{}", png, png.length);
        assertEquals(0, code("sharePhotoCallback"));
        install("jp.naver.line.android");
        bridge.sharePhoto(19, "{}", png, png.length);
        assertEquals(0, code("sharePhotoCallback"));
    }

    @Test
    public void friendsCarryAvatarsOfTheSetSize() throws Exception {
        // The size set here appears in each friend's avatar URL as width=120&height=90.
        bridge.setAvatarSize(120, 90);
        bridge.friends(10);
        JSONObject answer = new JSONObject(awaitUnity("onFriends"));
        assertEquals(0, answer.getInt("code"));
        JSONArray friends = answer.getJSONArray("friends");
        assertEquals(2, friends.length());
        assertEquals("Owen Hartley", friends.getJSONObject(0).getString("nickname"));
        assertEquals("Ines Varga", friends.getJSONObject(1).getString("nickname"));
        assertTrue(friends.getJSONObject(0).getString("avatarUrl").endsWith("/10150002/picture?width=120&height=90"));
    }

    @Test
    public void inviteAndRequestGoToRecipientsOrTheFilteredFriends() throws Exception {
        // Each first call finds Facebook not initialised yet, as in a new process.
        facebookNotInitialised();
        // The invite goes to all four friend ids.
        bridge.invite(10, "{\"title\":\"Duel\",\"message\":\"Play with me\"}");
        JSONObject invite = new JSONObject(awaitUnity("inviteCallback"));
        assertEquals(0, invite.getInt("code"));
        assertEquals(4, invite.getJSONArray("recipients").length());

        facebookNotInitialised();
        // Explicit recipients come back unchanged, even though Facebook was reset just before.
        bridge.request(10, "{\"message\":\"Gift\",\"data\":\"gold\",\"recipients\":[\"10150005\"]}");
        assertEquals("[\"10150005\"]", new JSONObject(awaitUnity("requestCallback")).getJSONArray("recipients").toString());
        // filterType 1 and filterType 2 each pick a different pair out of those four ids.
        bridge.request(10, "{\"message\":\"Gift\",\"filterType\":1}");
        assertEquals("[\"10150002\",\"10150003\"]",
                new JSONObject(awaitUnity("requestCallback")).getJSONArray("recipients").toString());
        bridge.request(10, "{\"message\":\"Gift\",\"filterType\":2}");
        assertEquals("[\"10150004\",\"10150005\"]",
                new JSONObject(awaitUnity("requestCallback")).getJSONArray("recipients").toString());
        // A request without a message answers 41003.
        bridge.request(10, "{\"title\":\"No message\"}");
        assertEquals(41003, code("requestCallback"));
    }
}
