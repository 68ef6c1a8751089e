/*
 * Calls SupportClass's static functions and MainActivity.A_Share as the game would, after
 * launching the app. Their answers are checked against values set through Robolectric shadows and
 * SharedPreferences. Several tests launch more than once, and preferences files such as
 * EmulatorInfo, GPUinfo and NotifySharedPreferences carry state between those launches. Each
 * launch also starts RendererLoader while GPUinfo has no EXTENSIONS entry, so tests that check
 * started activities take that one off first.
 */
package com.zenvenor;

import static com.zenvenor.GameRun.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ryantang.rtpollingdemo.PollingService;
import com.zalrilin.lieyantianxia.MainActivity;
import com.zenvenor.library.DownloadDoneReceiver;
import com.zenvenor.library.RendererLoader;
import com.zenvenor.library.SupportClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

/** SupportClass's calls as the game makes them, and MainActivity's share call. */
@RunWith(RobolectricTestRunner.class)
public class SupportClassTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Opens the same preferences files the app reads, by name.
     */
    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void deviceInfoAnswersWhatTheDeviceGives() throws Exception {
        MainActivity activity = launch().get();
        // 40 of 80 makes the stored battery fraction 0.5.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 80));
        GameRun.idle();
        assertEquals(0.5f, SupportClass.A_GetBattery(), 0);
        assertEquals("1.0.0", SupportClass.A_GetVersion());
        // Written directly, so no GL context is needed to answer A_GetExtensions.
        prefs("GPUinfo").edit().putString("EXTENSIONS", "GL_OES_depth24").commit();
        assertEquals("GL_OES_depth24", SupportClass.A_GetExtensions());
        assertEquals("02:00:00:00:00:00", SupportClass.A_GetMac());
        assertNull(SupportClass.A_GetDeviceId());
        assertEquals(android.os.Build.SERIAL, SupportClass.A_GetSerialNumber());
        // The Android id and the subscriber id are set through the platform and its shadow before
        // being read back.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", SupportClass.A_GetAndroidId());
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId("460001234567890");
        assertEquals("460001234567890", SupportClass.A_GetImsi());
        // A known resource name yields its id; an unknown one yields -1.
        assertEquals(0x7f050000, SupportClass.GetIdFromR(activity, "string", "app_name"));
        assertEquals(-1, SupportClass.GetIdFromR(activity, "string", "no_such_name"));
    }

    @Test
    public void emulatorCheckRunsAtStartUnlessTurnedOff() throws Exception {
        launch();
        // On the default Robolectric build nothing flags an emulator.
        assertEquals(0, SupportClass.A_IsEmulator());
        // With goldfish hardware, CHECK_EMULATOR true still gives 0; only with it false does the
        // next launch report 1.
        ShadowBuild.setHardware("goldfish");
        prefs("EmulatorInfo").edit().putBoolean("CHECK_EMULATOR", true).commit();
        launch();
        assertEquals(0, SupportClass.A_IsEmulator());
        prefs("EmulatorInfo").edit().putBoolean("CHECK_EMULATOR", false).commit();
        launch();
        assertEquals(1, SupportClass.A_IsEmulator());
        ShadowBuild.setHardware("robolectric");
        // After the hardware is reset, an operator named Android alone still makes the launch
        // report 1.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Android");
        launch();
        assertEquals(1, SupportClass.A_IsEmulator());
    }

    @Test
    public void notificationsArePolledAndPosted() throws Exception {
        ActivityController<MainActivity> main = launch();
        // The at entry is kept under 1_2 as at_Title_Text; the after entry uses a delay of 0.
        SupportClass.A_AddNotifyAt(1, 2, "Title", "Text");
        SupportClass.A_AddNotifyAfter("Soon", "Come back", 0);
        SupportClass.A_ShowAllNotify();
        assertTrue(GameRun.logged("Unity", "key = 1_2, value = at_Title_Text"));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // While the activity lives, no polling alarm is set.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Destroying the activity turns Enabled on and schedules the polling alarm every 60000 ms
        // with the service's action.
        main.pause().stop().destroy();
        assertEquals("true", prefs("NotifySharedPreferences").getString("Enabled", null));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(60000, alarm.getIntervalMs());
        Intent poll = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.ryantang.service.PollingService", poll.getAction());

        // Started with the alarm's own intent, the service finds the entry added with delay 0
        // under the current minute. So exactly one notification, titled Soon, is posted.
        Robolectric.buildService(PollingService.class, poll).create().startCommand(0, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertEquals("Soon", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());

        // Launching again cancels the alarm and clears posted notifications.
        launch();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        SupportClass.A_SetNotifyEnabled(false);
        // With notifications disabled, the service posts nothing.
        Robolectric.buildService(PollingService.class, poll).create().startCommand(0, 1);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        // Clearing the after entries leaves two: Enabled and the at entry 1_2.
        SupportClass.A_ClearAfterNotify();
        assertEquals(2, prefs("NotifySharedPreferences").getAll().size());
        assertEquals("at_Title_Text", prefs("NotifySharedPreferences").getString("1_2", null));
    }

    @Test
    public void messageShowsAToast() throws Exception {
        launch();
        SupportClass.A_Message("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateDownloadsAndInstallsANewerVersion() throws Exception {
        MainActivity activity = launch().get();
        // Taking RendererLoader's start off leaves later starts for the checks below.
        shadowOf(activity).getNextStartedActivity(); // RendererLoader
        assertEquals("http://127.0.0.1:28917/update", SupportClass.A_GetUpdateUrl());
        SupportClass.A_CheckUpdate("1.0.0", "http://127.0.0.1:28917/game.apk", "same");
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        SupportClass.A_CheckUpdate("1.0.0.1", "http://127.0.0.1:28917/game.apk", "fourth part");
        assertEquals("fourth part", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        SupportClass.A_CheckUpdate("1.0.1", "http://127.0.0.1:28917/game.apk", "newer");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("newer", shadowOf(dialog).getMessage());
        // Accepting opens the downloads view and queues one download.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameRun.idle();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(dm).getRequestCount());

        // A completion for another id is ignored; the queued id starts the installer on the
        // downloaded file.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadDoneReceiver.enqueue + 1));
        GameRun.idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, DownloadDoneReceiver.enqueue));
        GameRun.idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().contains("/zenvenor_install/game_installer"));

        // With Wi-Fi off, accepting shows a second confirmation, and the download is queued only
        // after its positive button.
        app.getSystemService(WifiManager.class).setWifiEnabled(false);
        SupportClass.A_CheckUpdate("2.0", "http://127.0.0.1:28917/game.apk", "wifi off");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameRun.idle();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(ask).getTitle());
        assertEquals(1, shadowOf(dm).getRequestCount());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GameRun.idle();
        assertEquals(2, shadowOf(dm).getRequestCount());
    }

    @Test
    public void shareUsesTheHelperOrOffersIt() throws Exception {
        MainActivity activity = launch().get();
        shadowOf(activity).getNextStartedActivity(); // RendererLoader
        // Without the helper package, sharing shows a toast and opens the installer on the helper
        // APK written into the files dir.
        activity.A_Share();
        GameRun.idle();
        assertEquals("请先安装微信分享插件", ShadowToast.getTextOfLatestToast());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.fromFile(new File(activity.getFilesDir(), "lieyantianxia_weixin.apk")), install.getData());
        assertTrue(new File(install.getData().getPath()).length() > 0);

        PackageInfo helper = new PackageInfo();
        helper.packageName = "com.zalrilin.lieyantianxia";
        helper.versionName = "0.9.9";
        // Version 0.9.9 leads to the same installer as no helper; 1.0.0 starts the share itself.
        shadowOf(app.getPackageManager()).installPackage(helper);
        activity.A_Share();
        assertEquals(install.getData(), shadowOf(activity).getNextStartedActivity().getData());
        helper.versionName = "1.0.0";
        shadowOf(app.getPackageManager()).installPackage(helper);
        activity.A_Share();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("AW", share.getStringExtra("game"));
        // RESULT_OK and RESULT_CANCELED reach the game as true and false through U3D_ShareResult.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        activity.A_Share();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(java.util.Arrays.asList("true", "false"), GameRun.told("U3D_ShareResult"));
    }

    @Test
    public void rendererLoaderOpensUntilExtensionsAreKnown() throws Exception {
        // The first launch, with no GPUinfo yet, starts RendererLoader.
        MainActivity first = launch().get();
        assertEquals(RendererLoader.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // The GL callback is not relied on: the test writes EXTENSIONS itself, after which a
        // launch starts no activity.
        Robolectric.buildActivity(RendererLoader.class).setup();
        prefs("GPUinfo").edit().putString("EXTENSIONS", "GL_OES_depth24").commit();
        assertNull(shadowOf(launch().get()).getNextStartedActivity());
    }
}
