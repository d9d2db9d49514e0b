/*
 * Stand-in for the Unity engine's player view (the engine is not rebuilt here). It is a plain
 * FrameLayout where the engine would render; UnitySendMessage writes "object.method(message)" to
 * the log under tag "Unity", where the engine would receive it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
    }
}
