// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (the engine ships with a Unity
// export, never from a registry, and is not rebuilt here): an empty view where the engine would
// draw the 3D globe. The lifecycle calls an engine's host activity forwards are accepted and do
// nothing, since no engine runs; UnitySendMessage only logs the message. Nothing calls back into
// the app (ai.bell.cloud.english.Earth).
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "Unity";

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Sends a message to a method of a GameObject in the Unity scene. No scene runs, so the message
     * is only logged.
     */
    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + methodName + "(" + message + ")");
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void lowMemory() {
    }

    public void trimMemory(int level) {
    }

    public void newIntent(Intent intent) {
    }
}
