package com.dravorio.sdk.webview;

import android.content.Context;

/**
 * Resource ids WebViewActivity reads, looked up by name so the activity finds them in whatever
 * package the resources were merged into.
 */
public class WebViewResID {
    public static int layout_webview_activity;
    public static int drawable_webview_btn_refresh;
    public static int drawable_webview_btn_stop;
    public static int drawable_share_to_facebook;
    public static int drawable_open_by_browser;
    public static int str_share_to_facebook;
    public static int str_open_by_browser;
    // The share sheet dialog is never opened by the activity, so it ships no resources and these stay 0.
    public static int layout_webview_sheet_dialog;
    public static int layout_webview_sheet_grid_item;
    public static int sheet_grid_view;
    public static int sheet_cancel_button;
    public static int sheet_grid_item_image;
    public static int sheet_grid_item_text;
    public static int style_sheet_dialog_theme;
    public static int style_sheet_dialog_animation;
    public static int color_sheet_dialog_background;

    public static void init(Context context) {
        layout_webview_activity = id(context, "pz_webview_activity", "layout");
        drawable_webview_btn_refresh = id(context, "pz_webview_btn_refresh", "drawable");
        drawable_webview_btn_stop = id(context, "pz_webview_btn_stop", "drawable");
        drawable_share_to_facebook = id(context, "pz_webview_share_to_facebook", "drawable");
        drawable_open_by_browser = id(context, "pz_webview_open_by_browser", "drawable");
        str_share_to_facebook = id(context, "pz_webview_share_to_facebook", "string");
        str_open_by_browser = id(context, "pz_webview_open_by_browser", "string");
    }

    private static int id(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
