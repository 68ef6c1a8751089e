// Stand-in for the channel SDK's extras: one fixed channel that supports no extra functions.
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

public class Extend {
    private static final Extend instance = new Extend();
    private static final int CHANNEL_TYPE = 1;

    public static Extend getInstance() {
        return instance;
    }

    public int getChannelType() {
        return CHANNEL_TYPE;
    }

    public boolean isFunctionSupported(int function) {
        return false;
    }

    public void callFunction(Activity activity, int function) {
        Log.i(Sdk.TAG, "function " + function + " is not supported");
    }
}
