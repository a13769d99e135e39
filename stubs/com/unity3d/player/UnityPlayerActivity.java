// Stand-in for Unity's player activity: the engine's own activity is the base of the game's launcher
// activity. This one only makes itself UnityPlayer.currentActivity, as the engine does.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
