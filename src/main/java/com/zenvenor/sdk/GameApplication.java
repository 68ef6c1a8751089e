/*
 * Application subclass that logs onCreate under the test tag, then runs QuickSdkApplication's
 * startup.
 */
package com.zenvenor.sdk;

import android.util.Log;

import com.quicksdk.QuickSdkApplication;

public class GameApplication extends QuickSdkApplication {
	public void onCreate() {
		Log.d("test", "onCreate");
		super.onCreate();
	}
}
