/*
 * Reports the screen size in pixels as a JSON string such as {"width":1080,"height":2400}. The
 * size is taken from the configuration's dp values at activity creation and again on each
 * configuration change. Only a configuration change notifies the listener; onCreate just updates
 * the cached string. setScreenChangeListener hands over the cached string at once, and that string
 * is null before any activity has been created.
 */
package com.dravorio.sdk.extend;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

import com.dravorio.sdk.Listener.OnScreenChangeListener;
import com.dravorio.sdk.base.ActivityLifecycleAdapter;
import com.dravorio.sdk.base.BaseAppLifecycle;

import org.json.JSONObject;

public class ScreenChangeWrapper extends ActivityLifecycleAdapter {

    private static OnScreenChangeListener mScreenChangeListener;

    /**
     * Latest size JSON; null until the first onCreate succeeds, and kept unchanged if building the
     * JSON throws.
     */
    private static String mData;

    public static void initialize() {
        new ScreenChangeWrapper();
    }

    private ScreenChangeWrapper() {
        BaseAppLifecycle.addActivityLifecycle(this);
    }

    public static void setScreenChangeListener(OnScreenChangeListener listener) {
        mScreenChangeListener = listener;
        if (mScreenChangeListener != null) {
            mScreenChangeListener.onScreenChanged(mData);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        try {
            JSONObject jsonObject = new JSONObject();
            // Reads sizes through the inherited mActivity rather than the activity parameter, so
            // it relies on super.onCreate having run first.
            jsonObject.put("width", dp2px(mActivity, mActivity.getResources().getConfiguration().screenWidthDp));
            jsonObject.put("height", dp2px(mActivity, mActivity.getResources().getConfiguration().screenHeightDp));
            mData = jsonObject.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            JSONObject jsonObject = new JSONObject();
            // newConfig's dp values reflect the new orientation, so after a rotation width and
            // height swap.
            jsonObject.put("width", dp2px(mActivity, newConfig.screenWidthDp));
            jsonObject.put("height", dp2px(mActivity, newConfig.screenHeightDp));
            mData = jsonObject.toString();
            if (mScreenChangeListener != null) {
                mScreenChangeListener.onScreenChanged(mData);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * applyDimension multiplies by displayMetrics.density and the cast truncates. For example, 411
     * dp at density 2.625 gives 1078.875, which becomes 1078.
     */
    private int dp2px(Context context, int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

}
