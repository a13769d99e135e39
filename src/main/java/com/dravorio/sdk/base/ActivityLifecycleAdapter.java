package com.dravorio.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity lifecycle calls with empty defaults; subclasses override the ones they handle. The calls
 * that name an activity keep it in mActivity, the activity the adapter works on.
 */
public class ActivityLifecycleAdapter {

    protected Activity mActivity;

    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    public void onResume(Activity activity) {
        mActivity = activity;
    }

    public void onPause(Activity activity) {
        mActivity = activity;
    }

    public void onDestroy(Activity activity) {
        mActivity = activity;
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
