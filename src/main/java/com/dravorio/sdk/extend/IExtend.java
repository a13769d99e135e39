/*
 * Declares the optional extras a platform offers the game: web views and surveys, social
 * community, connection and sharing, friends and game requests, headset and screen listeners, and
 * runtime permissions. Every call returns nothing except isConnected and isPackageInstalled, which
 * answer with a boolean at once. The rest report back through a listener wherever they take one.
 */
package com.dravorio.sdk.extend;

import com.dravorio.sdk.Listener.FriendListener;
import com.dravorio.sdk.Listener.GameRequestListener;
import com.dravorio.sdk.Listener.HeadsetConnectListener;
import com.dravorio.sdk.Listener.OnScreenChangeListener;
import com.dravorio.sdk.Listener.PermissionGrantedListener;
import com.dravorio.sdk.Listener.PermissionResultListener;
import com.dravorio.sdk.Listener.ShareLinkListener;
import com.dravorio.sdk.Listener.SharePhotoListener;
import com.dravorio.sdk.Listener.SurveyListener;
import com.dravorio.sdk.Listener.WebViewListener;

import java.util.List;

import org.json.JSONObject;

/**
 * Social, sharing, web view, survey, community and device extras.
 */
public interface IExtend {
    void showWebView(String url, boolean hiddenToolbar, String backgroundColor, WebViewListener webViewListener);

    void showSurvey(String collectorHash, JSONObject customVariables, SurveyListener listener);

    void showCommunity(int socialType);

    boolean isConnected(int socialType);

    void disconnect(int socialType);

    boolean isPackageInstalled(int socialType);

    void shareLink(int socialType, String linkUrl, String quote, ShareLinkListener shareLinkListener);

    /**
     * Takes raw image bytes with a length as well as an image URL, plus a caption and a link. Its
     * network argument is named shareType, not socialType as in the other calls.
     */
    void sharePhoto(int shareType, byte[] imageData, int length, String imageUrl, String caption, String linkUrl, SharePhotoListener sharePhotoListener);

    void setAvatarSize(int width, int height);

    void friends(int socialType, FriendListener listener);

    void invite(String title, String message, GameRequestListener gameRequestListener);

    void request(String title, String message, String data, List<String> recipients, int filterType, GameRequestListener gameRequestListener);

    void setHeadsetConnectListener(HeadsetConnectListener listener);

    void setScreenChangeListener(OnScreenChangeListener listener);

    /**
     * Asking for a permission and checking one report through different listener types,
     * PermissionResultListener and PermissionGrantedListener.
     */
    void requestPermission(int permissionType, PermissionResultListener listener);

    void hasPermission(int permissionType, PermissionGrantedListener listener);
}
