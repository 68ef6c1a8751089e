/*
 * Runs on each polling alarm and posts at most one notification: the entry stored for the current
 * minute, and only if notifications are enabled. The key has no zero padding, so 09:05 looks up
 * 9_5.
 */
package com.ryantang.rtpollingdemo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.Calendar;

/**
 * Started by the polling alarm: while NotifySharedPreferences holds Enabled "true", posts the
 * entry kept for this minute (key hour_minute, value at_title_content or after_title_content).
 */
public class PollingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SharedPreferences share = getSharedPreferences("NotifySharedPreferences", Context.MODE_PRIVATE);
		Calendar now = Calendar.getInstance();
		String key = now.get(Calendar.HOUR_OF_DAY) + "_" + now.get(Calendar.MINUTE);
		String value = share.getString(key, null);
		if ("true".equals(share.getString("Enabled", null)) && value != null) {
			// The limit of 3 keeps later underscores in the text: at_Hi_see_you gives title Hi and
			// text see_you.
			String[] parts = value.split("_", 3);
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(getApplicationInfo().icon)
					.setContentTitle(parts[1])
					.setContentText(parts[2])
					.setAutoCancel(true)
					.build();
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Using the key's hash as id makes a second post for the same minute replace the
			// first.
			nm.notify(key.hashCode(), notification);
		}
		return START_NOT_STICKY;
	}
}
