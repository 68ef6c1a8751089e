/*
 * Hosts a UnityPlayer as the whole screen and passes it lifecycle, focus, configuration and input
 * events, with AFSDK told of the same lifecycle steps. Start-up registers battery and
 * download-complete receivers, clears notifications, and stops a polling service. It also opens
 * RendererLoader once while no GPU extensions are saved, and runs emulator detection unless a
 * saved flag is set. A_Share either launches the companion share app and reports its result to the
 * game through onActivityResult, or copies a bundled APK out of assets and opens the installer.
 */
package com.zalrilin.lieyantianxia;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.BatteryReceiver;
import com.zenvenor.library.DownloadDoneReceiver;
import com.zenvenor.library.EmulatorDetector;
import com.zenvenor.library.EmulatorDetector.OnEmulatorDetectorListener;
import com.zenvenor.library.RendererLoader;
import com.zenvenor.library.SupportClass;
import com.ryantang.rtpollingdemo.PollingService;
import com.ryantang.rtpollingdemo.PollingUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity
{
	public static final String TAG = "Unity";
	public static final int WEIXIN_SHARE_REQUEST_CODE = 99999;
    protected UnityPlayer mUnityPlayer;
    private BatteryReceiver batteryReceiver;
    private DownloadDoneReceiver downloadDoneReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature must run before any content is set, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBX_8888);
        mUnityPlayer = new UnityPlayer(this);
        // Fullscreen is the default: it applies unless the Unity settings store hide_status_bar as
        // false.
        if(mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
            getWindow().setFlags(
                   WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // Runs after setContentView, so mUnityPlayer.getContext() is ready for the emulator
        // detector.
        initLibrary();
        //调用AFSDK的初始化方法
        AFSDK.getInstance().Android_OnCreate(mUnityPlayer.getContext());
    }
  //初始化参数
    private void initLibrary() 
    {
        // Both receivers are registered here and unregistered in onDestroy.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, batteryFilter);
        
        IntentFilter downloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        downloadDoneReceiver = new DownloadDoneReceiver();
        registerReceiver(downloadDoneReceiver, downloadFilter);
        
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app posted.
        nm.cancelAll();
        PollingUtils.stopPollingService(MainActivity.this, PollingService.class, "com.ryantang.service.PollingService");
                
        SharedPreferences gpuInfo = getSharedPreferences("GPUinfo", Context.MODE_PRIVATE);
        String extensions = gpuInfo.getString("EXTENSIONS", null);
        // isEmpty covers both a missing key, which yields null, and an empty saved value. Either
        // way RendererLoader is started on top of this activity.
        if(TextUtils.isEmpty(extensions)) {
        	Intent rendererIntent = new Intent();
        	rendererIntent.setClass(MainActivity.this, RendererLoader.class);
        	startActivity(rendererIntent);
        }
        
        // Detection runs whenever CHECK_EMULATOR is absent or false. The listener stores its
        // answer under IS_EMULATOR in the same preferences file.
        boolean isCheckEmulator = getSharedPreferences("EmulatorInfo", Context.MODE_PRIVATE).getBoolean("CHECK_EMULATOR", false);
        
        if (!isCheckEmulator) {
            EmulatorDetector.with(mUnityPlayer.getContext())
                    .setCheckTelephony(true)
                    .setDebug(false)
                    .detect(new OnEmulatorDetectorListener() {

                        @Override
                        public void onResult(boolean isEmulator) {
                            SharedPreferences mEmulatorSp = MainActivity.this.getSharedPreferences("EmulatorInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = mEmulatorSp.edit();
                            editor.putBoolean("IS_EMULATOR", isEmulator);
                            // commit writes synchronously on the callback's thread; its success
                            // result is discarded.
                            editor.commit(); 
                        }
                    });
        }
    }
  //恢复通知并切回竖屏
    private void destroyStuff() {
        SupportClass.A_SetNotifyEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    @Override
   //在activity销毁时执行
    protected void onDestroy() 
    {
    	//调用AFSDK的销毁方法
        AFSDK.getInstance().Android_OnDestroy(); 
        destroyStuff();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. onCreate registers both, so onDestroy relies on onCreate having completed.
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(downloadDoneReceiver);
        // The Unity player is shut down before the Activity's own teardown in super.onDestroy.
        mUnityPlayer.quit();
        super.onDestroy();
    }

    @Override
    // 在系统将要启动另外一个Activity时调用
    protected void onPause()
    {
    	//调用AFSDK的暂停方法
        AFSDK.getInstance().Android_OnPause(); 
        super.onPause();
        // Unity is paused after the framework pause and resumed after the framework resume in
        // onResume.
        mUnityPlayer.pause();
    }

    @Override
    //在activity变成可交互状态时调用
    protected void onResume()
    {
    	//调用AFSDK的重新显示的方法
        AFSDK.getInstance().Android_OnResume(); 
        super.onResume();
        mUnityPlayer.resume();
    }
    
  //在activity 由不可见变为可见时调用
    @Override
    protected void onStart()
    {
    	//调用AFSDK的启动的方法
        super.onStart();
        AFSDK.getInstance().Android_OnStart(); 
    }
   
  //在activity 由停止状态变为运行状态时调用
    @Override
    protected void onRestart() 
    {
    	//调用AFSDK的重新启动的方法
        super.onRestart();
        AFSDK.getInstance().Android_OnRestart(); 
    }
    
    //在activity不再可见时调用
    @Override
    protected void onStop()
    {
    	//调用AFSDK的停止的方法
        AFSDK.getInstance().Android_OnStop(); 
        super.onStop();
    }
    
    @Override
    //配置改变时调用，通知Unity和AFSDK
    public void onConfigurationChanged(Configuration newConfig)
    {
    	super.onConfigurationChanged(newConfig);
    	// Unity gets the new configuration after the Activity has applied it.
    	mUnityPlayer.configurationChanged(newConfig);
    	//调用AFSDK的config 的改变
    	AFSDK.getInstance().Android_OnConfigurationChanged(newConfig);
    }
    
    @Override
    //当视图窗口焦点改变时调用
        public void onWindowFocusChanged(boolean hasFocus)
        {
       		super.onWindowFocusChanged(hasFocus);
       		mUnityPlayer.windowFocusChanged(hasFocus);
       		//当聚焦时，调用AFSDK的聚焦的方法
       	 	if(hasFocus){
       	 		AFSDK.getInstance().Android_GetFocus();
       	 	}else{
       	 		AFSDK.getInstance().Android_LostFocus();
       	 	}
        }
    
    @Override
    //启动的activity 返回结果时调用
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	//调用AFSDK 的结果回调函数
        AFSDK.getInstance().Android_OnActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only the share request code is handled. RESULT_OK sends the string "true" to the game
        // under U3D_ShareResult, and any other code, including a cancel, sends "false".
        if (requestCode == WEIXIN_SHARE_REQUEST_CODE) {
        	if (resultCode == RESULT_OK) {
        		AFSDK.sendToGame("U3D_ShareResult", "true");
        	} else {
        		AFSDK.sendToGame("U3D_ShareResult", "false");
        	}
        }
    }
  //activity 已在运行时收到新的intent
    @Override
    protected void onNewIntent(Intent intent) 
    {
    	//将新的intent传给AFSDK
        AFSDK.getInstance().Android_OnNewIntent(intent);
        super.onNewIntent(intent);
    }
    
    @Override
    //ACTION_MULTIPLE 的按键事件直接交给Unity
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // ACTION_MULTIPLE events go straight to Unity and skip the normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        // Every other action takes the normal path, which reaches onKeyDown and onKeyUp below.
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    //按键抬起时调用
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Returning Unity's result means keys such as Back never reach the Activity's default
        // handling.
        return mUnityPlayer.injectEvent(event);
    }
    
    @Override
    //按键按下时调用
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
    
    @Override
    //当手机触摸时调用 
    public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
    
    /**
     * 判断程序是否安装
     */
    private boolean isPkgInstalled(String appPkgName) {  
        PackageInfo pi = null;  
        try {  
            PackageManager pm = getPackageManager();  
            // Flags 0 fetch only the basic package info. A missing package throws
            // NameNotFoundException, which leaves pi null.
            pi = pm.getPackageInfo(appPkgName, 0);  
        } catch (NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        if (pi == null){
        	return false;
        } else {
        	return true;
        }
        
    }
    
    /**
     * 安装apk，assets下文件名
     */
    private void installAPK() {        
    	String assetsAPKFile = "weixin_share/lieyantianxia_weixin.apk";
		// The copy goes to the app's private files directory. setReadable(true, false) below then
		// lets the system installer read it.
		File targetFile = new File(getFilesDir(), "lieyantianxia_weixin.apk");
			
		AssetManager am = getAssets();
		try {
			InputStream inputstream = am.open(assetsAPKFile);
			OutputStream outputstream = new FileOutputStream(targetFile);
			byte buffer[] = new byte[1024];
			int length;
			// read returns -1 at end of stream; each pass writes only the bytes just read, up to
			// 1024.
			while ((length = inputstream.read(buffer)) != -1) {
				outputstream.write(buffer, 0, length);
			}	
			inputstream.close();
			outputstream.flush();
			outputstream.close();
			targetFile.setReadable(true, false);

			// An ACTION_VIEW intent with the package-archive MIME type hands the file to the
			// system installer screen. Any failure in copying or launching is only logged.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(
					Uri.fromFile(targetFile),
					"application/vnd.android.package-archive");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    /**
     * 微信分享功能调用
     */
    public void A_Share() {
    	// The share app counts as usable only when it is installed and shouldUpdateShareApk
    	// reports no update against the required version "1.0.0".
    	boolean isShareApkInstalled = isPkgInstalled("com.zalrilin.lieyantianxia");
    	
    	if (isShareApkInstalled && !shouldUpdateShareApk("com.zalrilin.lieyantianxia", "1.0.0")) {
			Intent gotoIntent = new Intent();
			gotoIntent.setClassName("com.zalrilin.lieyantianxia", "com.zalrilin.lieyantianxia.MainActivity");
			// The host app's label travels as the "game" extra. The request code lets
			// onActivityResult pick out the reply.
			gotoIntent.putExtra("game", getApplicationName(this));
			this.startActivityForResult(gotoIntent, WEIXIN_SHARE_REQUEST_CODE);
		} else {
			// The toast is posted to the UI thread, so A_Share can be called from any thread.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
    			public void run() {
                    Toast.makeText(MainActivity.this, "请先安装微信分享插件", Toast.LENGTH_LONG).show();
				}
    		});
			
			// Runs on the caller's thread, right after the toast is queued, so the file copy is
			// not on the UI thread when the caller is off it.
			installAPK();
		}
    }
    
    /**
	 * 根据包名获取当前版本
	 */
	private String getPkgVersionName(String pkgName){
		// Returned unchanged when the package is not installed.
		String versionName = "1.0.0";
	    try {  
	        PackageManager pm = getPackageManager();  
	        PackageInfo pi = pm.getPackageInfo(pkgName, 0);  
	        versionName = pi.versionName;  
	    } catch (NameNotFoundException e) {  
	    } 
	    return versionName;
	}
	
	/**
	 * 判断是否需要更新分享包
	 */
	private boolean shouldUpdateShareApk(String pkgName, String curVersionName) {
		String pkgVersionName = getPkgVersionName(pkgName);
		// An update is needed when SupportClass.isSmallerOrEqual(curVersionName, pkgVersionName)
		// returns false.
		return !SupportClass.isSmallerOrEqual(curVersionName, pkgVersionName);
	}
	
	public static String getApplicationName(Context context) {
		ApplicationInfo applicationInfo = context.getApplicationInfo();
		// labelRes is the resource ID of the manifest label, which getString resolves for the
		// current locale.
		int stringId = applicationInfo.labelRes;
		return context.getString(stringId);
	}
}
