/*
 * Turns each battery broadcast into a fraction: level 40 on scale 80 gives 0.5.
 */
package com.zenvenor.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/** Keeps the battery charge, from 0 to 1, in SupportClass.TheBattery for A_GetBattery. */
public class BatteryReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Absent extras read as -1, and a zero scale would divide by zero; such broadcasts keep
		// the previous value.
		if (level >= 0 && scale > 0)
			SupportClass.TheBattery = level / (float) scale;
	}
}
