/*
 * Shows one web page in a WebView, opened by the SDK with a URL, a flag to hide the toolbar and an
 * optional background colour, all taken from the launching Intent. onCreate inflates the layout,
 * finds views by tag, sets up the WebView and its clients, lays out the bars for the current
 * orientation and posts the first load. onConfigurationChanged lays out the bars again when the
 * device rotates. Page callbacks update the shared refreshing flag and the back and forward button
 * states, and page scripts can call close and shareLink through the "AndroidWebView" bridge. The
 * back key, the return button and a failed start each report a code and message to WebViewHelper's
 * listener before finishing.
 */
package com.dravorio.sdk.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravorio.sdk.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on its own buttons and on grid items in the "more" sheet, and chooses the
 * action from each view's tag or each item's id.
 */
public class WebViewActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RelativeLayout mTitleBar;
    private LinearLayout mToolBar;
    private TextView mWebTitle;
    private WebView mWebView;
    private ImageButton mBackward;
    private ImageButton mForward;
    private ImageButton mRefresh;
    private ImageButton mLandMore;
    private ImageButton mMore;
    /**
     * initToolbarStatus compares this with ORIENTATION_LANDSCAPE to decide which bars are shown.
     */
    private int mWebViewOrientation;//1 portrait 2 landscape
    private String mOriginalUrl;//the url set by developer
    /**
     * Read from the "hiddenToolbar" extra with a default of true, so a caller that omits it gets
     * neither the title bar nor the toolbar.
     */
    private boolean mHiddenToolbar;
    /**
     * Raw colour string from the "backgroundColor" extra; it is parsed on every initToolbarStatus
     * call, so a value that won't parse logs a warning each time.
     */
    private String mBackgroundColor;
    private View mReturnApp;
    /**
     * The bottom sheet is built lazily in initMoreDlg; mGridView, mCancel, mAdapter and
     * mItemArrayList are only assigned there and in initGridView.
     */
    private Dialog mMoreDlg;
    private GridView mGridView;
    private Button mCancel;
    private SimpleAdapter mAdapter;
    /**
     * Backing list for mAdapter; each map holds "icon", "title" and "itemId", but only the first
     * two are bound to views, and onItemClick reads the id back.
     */
    private ArrayList<HashMap<String, Serializable>> mItemArrayList;
    private ImageButton mLandOpenByBrowser;
    /**
     * The key shareLink reads from its JSON; onClick and onItemClick build their payloads with it.
     */
    private final String KEY_LINK = "link";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The starting orientation decides fullscreen: landscape hides the status bar, and
        // portrait clears the flag.
        Configuration configuration = this.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mWebViewOrientation = Configuration.ORIENTATION_LANDSCAPE;
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            mWebViewOrientation = Configuration.ORIENTATION_PORTRAIT;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The extras are read before inflation because initToolbarStatus and onLoadUrl depend on
        // them.
        mOriginalUrl = getIntent().getStringExtra("url");
        mHiddenToolbar = getIntent().getBooleanExtra("hiddenToolbar", true);
        mBackgroundColor = getIntent().getStringExtra("backgroundColor");

        // Any exception during setup reaches the outer catch, which reports code 1 through close,
        // and close finishes the activity.
        try {
            View root;
            try {
                root = View.inflate(this, WebViewResID.layout_webview_activity, null);
            } catch(Exception e) {
                // resource ids not resolved yet: initialize them and look the layout up by name
                WebViewResID.init(this);
                // getIdentifier returns 0 when no layout has that name; inflating 0 throws, and
                // the outer catch handles it.
                int layoutId = getResources().getIdentifier("pz_webview_activity", "layout", getPackageName());
                root = View.inflate(this, layoutId, null);
            }

            setContentView(root);
            // Order matters: views must be bound before initWebView reads mWebView's parent,
            // before initToolbarStatus changes the bars and before changeBackForwardBtnState reads
            // the two navigation buttons.
            onInitView(root);
            initWebView();


            initToolbarStatus();
            onLoadUrl();
            // No page has loaded yet, so there is no history and both navigation buttons start
            // disabled.
            changeBackForwardBtnState();
        } catch(Exception e) {
            e.printStackTrace();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", 1);
                jsonObject.put("message", "open PZWebViewActivity failed !");
                close(jsonObject.toString());
            } catch(Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Repeats onCreate's fullscreen choice for the new orientation and lays out the bars again;
     * the WebView and its page are left as they are.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mWebViewOrientation = Configuration.ORIENTATION_LANDSCAPE;
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            initToolbarStatus();
        } else {
            mWebViewOrientation = Configuration.ORIENTATION_PORTRAIT;
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            initToolbarStatus();
        }
    }

    /**
     * Every lookup is by view tag, so the layout's tags must match these strings, and onClick
     * switches on the same strings; a missing clickable tag returns null, the setOnClickListener
     * call throws, and onCreate turns that into a close with code 1.
     */
    private void onInitView(View view) {
        mTitleBar = view.findViewWithTag("titleBar");
        mMore = view.findViewWithTag("more");
        mMore.setOnClickListener(this);
        mWebTitle = view.findViewWithTag("webTitle");
        mWebView = view.findViewWithTag("webView");
        mToolBar = view.findViewWithTag("toolbar");
        mBackward = view.findViewWithTag("backward");
        mBackward.setOnClickListener(this);
        mForward = view.findViewWithTag("forward");
        mForward.setOnClickListener(this);
        mRefresh = view.findViewWithTag("refresh");
        mRefresh.setOnClickListener(this);
        mLandMore = view.findViewWithTag("landMore");
        mLandMore.setOnClickListener(this);
        mLandOpenByBrowser = view.findViewWithTag("landOpenByBrowser");
        mLandOpenByBrowser.setOnClickListener(this);
        mReturnApp = view.findViewWithTag("return_app");
        mReturnApp.setOnClickListener(this);

    }

    /**
     * SimpleAdapter binds each map's "icon" to the cell's image view and "title" to its text view;
     * the transparent selector hides the default press highlight.
     */
    private void initGridView() {
        mItemArrayList = new ArrayList<>();
        mAdapter = new SimpleAdapter(this, mItemArrayList, WebViewResID.layout_webview_sheet_grid_item, new String[]{"icon", "title"}, new int[]{WebViewResID.sheet_grid_item_image, WebViewResID.sheet_grid_item_text});
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    /**
     * Builds the dialog only once, then refreshes the grid items on every call, so later calls
     * reuse the same views.
     */
    private void initMoreDlg() {
        if(mMoreDlg == null) {
            mMoreDlg = new Dialog(this, WebViewResID.style_sheet_dialog_theme);
            mMoreDlg.setContentView(WebViewResID.layout_webview_sheet_dialog);
            // Touching outside the sheet does not dismiss it; only the cancel button or an item
            // click closes it.
            mMoreDlg.setCanceledOnTouchOutside(false);

            Window window = mMoreDlg.getWindow();
            // Without a window the method returns here, before the grid setup and the item refresh
            // below.
            if (window == null) {
                return;
            }
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.gravity = Gravity.BOTTOM;
            // Dims the activity behind the sheet to half strength; the FLAG_DIM_BEHIND added below
            // makes the dim take effect.
            wl.dimAmount = 0.5f;
            window.setAttributes(wl);
            //设置显示动画
            window.setWindowAnimations(WebViewResID.style_sheet_dialog_animation);
            window.setBackgroundDrawableResource(WebViewResID.color_sheet_dialog_background);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            mGridView = mMoreDlg.findViewById(WebViewResID.sheet_grid_view);
            initGridView();


            mCancel = mMoreDlg.findViewById(WebViewResID.sheet_cancel_button);
            mCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mMoreDlg != null && mMoreDlg.isShowing()) {
                        mMoreDlg.dismiss();
                    }
                }
            });
        }

        updateItemArrayList();
    }

    /**
     * Refills the list in place instead of replacing it, because the adapter keeps a reference to
     * this same list; notifyDataSetChanged then redraws the grid.
     */
    private void updateItemArrayList() {
        mItemArrayList.clear();
        ArrayList<ShareItem> shareItems = getShareItems();
        int i = 0;
        // j holds the size once, so the two items from getShareItems give two grid cells.
        for (int j = shareItems.size(); i < j; i++) {
            HashMap<String, Serializable> hashMap = new HashMap<>();
            hashMap.put("icon", shareItems.get(i).iconId);
            hashMap.put("title", shareItems.get(i).title);
            hashMap.put("itemId", shareItems.get(i).itemId);
            mItemArrayList.add(hashMap);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Landscape hides the title bar and shows the parents of the landscape "more" and
     * open-in-browser buttons; portrait does the reverse. The hiddenToolbar flag is checked last,
     * so when set it hides both the title bar and the toolbar in either orientation.
     */
    private void initToolbarStatus() {
        if (mWebViewOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            mTitleBar.setVisibility(View.GONE);
            ((View) mLandMore.getParent()).setVisibility(View.VISIBLE);
            ((View) mLandOpenByBrowser.getParent()).setVisibility(View.VISIBLE);
        } else {
            mTitleBar.setVisibility(View.VISIBLE);
            ((View) mLandMore.getParent()).setVisibility(View.GONE);
            ((View) mLandOpenByBrowser.getParent()).setVisibility(View.GONE);
        }
        // The casts require both bars to have layout params that extend MarginLayoutParams; each
        // call resets the top and bottom margins to zero.
        ViewGroup.MarginLayoutParams titleBarParams = (ViewGroup.MarginLayoutParams) mTitleBar.getLayoutParams();
        titleBarParams.topMargin = 0;
        mTitleBar.setLayoutParams(titleBarParams);

        ViewGroup.MarginLayoutParams toolBarParams = (ViewGroup.MarginLayoutParams) mToolBar.getLayoutParams();
        toolBarParams.bottomMargin = 0;
        mToolBar.setLayoutParams(toolBarParams);

        // For example, "#FF0000" and "red" both paint the WebView background red, while "#F00"
        // makes parseColor throw IllegalArgumentException, which is logged and leaves the
        // background unchanged.
        if (!TextUtils.isEmpty(mBackgroundColor)) {
            try {
                mWebView.setBackgroundColor(Color.parseColor(mBackgroundColor));
            } catch(Exception e) {
                Logger.w("ParseColorException: backgroundColor=" + mBackgroundColor);
            }
        }

        if (mHiddenToolbar) {
            mToolBar.setVisibility(View.GONE);
            mTitleBar.setVisibility(View.GONE);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        // Read once here so the chrome client can add full-screen views beside the WebView and
        // remove them later.
        final ViewGroup webViewContainer = (ViewGroup) mWebView.getParent();
        mWebView.setWebChromeClient(new WebChromeClient() {
            private View mCustomView;
            private CustomViewCallback mCustomViewCallback;

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            // Allows only one custom view at a time: a second request is refused at once through
            // its callback. Otherwise the view goes into the WebView's container and the WebView
            // stays hidden until onHideCustomView.
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                if (mCustomView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                try {
                    mCustomView = view;
                    webViewContainer.addView(mCustomView);
                    mCustomViewCallback = callback;
                    mWebView.setVisibility(View.GONE);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            // Reverses onShowCustomView: removes the view, tells the page it is hidden and shows
            // the WebView again; if no custom view is showing, it does nothing.
            @Override
            public void onHideCustomView() {
                if (mCustomView == null) {
                    return;
                }
                try {
                    mCustomView.setVisibility(View.GONE);
                    webViewContainer.removeView(mCustomView);
                    mCustomViewCallback.onCustomViewHidden();
                    mCustomView = null;
                    mWebView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onHideCustomView();
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {

            // Puts the refresh button into stop mode; the title set here is whatever the WebView
            // reports at this moment, which can still be the previous page's.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                doAfterStartLoading();
                mWebTitle.setText(mWebView.getTitle());
            }

            // The history may have changed, so the navigation buttons are updated, and the refresh
            // button returns to reload mode.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                changeBackForwardBtnState();
                doAfterStop();
                mWebTitle.setText(mWebView.getTitle());
            }

            // Returning true keeps the WebView from loading the URL itself; the super call leaves
            // normal web URLs to the WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.i("[PZSDK PZWebViewActivity]", "loading url:" + url);
                if(url.contains("://") && !url.startsWith("http") && !url.startsWith("https")
                        && !url.startsWith("file") && !url.startsWith("ftp")) {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        // Clearing the component and selector and adding BROWSABLE limits the
                        // parsed intent to activities that accept links from a browser, not a
                        // target named in the URI.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    // Returns true even when startActivity failed, so the WebView never loads such
                    // a URL itself.
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        WebSettings settings = mWebView.getSettings();
        // Pages loaded from file URLs may not read other file URLs or other origins; JavaScript
        // stays on because the bridge gives page script access to close and shareLink.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptEnabled(true);
        // On API 17 and above, page script can call only the methods annotated
        // @JavascriptInterface on this object, namely close and shareLink.
        mWebView.addJavascriptInterface(this, "AndroidWebView");
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // The per-WebView third-party cookie setting exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(mWebView, true);
        }

    }

    private void onLoadUrl() {
        // A URL that is null, blank or the literal "null" is not loaded, leaving the page empty;
        // for example, "  null " trims to "null" and is skipped.
        if (mOriginalUrl != null && !mOriginalUrl.trim().equals("") && !mOriginalUrl.trim().equals("null")) {
            // Posting delays the load until the WebView's message queue runs it, after onCreate
            // has finished setup.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(mOriginalUrl);
                }
            });
        } else {
            Logger.i("[PZSDK PZWebViewActivity], mOriginalUrl is empty !");
        }

    }

    /**
     * super.onBackPressed finishes the activity at once without stepping back through WebView
     * history; close then reports code 0 and calls finish again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            JSONObject dataObj = new JSONObject();
            dataObj.put("code", 0);
            dataObj.put("message", "close WebView !");
            close(dataObj.toString());
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Logger.i("Click view's tag: " + v.getTag());
        // Switches on the same tags onInitView looked up; a tag with no matching case does
        // nothing.
        switch ((String)v.getTag()) {
            case "backward":
                if(mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                break;
            case "forward":
                if (mWebView != null && mWebView.canGoForward()) {
                    mWebView.goForward();
                }
                break;
            case "refresh":
                if (mWebView != null) {
                    // The refresh button works as a toggle: while a page loads it stops loading
                    // and resets the icon directly instead of waiting for a page callback.
                    if(!refreshing) {
                        mWebView.reload();
                    } else {
                        mWebView.stopLoading();
                        doAfterStop();
                    }
                }
                break;
            case "more":
            case "landMore":
                try {
                    JSONObject dataObj = new JSONObject();
                    // This shares the URL the activity was opened with, not the page now shown;
                    // the sheet's Facebook item uses mWebView.getUrl() instead.
                    dataObj.put(KEY_LINK, mOriginalUrl);
                    shareLink(dataObj.toString());
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case "landOpenByBrowser":
                openByBrowser();
                break;
            case "return_app":
                onBackPressed();
                break;
        }
    }

    /**
     * Expects JSON such as {"code":0,"message":"..."}; a missing key gives 0 or "". If the JSON
     * doesn't parse, the listener is not called but the activity still finishes.
     */
    @JavascriptInterface
    public void close(String jsonParams) {
        Logger.i("PZWebViewHelper close: json=" + jsonParams);

        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            if (WebViewHelper.getWebViewListener() != null) {
                WebViewHelper.getWebViewListener().onWebViewClose(jsonObject.optInt("code"), jsonObject.optString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Keeps the button states in step with the WebView history; onCreate calls it once and every
     * finished page calls it again.
     */
    private void changeBackForwardBtnState() {
        if (mWebView.canGoForward()) {
            mForward.setEnabled(true);
        } else {
            mForward.setEnabled(false);
        }
        if (mWebView.canGoBack()) {
            mBackward.setEnabled(true);
        } else {
            mBackward.setEnabled(false);
        }
    }

    /**
     * doAfterStartLoading sets this and doAfterStop clears it; onClick reads it to choose between
     * reload and stop.
     */
    private boolean refreshing = false; // false网页停止状态，true 网页加载状态

    private void doAfterStartLoading() {
        mRefresh.setImageResource(WebViewResID.drawable_webview_btn_stop);
        refreshing = true;
    }

    private void doAfterStop() {
        mRefresh.setImageResource(WebViewResID.drawable_webview_btn_refresh);
        refreshing = false;
    }

    /**
     * The item ids must match the strings onItemClick compares; the empty string fills any format
     * placeholder in each label.
     */
    private ArrayList<ShareItem> getShareItems() {
        ArrayList<ShareItem> shareItems = new ArrayList<>();
        shareItems.add(new ShareItem(WebViewResID.drawable_share_to_facebook, getString(WebViewResID.str_share_to_facebook, ""), "shareToFacebook"));
        shareItems.add(new ShareItem(WebViewResID.drawable_open_by_browser, getString(WebViewResID.str_open_by_browser, ""), "openByBrowser"));
        return shareItems;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads back the "itemId" stored by updateItemArrayList; the dialog is dismissed whichever
        // item was tapped.
        String itemId = (String) ((HashMap<?, ?>)parent.getItemAtPosition(position)).get("itemId");
        Logger.i("parent=" + parent + ", view=" + view + ", position=" + position + ", id=" + id + ", str=" + itemId);
        if ("shareToFacebook".equals(itemId)) {
            try {
                JSONObject dataObj = new JSONObject();
                dataObj.put(KEY_LINK, mWebView.getUrl());
                shareLink(dataObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("openByBrowser".equals(itemId)) {
            openByBrowser();
        }

        if(mMoreDlg != null && mMoreDlg.isShowing()) {
            mMoreDlg.dismiss();
        }
    }

    /**
     * If a more-callback is registered, it gets the link and the WebView on the calling thread;
     * otherwise the current page opens in a browser. A missing or empty link does nothing, and bad
     * JSON is only logged.
     */
    @JavascriptInterface
    public void shareLink(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String link = jsonObject.optString(KEY_LINK);
            if(!TextUtils.isEmpty(link)) {
                if(WebViewHelper.getMoreCallback() != null) {
                    WebViewHelper.getMoreCallback().onClickMore(link, mWebView);
                } else {
                    Logger.w("Default implement browser open !");
                    // Page scripts call in on a background thread, and the WebView is read on
                    // the UI thread only.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openByBrowser();
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the page now shown, not mOriginalUrl, in whatever app handles ACTION_VIEW; if no app
     * handles it, the ActivityNotFoundException is caught and logged.
     */
    private void openByBrowser() {
        try {
            String link = mWebView.getUrl();
            if(!TextUtils.isEmpty(link)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below KitKat only the navigation bar is hidden; from KitKat on, the status bar becomes
     * translucent, and IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again.
     */
    protected void hideBottomUIMenu() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            View v = this.getWindow().getDecorView();

            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        } else {
//for new api versions.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = getWindow().getDecorView();

            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * One entry of the sheet; updateItemArrayList copies its fields into the adapter's maps.
     */
    private static class ShareItem {
        private int iconId;
        public String title;
        private String itemId;

        ShareItem(int iconId, String title, String itemId) {
            this.itemId = itemId;
            this.iconId = iconId;
            this.title = title;
        }
    }
}
