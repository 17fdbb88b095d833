// Stand-in for the Unity engine's launcher activity com.unity3d.player.UnityPlayerActivity: a plain
// activity that makes itself UnityPlayer.currentActivity, as the engine does, and renders nothing.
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
