/*
 * Static helpers, most of which reach the app through UnityPlayer.currentActivity, so that
 * activity must be set before they run. They read device and app details, keep notification
 * entries in the NotifySharedPreferences store under hour_minute keys, and show toasts. The update
 * path runs from A_CheckUpdate through shouldUpdate and isSmallerOrEqual, then checkWifiDownload,
 * then download, which hands the DownloadManager and request id to DownloadDoneReceiver. The
 * GPUinfo and EmulatorInfo stores are only read here.
 */
package com.zenvenor.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.ryantang.rtpollingdemo.PollingService;
import com.ryantang.rtpollingdemo.PollingUtils;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class SupportClass {

	/**
	 * Stays 0 until some other code assigns it; A_GetBattery only returns it.
	 */
	public static float TheBattery = 0;
	public static final String TAG = "Unity";

	public static float A_GetBattery() {
		return TheBattery;
	}

	public static String A_GetVersion() {
		// Fallback returned when the package lookup throws.
		String version = "1.0.0";
		try {
			Context context = UnityPlayer.currentActivity
					.getApplicationContext();
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
		}
		return version;
	}
	
	public static String A_GetExtensions() {
		Context context = UnityPlayer.currentActivity
				.getApplicationContext();
		SharedPreferences preferences = context.getSharedPreferences(
				"GPUinfo",
				Context.MODE_PRIVATE);
		// Null when nothing has stored EXTENSIONS yet.
		String extensions = preferences.getString("EXTENSIONS", null);
		return extensions;
	}
	
	/**
	 * Process-wide guard so repeated enable calls start the polling service only once; nothing
	 * here resets it, so it returns to false only in a new process.
	 */
	static private boolean HasNotifyStarted = false;
	
	public static void A_SetNotifyEnabled(boolean isEnabled) {
		Context context = UnityPlayer.currentActivity
				.getApplicationContext();
		
		// The flag is written before the check, so a false call only records Enabled=false; no
		// call here stops a running service.
		addNotify("Enabled",String.valueOf(isEnabled));
		
		if(isEnabled && HasNotifyStarted == false)
		{
			PollingUtils.startPollingService(context, 60, PollingService.class,
				"com.ryantang.service.PollingService");
			
		    HasNotifyStarted = true;
		}
	}
	
	public static void A_AddNotifyAt(int hour , int minute , String title , String content){
		
		// Example: 9:05 gives key 9_5 with no zero padding; a second entry for the same time
		// overwrites the first, since keys are unique in the store.
		String key = String.valueOf(hour) + "_" + String.valueOf(minute);
		String value = "at_" + title + "_" + content;
		
		addNotify(key , value);
	}
	
	public static void A_AddNotifyAfter(String title , String content , int minute ){
		
		Date now = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		// Calendar rolls the date over, so at 23:50 with minute 20 the result is 0:10 and the key
		// is 0_10; only hour and minute are kept, so the day is lost.
		calendar.add(Calendar.MINUTE, minute);
		Date date = calendar.getTime();
		
		int hour = date.getHours();
		int minu = date.getMinutes();
		String key = String.valueOf(hour) + "_" + String.valueOf(minu);
		// The after_ prefix is what A_ClearAfterNotify matches to drop these entries.
		String value = "after_" + title + "_" + content;
		
		addNotify(key , value);
	}
	
	public static void A_ClearAfterNotify()
	{
		Context context = UnityPlayer.currentActivity
				.getApplicationContext();
		
		SharedPreferences share = context.getSharedPreferences("NotifySharedPreferences", Context.MODE_PRIVATE);
		// Removals go through the editor rather than this map, so the iteration below is not
		// disturbed.
		HashMap<String,String> mAllNotify =  (HashMap<String, String>) share.getAll();
		Editor mEditor = share.edit();
		
		boolean need_commit = false;
		
		Iterator<Entry<String, String>> iter = mAllNotify.entrySet().iterator();
		while(iter.hasNext())
		{
			Entry<String, String> entry = iter.next();
			// This uses contains rather than startsWith, so an at_ entry whose title or content
			// holds after_ is removed too.
			if(entry.getValue().contains("after_"))
			{
				mEditor.remove(entry.getKey());
				need_commit = true;
			}
		}
		
		// Commits only when at least one entry was removed, so a store without after_ entries is
		// left untouched.
		if(need_commit)
			mEditor.commit();
	}
	
	public static void A_ShowAllNotify()
	{
		Context context = UnityPlayer.currentActivity
				.getApplicationContext();
		
		SharedPreferences share = context.getSharedPreferences("NotifySharedPreferences", Context.MODE_PRIVATE);
		HashMap<String,String> mAllNotify =  (HashMap<String, String>) share.getAll();
		
		Iterator<Entry<String, String>> iter = mAllNotify.entrySet().iterator();
		while(iter.hasNext())
		{
			Entry<String, String> entry = iter.next();
			// Logs each stored entry under the Unity tag, including the Enabled flag entry.
			Log.d(TAG , "key = "+entry.getKey()+", value = "+entry.getValue());
		}
	}
	
	
	private static void addNotify(String key , String value)
	{
		Context context = UnityPlayer.currentActivity
				.getApplicationContext();
		
		SharedPreferences share = context.getSharedPreferences("NotifySharedPreferences", Context.MODE_PRIVATE);
		Editor mEditor = share.edit();
		
		mEditor.putString(key, value);
		// commit writes synchronously, so the entry is stored before the caller continues.
		mEditor.commit();
	}

	public static void A_Message(final String message) {
		// Toasts are shown on the UI thread, so this method can be called from any thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(UnityPlayer.currentActivity, message,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	public static String A_GetMac() {
		WifiManager wifiMan = (WifiManager) UnityPlayer.currentActivity
				.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);

		WifiInfo wifiInf = wifiMan.getConnectionInfo();

		// Returns whatever the system reports for the current Wi-Fi connection; the value is not
		// checked here.
		return wifiInf.getMacAddress();
	}

	public static String A_GetDeviceId() {
		TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity
				.getApplicationContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		// Whatever the system returns, null included, is passed through unchanged.
		return tm.getDeviceId();
	}

	public static String A_GetSerialNumber() {
		return Build.SERIAL;
	}

	public static String A_GetAndroidId() {
		Context context = UnityPlayer.currentActivity
				.getApplicationContext();
		return Secure.getString(context.getContentResolver(),
				Secure.ANDROID_ID);
	}

	public static String A_GetImsi() {
		TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity
				.getApplicationContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}

	public static String A_GetUpdateUrl() {
		// Reads the Update_Url value from the AFSDK singleton; nothing here validates it.
		return AFSDK.getInstance().getValue("Update_Url");
	}

	public static void A_CheckUpdate(final String version,
			final String download_url, final String description) {
		// Posted to the UI thread because the dialog must be built there; the version check runs
		// there too.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				// No dialog appears unless the server version is strictly newer than the installed
				// one.
				if (shouldUpdate(version)) {
					AlertDialog.Builder builder = new Builder(
							UnityPlayer.currentActivity);
					builder.setTitle("版本升级");
					builder.setMessage(description);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									checkWifiDownload(download_url,
											description);
								}
							});
					AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					// Not cancelable at all, so the only way out is the confirm button, which
					// starts checkWifiDownload.
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		});
	}

	private static void checkWifiDownload(final String download_url,
			String description) {
		WifiManager wifiManager = (WifiManager) UnityPlayer.currentActivity
				.getSystemService(Context.WIFI_SERVICE);
		// Tests only whether Wi-Fi is switched on, not whether it is connected, so an enabled but
		// unconnected radio skips the prompt.
		boolean isWifiOpen = wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
		if (!isWifiOpen) {
			AlertDialog.Builder builder = new Builder(
					UnityPlayer.currentActivity);
			builder.setTitle("提示");
			builder.setMessage("推荐使用WLAN下载，检测到您当前WLAN还未打开或连接，是否继续下载？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							download(download_url);
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining the download over mobile data closes the current activity.
							UnityPlayer.currentActivity.finish();
						}
					});

			AlertDialog dialog = builder.create();
			// Touches outside are ignored, but back still cancels the dialog, which then neither
			// downloads nor finishes the activity.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} else {
			download(download_url);
		}
	}

	private static void download(String download_url) {
		Activity activity = UnityPlayer.currentActivity;
		// The manager and, below, the request id are stored in DownloadDoneReceiver's static
		// fields, where that class can read them.
		DownloadDoneReceiver.dm = (DownloadManager) activity
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Request request = new Request(Uri.parse(download_url));
		// The timestamp in the file name gives each download a distinct target, so a later
		// download does not collide with an earlier file in zenvenor_install.
		request.setAllowedNetworkTypes(Request.NETWORK_WIFI | Request.NETWORK_MOBILE)
				.setAllowedOverRoaming(false)
				.setTitle("game_installer")
				.setDescription("game_installer")
				.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
						"zenvenor_install/game_installer" + System.currentTimeMillis() + ".apk");
		DownloadDoneReceiver.enqueue = DownloadDoneReceiver.dm.enqueue(request);
		Intent i = new Intent();
		// Opens the system downloads list so the user can watch progress.
		i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
		activity.startActivity(i);
	}

	private static boolean shouldUpdate(String serverVer) {
		String localVer = A_GetVersion();
		// Example: server 1.2 and local 1.1.9 give false from isSmallerOrEqual, so an update is
		// offered; server 1.0 and local 1.0.0 compare equal and give none.
		return !isSmallerOrEqual(serverVer, localVer);
	}

	// Compares dotted numeric versions; a missing part counts as 0
	public static boolean isSmallerOrEqual(String lhs, String rhs) {
		// If either side is empty the loops are skipped and true is returned, so shouldUpdate
		// offers no update; a part that is not a number makes Integer.parseInt throw
		// NumberFormatException.
		if (!"".equals(lhs) && !"".equals(rhs)) {
			String[] lhsParts = lhs.split("\\.");
			String[] rhsParts = rhs.split("\\.");

			int n = Math.max(lhsParts.length, rhsParts.length);
			int[] lhsNumbers = new int[n];
			int[] rhsNumbers = new int[n];

			for (int i = 0; i < n; ++i) {
				lhsNumbers[i] = i < lhsParts.length ? Integer.parseInt(lhsParts[i]) : 0;
				rhsNumbers[i] = i < rhsParts.length ? Integer.parseInt(rhsParts[i]) : 0;
			}
			// The first differing part decides; equal arrays fall through to true.
			for (int j = 0; j < n; ++j) {
				if (lhsNumbers[j] > rhsNumbers[j])
					return false;
				else if (lhsNumbers[j] < rhsNumbers[j])
					return true;
			}
		}
		return true;
	}

	public static int GetIdFromR(Context activity, String the_class,
			String the_name) {
		int res = -1;
		try {
			String packageName = activity.getPackageName();
			// Builds the nested class name from the context's package, so the_class drawable gives
			// packageName.R$drawable.
			Class<?> the_r_class = Class.forName(packageName + ".R$"
					+ the_class);
			Field the_r_class_id = the_r_class.getField(the_name);
			// The field is static, so the object passed to getInt is ignored.
			res = the_r_class_id.getInt(the_r_class);
		} catch (Exception e) {
		}

		// Stays -1 when the class or field is missing or any reflection step throws.
		return res;
	}

	public static int A_IsEmulator() {
		Context context = UnityPlayer.currentActivity
				.getApplicationContext();
		SharedPreferences preferences = context.getSharedPreferences(
				"EmulatorInfo",
				Context.MODE_PRIVATE);
		// Defaults to false, giving 0, when nothing has written the flag; callers get a plain 0 or
		// 1 instead of a boolean.
		boolean is_emulator = preferences.getBoolean("IS_EMULATOR", false);
		return is_emulator ? 1 : 0;
	}
}
