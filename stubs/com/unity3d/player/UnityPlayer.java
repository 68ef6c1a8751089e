// Stand-in for the Unity engine's player view: it logs what the activity and the game bridge hand
// it under the tag "Unity", so a run reads what the game was told. The engine itself is not here.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "Unity";
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /** The player settings; empty, so the defaults apply. */
    public Bundle getSettings() {
        return new Bundle();
    }

    public void pause() {
        Log.i(TAG, "player pause");
    }

    public void resume() {
        Log.i(TAG, "player resume");
    }

    public void quit() {
        Log.i(TAG, "player quit");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "player configurationChanged " + newConfig);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "player windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(KeyEvent event) {
        Log.i(TAG, "player injectEvent " + event);
        return true;
    }

    public boolean injectEvent(MotionEvent event) {
        Log.i(TAG, "player injectEvent " + event);
        return true;
    }

    /**
     * Only logs here; in Unity this calls the named method on the named game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
    }
}
