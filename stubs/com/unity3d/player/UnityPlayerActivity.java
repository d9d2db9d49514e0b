/*
 * Stand-in for the Unity engine's player activity: a plain Activity holding the player view that
 * subclasses create.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;
}
