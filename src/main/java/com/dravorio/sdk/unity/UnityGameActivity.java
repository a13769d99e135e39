package com.dravorio.sdk.unity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dravorio.sdk.PZPlatform;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher activity: Unity's player activity, with every lifecycle call handed to the SDK.
 */
public class UnityGameActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PZPlatform.getInstance().onCreate(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        PZPlatform.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PZPlatform.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PZPlatform.getInstance().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PZPlatform.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PZPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PZPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PZPlatform.getInstance().onConfigurationChanged(newConfig);
    }
}
