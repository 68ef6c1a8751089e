/*
 * Decides synchronously and hands the result to the listener on the calling thread. Build fields
 * are checked first against values emulator images report. The network operator name is consulted
 * only when none match and telephony checking is on. That second check can flag a device the Build
 * test passed, but never clears one it flagged.
 */
package com.zenvenor.library;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

/** Tells from the values that emulators give whether the game runs on one. */
public class EmulatorDetector {
	public interface OnEmulatorDetectorListener {
		void onResult(boolean isEmulator);
	}

	private static final String TAG = "EmulatorDetector";
	private final Context mContext;
	/**
	 * Both flags start false: no telephony lookup and no logging.
	 */
	private boolean mCheckTelephony;
	private boolean mDebug;

	private EmulatorDetector(Context context) {
		mContext = context;
	}

	public static EmulatorDetector with(Context context) {
		return new EmulatorDetector(context);
	}

	public EmulatorDetector setCheckTelephony(boolean checkTelephony) {
		mCheckTelephony = checkTelephony;
		return this;
	}

	public EmulatorDetector setDebug(boolean debug) {
		mDebug = debug;
		return this;
	}

	public void detect(OnEmulatorDetectorListener listener) {
		// One match suffices: HARDWARE goldfish alone makes the result true.
		boolean isEmulator = Build.FINGERPRINT.startsWith("generic")
				|| Build.FINGERPRINT.contains("emulator")
				|| Build.MODEL.contains("google_sdk")
				|| Build.MODEL.contains("Android SDK built for")
				|| Build.MANUFACTURER.contains("Genymotion")
				|| Build.HARDWARE.equals("goldfish")
				|| Build.HARDWARE.equals("ranchu")
				|| Build.PRODUCT.startsWith("sdk")
				|| Build.PRODUCT.equals("vbox86p");
		if (mDebug)
			Log.d(TAG, "build " + Build.FINGERPRINT + " " + Build.MODEL + " " + Build.HARDWARE + ": " + isEmulator);
		// isEmulator is false here, so the operator comparison alone decides the result.
		if (!isEmulator && mCheckTelephony) {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			// Emulators name their network operator "Android".
			isEmulator = "android".equalsIgnoreCase(tm.getNetworkOperatorName());
			if (mDebug)
				Log.d(TAG, "operator " + tm.getNetworkOperatorName() + ": " + isEmulator);
		}
		listener.onResult(isEmulator);
	}
}
