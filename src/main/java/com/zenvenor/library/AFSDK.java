/*
 * Process-wide handler bound to the main looper that links the Unity game with the SDK class.
 * Android_OnCreate must come first: it keeps the context used by ToastMessage, loads
 * afsdk.properties from assets into the value map and then initialises SDK. Each later lifecycle
 * call forwards to whatever SDK method is registered under its Fun_ name, and does nothing while
 * none is. Messages sent to this handler from any thread are delivered on the main thread and
 * forwarded to the game.
 */
package com.zenvenor.library;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.zenvenor.sdk.SDK;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

/**
 * Bridge between the Unity game and the channel SDK. The game calls the functions that SDK
 * registers (callFunction) and sets values for them; SDK answers with codes (sendEmptyMessage),
 * which reach the game on the main thread as U3D_SdkMessage.
 */
public class AFSDK extends Handler {
	public static final String TAG = "Unity";
	// The game object that receives every message, and the file of values held before the game runs.
	public static final String GAME_OBJECT = "AFSDK";
	public static final String SETTINGS = "afsdk.properties";
	/**
	 * Created lazily by getInstance and shared across the process.
	 */
	private static AFSDK instance;

	private Context mContext;
	private final HashMap<String, String> mValues = new HashMap<String, String>();
	private final HashMap<String, String> mFunctions = new HashMap<String, String>();

	private AFSDK() {
		// Binding to the main looper makes handleMessage and posted runnables run on the UI
		// thread, whichever thread sends them.
		super(Looper.getMainLooper());
	}

	public static synchronized AFSDK getInstance() {
		if (instance == null)
			instance = new AFSDK();
		return instance;
	}

	public static void sendToGame(String method, String message) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
	}

	@Override
	public void handleMessage(Message msg) {
		// A message with what 1000 reaches the game as the string "1000".
		sendToGame("U3D_SdkMessage", String.valueOf(msg.what));
	}

	public Context getContext() {
		return mContext;
	}

	public void setValue(String key, String value) {
		mValues.put(key, value);
	}

	public String getValue(String key) {
		return mValues.get(key);
	}

	public void registerFunction(String name, String method) {
		mFunctions.put(name, method);
	}

	/** Runs the public static method of SDK registered under name; an unregistered name does nothing. */
	public void callFunction(String name, Object... args) {
		String methodName = mFunctions.get(name);
		if (methodName == null)
			return;
		try {
			// getMethods lists public methods only. The first one whose name and argument count
			// match is invoked as static. int arguments arrive boxed and invoke unboxes them.
			for (Method method : SDK.class.getMethods()) {
				if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
					method.invoke(null, args);
					return;
				}
			}
			Log.e(TAG, "no method " + methodName + " for " + name);
		} catch (Exception e) {
			Log.e(TAG, "function " + name + " failed", e);
		}
	}

	public void ToastMessage(final String text) {
		// Posting lets the game call this from its own thread, since toasts must be shown on the
		// main thread.
		post(new Runnable() {
			public void run() {
				Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
			}
		});
	}

	public void Android_OnCreate(Context context) {
		mContext = context;
		// A missing or unreadable settings file is only logged; SDK is still initialised, with
		// whatever values were set before.
		try (InputStream in = context.getAssets().open(SETTINGS)) {
			Properties settings = new Properties();
			settings.load(in);
			for (String key : settings.stringPropertyNames())
				setValue(key, settings.getProperty(key));
		} catch (Exception e) {
			Log.e(TAG, "cannot read " + SETTINGS, e);
		}
		// Settings are loaded first, so they are already in the value map when SDK starts.
		SDK.globalInit();
		SDK.androidOnCreate();
	}

	public void Android_OnStart() {
		callFunction("Fun_Android_On_Start");
	}

	public void Android_OnResume() {
		callFunction("Fun_Android_On_Resume");
	}

	public void Android_OnPause() {
		callFunction("Fun_Android_On_Pause");
	}

	public void Android_OnStop() {
		callFunction("Fun_Android_On_Stop");
	}

	public void Android_OnRestart() {
		callFunction("Fun_Android_On_Restart");
	}

	public void Android_OnDestroy() {
		callFunction("Fun_Android_On_Destroy");
	}

	public void Android_OnNewIntent(Intent intent) {
		callFunction("Fun_Android_On_New_Intent", intent);
	}

	public void Android_OnActivityResult(int requestCode, int resultCode, Intent data) {
		callFunction("Fun_Android_On_Activity_Result", requestCode, resultCode, data);
	}

	public void Android_OnConfigurationChanged(Configuration newConfig) {
		callFunction("Fun_Android_On_Configuration_Changed", newConfig);
	}

	public void Android_GetFocus() {
		callFunction("Fun_Android_On_Get_Focus");
	}

	public void Android_LostFocus() {
		callFunction("Fun_Android_On_Lost_Focus");
	}
}
