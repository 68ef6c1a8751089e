/*
 * Needs dm and enqueue set before the broadcast arrives. It then reads the finished download's
 * local URI from dm and opens it as an APK.
 */
package com.zenvenor.library;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/** Hands the update that SupportClass.download queued to the package installer once it is done. */
public class DownloadDoneReceiver extends BroadcastReceiver {
	public static DownloadManager dm;
	public static long enqueue;

	@Override
	public void onReceive(Context context, Intent intent) {
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		// Completions of other downloads, and any that arrive before dm is set, are ignored.
		if (dm == null || id != enqueue)
			return;
		Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
		if (c.moveToFirst()) {
			String file = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.parse(file), "application/vnd.android.package-archive");
			// A receiver's context has no task, so starting an activity from it needs NEW_TASK.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(install);
		}
		c.close();
	}
}
