package com.dravorio.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the game activity's lifecycle calls and hands each to every registered adapter.
 * Adapters may remove themselves while being called, so a copy of the list is walked.
 */
public class BaseAppLifecycle extends ActivityLifecycleAdapter {

    private static final List<ActivityLifecycleAdapter> mLifecycles = new ArrayList<>();

    /**
     * The wrappers keep their state in static fields, so one adapter per class is kept: a new
     * instance of a registered class takes the old one's place instead of doubling each call.
     */
    public static synchronized void addActivityLifecycle(ActivityLifecycleAdapter lifecycle) {
        for (int i = 0; i < mLifecycles.size(); i++) {
            if (mLifecycles.get(i).getClass() == lifecycle.getClass()) {
                mLifecycles.set(i, lifecycle);
                return;
            }
        }
        mLifecycles.add(lifecycle);
    }

    public static synchronized void removeActivityLifecycle(ActivityLifecycleAdapter lifecycle) {
        mLifecycles.remove(lifecycle);
    }

    private static synchronized List<ActivityLifecycleAdapter> lifecycles() {
        return new ArrayList<>(mLifecycles);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        for (ActivityLifecycleAdapter lifecycle : lifecycles()) {
            lifecycle.onCreate(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        for (ActivityLifecycleAdapter lifecycle : lifecycles()) {
            lifecycle.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        for (ActivityLifecycleAdapter lifecycle : lifecycles()) {
            lifecycle.onPause(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        for (ActivityLifecycleAdapter lifecycle : lifecycles()) {
            lifecycle.onDestroy(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        for (ActivityLifecycleAdapter lifecycle : lifecycles()) {
            lifecycle.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityLifecycleAdapter lifecycle : lifecycles()) {
            lifecycle.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActivityLifecycleAdapter lifecycle : lifecycles()) {
            lifecycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        for (ActivityLifecycleAdapter lifecycle : lifecycles()) {
            lifecycle.onConfigurationChanged(newConfig);
        }
    }
}
