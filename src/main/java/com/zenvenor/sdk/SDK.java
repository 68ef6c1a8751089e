/*
 * Connects the host app, reached through AFSDK, to the QuickSDK channel library for init, login,
 * session checks, account switching, exit, payment and role reporting. Every member is static and
 * shares one cached Activity, the channel id, and the uid and token from the last login.
 * androidOnCreate must run first because every other call uses the cached Activity, while
 * globalInit only pairs AFSDK names with the public method names below. Results go back to the
 * host as bare AFSDK message codes, and login is accepted only after an HTTP session check against
 * Client_Url.
 */
package com.zenvenor.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.zenvenor.library.AFSDK;
import com.zenvenor.library.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;

import org.apache.http.Header;
import org.json.JSONObject;

import java.math.BigDecimal;

public class SDK {
	/**
	 * mContext and mActivity hold the same object once androidOnCreate has run, and each QuickSDK
	 * call in this class passes mActivity.
	 */
	private static Context mContext;
	private static Activity mActivity;
	private static String mChannelId;
	/**
	 * mUid and mToken are written only by a successful login that carries user info, so they stay
	 * null until then and both session checks send whatever they hold.
	 */
	private static String mUid;
	private static String mToken;
	
	public static void androidOnCreate(){
		mContext = AFSDK.getInstance().getContext();
		// The context from AFSDK must be an Activity, or this cast throws before any notifier or
		// init step runs.
		mActivity = (Activity)mContext;
		// Notifiers are installed before onCreate and init so the init notifier is in place when
		// init reports its result.
		SDK.setNotifiers();
		Sdk.getInstance().onCreate(mActivity);
		
		// Each key is paired with the name of a static lifecycle forwarder in this class, so
		// renaming a forwarder means changing its string here too.
		AFSDK.getInstance().registerFunction("Fun_Android_On_Start", "androidOnStart");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Resume", "androidOnResume");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Pause", "androidOnPause");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Stop", "androidOnStop");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Restart", "androidOnRestart");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Destroy", "androidOnDestroy");
		AFSDK.getInstance().registerFunction("Fun_Android_On_New_Intent", "androidOnNewIntent");
		AFSDK.getInstance().registerFunction("Fun_Android_On_Activity_Result", "androidOnActivityResult");
		
		// The channel id is published to AFSDK before init starts.
		SDK.setupChannelId();
		SDK.doInit();	
	}
	
	/**
	 * The lifecycle forwarders pass the cached Activity rather than one supplied by the caller.
	 */
	public static void androidOnStart(){
		Sdk.getInstance().onStart(mActivity);
	}
	
	public static void androidOnResume(){
		Sdk.getInstance().onResume(mActivity);
	}
	
	public static void androidOnPause(){
		Sdk.getInstance().onPause(mActivity);
	}
	
	public static void androidOnStop(){
		Sdk.getInstance().onStop(mActivity);
	}
	
	public static void androidOnRestart(){
		Sdk.getInstance().onRestart(mActivity);
	}
	
	public static void androidOnDestroy(){
		Sdk.getInstance().onDestroy(mActivity);
	}
	
	/**
	 * Unlike the other forwarders, this passes only the intent and no Activity.
	 */
	public static void androidOnNewIntent(final Intent intent){
		Sdk.getInstance().onNewIntent(intent);
	}
	
	public static void androidOnActivityResult(int requestCode, int resultCode, Intent data){
		Sdk.getInstance().onActivityResult(mActivity, requestCode, resultCode, data);
	}
	
	/**
	 * Only registers names and touches no cached state, but each registered function needs
	 * androidOnCreate to have run before it is called.
	 */
	public static void globalInit(){
		AFSDK.getInstance().registerFunction("Fun_Login", "SDK_Login");
		AFSDK.getInstance().registerFunction("Fun_CheckSession", "SDK_CheckSession");
		AFSDK.getInstance().registerFunction("Fun_SwitchAccount", "SDK_SwitchAccount");
		AFSDK.getInstance().registerFunction("Fun_QuitDialog", "SDK_QuitDialog");
		AFSDK.getInstance().registerFunction("Fun_EnterUserCenter", "SDK_EnterUserCenter");
		AFSDK.getInstance().registerFunction("Fun_Charge", "SDK_ChargeCoin");
		AFSDK.getInstance().registerFunction("Fun_OnRoleCreate", "SDK_OnRoleCreate");
		AFSDK.getInstance().registerFunction("Fun_OnEnterGame", "SDK_OnEnterGame");
		AFSDK.getInstance().registerFunction("Fun_OnRoleLevelUp", "SDK_OnRoleLevelUp");
	}
	
	/**
	 * The channel type is turned into text and stored under two AFSDK keys, SDK_LOGIN_EXTRA and
	 * From_Id.
	 */
	private static void setupChannelId(){
		String channelId = String.valueOf(Extend.getInstance().getChannelType());
        Log.i("Unity", "channelId = " + channelId);
        if(channelId == null)
        	channelId = "";
        SDK.mChannelId = channelId;
        AFSDK.getInstance().setValue("SDK_LOGIN_EXTRA", SDK.mChannelId);
        AFSDK.getInstance().setValue("From_Id", SDK.mChannelId);
	}
	
	/**
	 * Product_Code and Product_Key are read from the AFSDK store, so they must be set before
	 * androidOnCreate.
	 */
	private static void doInit(){
		String productCode = AFSDK.getInstance().getValue("Product_Code");
		String productKey = AFSDK.getInstance().getValue("Product_Key");
		Sdk.getInstance().init(mActivity, productCode, productKey);
	}
	
	private static void setNotifiers(){
		boolean isLandscape = true;
		QuickSDK.getInstance().setIsLandScape(isLandscape);
		// Each init callback sends only a message code, with different codes for success and
		// failure, and the library's msg and trace are not passed on.
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
			
			@Override
			public void onSuccess() {
				AFSDK.getInstance().sendEmptyMessage(1000);
			}
			
			@Override
			public void onFailed(String msg, String trace) {
				AFSDK.getInstance().sendEmptyMessage(1001);
			}
		});
		
		/**
		 * 登录回调通知
		 */
		QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
			
			@Override
			public void onSuccess(UserInfo userInfo) {
				// This code is sent before the user info is checked, so it goes out even when
				// userInfo is null. The same code is sent on logout success.
				AFSDK.getInstance().sendEmptyMessage(1008);
				// With null user info no session check runs, so neither the accept nor the reject
				// code follows.
				if(userInfo != null){
					SDK.mUid = userInfo.getUID();
					SDK.mToken = userInfo.getToken();
					
					SDK.doLogin();
				}
			}
			
			@Override
			public void onFailed(String msg, String trace) {
				// Failure and cancel send the same code, so the host cannot tell them apart.
				AFSDK.getInstance().sendEmptyMessage(1003);
			}
			
			@Override
			public void onCancel() {
				AFSDK.getInstance().sendEmptyMessage(1003);
			}
		});
		
		/**
		 * 注销回调通知
		 */
		QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
			
			@Override
			public void onSuccess() {
				AFSDK.getInstance().sendEmptyMessage(1008);
				// After logout the login flow is opened again at once, so a logout through
				// SDK_SwitchAccount leads straight into a new login.
				User.getInstance().login(mActivity);
			}
			
			@Override
			public void onFailed(String msg, String trace) {
				
			}
		});
		
		/**
		 * 支付回调通知
		 */
		QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
			
			@Override
			public void onSuccess(String sdkOrderID, String cpOrderID,
					String extraParam) {
				// Success, failure and cancel each send only a code, and failure and cancel share
				// one, so order ids are seen only in the log.
				Log.d("Unity", "!!!支付成功，sdkOrderID:" + sdkOrderID + ",cpOrderID:" + cpOrderID);
				//支付成功回调
				AFSDK.getInstance().sendEmptyMessage(1004);
			}
			
			@Override
			public void onFailed(String cpOrderID, String message, String extraParam) {
				//支付失败回调
				Log.d("Unity", "!!!支付失败:pay failed,cpOrderID:"+cpOrderID+",message:"+message);
				AFSDK.getInstance().sendEmptyMessage(1005);
			}
			
			@Override
			public void onCancel(String cpOrderID) {
				Log.d("Unity", "支付取消，cpOrderID:"+cpOrderID);
				//支付取消回调
				AFSDK.getInstance().sendEmptyMessage(1005);
			}
		});
		
		/**
		 * 退出SDK回调通知
		 */
		QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
			
			@Override
			public void onSuccess() {
				// The process is ended right after the Activity finishes, so nothing queued after
				// this callback runs.
				mActivity.finish();
				System.exit(0);
			}
			
			@Override
			public void onFailed(String msg, String trace) {
				
			}
		});
	}
	
	public static void SDK_Login(){
		// When a session is already active, both uid values are cleared before login opens, so the
		// host does not keep the previous account's ids.
		if(User.getInstance().isLogin(mActivity)){
			AFSDK.getInstance().setValue("Game_Sdk_Uid", "");
			AFSDK.getInstance().setValue("Game_Used_Uid", "");
		}
		User.getInstance().login(mActivity);
	}
	
	/**
	 * Sends a GET to Client_Url with operation CHECK_SESSION and the stored token and uid, and
	 * accepts the login only if the JSON reply has valid set to true.
	 */
	private static void doLogin(){
		String url = AFSDK.getInstance().getValue("Client_Url");
		RequestParams params = new RequestParams();
		params.put("operation", "CHECK_SESSION");
		params.put("token", mToken);
		params.put("uid", mUid);
		HttpUtil.get(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d("Unity", "!!! onSuccess response = " + response);
				try{
					// A missing "valid", or any value other than "true", fails the login.
					if(response.optString("valid").equals("true")){
						// The uid is stored as channel id, underscore and QuickSDK uid, so channel
						// 12 and uid abc give 12_abc; it is stored before the success code goes
						// out, so the host can read it once the code arrives.
						AFSDK.getInstance().setValue("Game_Sdk_Uid", SDK.mChannelId + "_" + SDK.mUid);
						AFSDK.getInstance().sendEmptyMessage(1002);
					}else{
						AFSDK.getInstance().sendEmptyMessage(1003);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Transport errors and error replies get the same reject code as a session the
				// server refuses.
				Log.d("Unity", "!!! onFailure response = " + errorResponse);
				AFSDK.getInstance().sendEmptyMessage(1003);
			}
			
		});
	}
	
	/**
	 * Repeats the doLogin request with the last stored token and uid, but reports with its own
	 * pair of codes and logs nothing.
	 */
	public static void SDK_CheckSession(){
		String url = AFSDK.getInstance().getValue("Client_Url");
		RequestParams params = new RequestParams();
		params.put("operation", "CHECK_SESSION");
		params.put("token", mToken);
		params.put("uid", mUid);
		HttpUtil.get(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try{
					if(response.optString("valid").equals("true")){
						AFSDK.getInstance().setValue("Game_Sdk_Uid", SDK.mChannelId + "_" + SDK.mUid);
						AFSDK.getInstance().sendEmptyMessage(1006);
					}else{
						AFSDK.getInstance().sendEmptyMessage(1007);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				AFSDK.getInstance().sendEmptyMessage(1007);
			}
			
		});
	}
	
	public static void SDK_SwitchAccount(){
		// Uses the channel's own function 107 when the channel supports it, or else logs out, and
		// the logout notifier then reopens login.
		if(Extend.getInstance().isFunctionSupported(107))
			Extend.getInstance().callFunction(mActivity, 107);
		else
			User.getInstance().logout(mActivity);	
	}
	
	public static void SDK_QuitDialog(){
		// When QuickSDK handles the exit dialog, exit is handed to Sdk.exit, and the local dialog
		// is built only when it does not.
		if(QuickSDK.getInstance().isShowExitDialog()){
			Sdk.getInstance().exit(mActivity);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("退出？");
			builder.setMessage("是否退出游戏？");
            builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	mActivity.finish();
                    	System.exit(0);
                    }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    }
            });
            final AlertDialog dialog = builder.create();
            // Taps outside the dialog do not close it, but the back key still can, since
            // setCancelable is left at its default.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
		}
	}
	
	public static void SDK_EnterUserCenter(){
		// Only shows a toast, and no result code is sent.
		AFSDK.getInstance().ToastMessage("暂不支持该功能操作");
	}
	
	public static void SDK_ChargeCoin(){
		// Game_Charge_Money is taken as a whole number in fen and Rate as coins per fen, so 600 at
		// rate 10 orders 6000 coins for 6 yuan.
		final GameRoleInfo info = getRoleInfo();
		
		String charge_money_str = AFSDK.getInstance().getValue("Game_Charge_Money");
		// Parsing runs outside the try block, so a missing or non-numeric money or rate value
		// throws out of this method before pay is reached.
		int charge_money = Integer.parseInt(charge_money_str);
		
		String rate_str = AFSDK.getInstance().getValue("Rate");
		float rate = Float.parseFloat(rate_str);
		
		// The cast truncates toward zero, so 650 at rate 0.15 gives 97.5 and becomes 97 coins.
		int coinNum =  (int) (charge_money * rate);
		String game_money_name = AFSDK.getInstance().getValue("Game_Money_Name");
		String cpid = AFSDK.getInstance().getValue("Game_Charge_Cpid");
		String callback_url = AFSDK.getInstance().getValue("Pay_Callback_Url");
		
        OrderInfo order = new OrderInfo();
        order.setCpOrderID(cpid);
        order.setGoodsName(game_money_name);
        order.setQuantifier("个");
        // charge_money is in fen, so 650 shows as "6.5元" and 600 as "6元".
        order.setGoodsDesc(new BigDecimal(charge_money).movePointLeft(2).stripTrailingZeros().toPlainString() + "元购买" + coinNum + game_money_name);
        order.setCount(coinNum);
        // Float division keeps the fraction, so 650 becomes 6.5.
        order.setAmount(charge_money/100.0f);
        // The goods id is the coin count as text, so orders for the same number of coins share an
        // id.
        order.setGoodsID(String.valueOf(coinNum));
        order.setCallbackUrl(callback_url);
        // The extras field carries the server name, not an order detail.
        order.setExtrasParams(AFSDK.getInstance().getValue("Game_Server_Name"));
        
        try{
        	Payment.getInstance().pay(mActivity, order, info);
        }
        catch(Exception e){
        	e.printStackTrace();
        }
	}
	
	public static void SDK_OnRoleCreate(){
		// A new role is reported with fixed values of level 1, VIP 0, balance 0 and the
		// placeholder party name, and only the ids, names and create time come from AFSDK.
		GameRoleInfo info = new GameRoleInfo();
		info.setServerID(AFSDK.getInstance().getValue("Game_Server_Id"));
		info.setServerName(AFSDK.getInstance().getValue("Game_Server_Name"));
		info.setGameRoleName(AFSDK.getInstance().getValue("Game_Role_Name"));
		// The role id comes from Game_Used_Uid, which SDK_Login clears when a session is already
		// active.
		info.setGameRoleID(AFSDK.getInstance().getValue("Game_Used_Uid"));
		info.setGameUserLevel("1");
		info.setVipLevel("0");
		info.setGameBalance("0");
		info.setPartyName("暂无");
		info.setRoleCreateTime(AFSDK.getInstance().getValue("Game_Role_Create_Time"));
		Log.d("Unity", "!!!RoleCreateTime = " + AFSDK.getInstance().getValue("Game_Role_Create_Time"));
		boolean createRole = true;
		User.getInstance().setGameRoleInfo(mActivity, info, createRole);
	}
	
	public static void SDK_OnEnterGame(){
		// Entering the game and levelling up send the same current role data, each with createRole
		// false.
		GameRoleInfo info = getRoleInfo();
		boolean createRole = false;
		User.getInstance().setGameRoleInfo(mActivity, info, createRole);
	}
	
	public static void SDK_OnRoleLevelUp(){
		GameRoleInfo info = getRoleInfo();
		boolean createRole = false;
		User.getInstance().setGameRoleInfo(mActivity, info, createRole);
	}
	
	private static GameRoleInfo getRoleInfo(){
		Log.d("Unity", "!!!RoleCreateTime = " + AFSDK.getInstance().getValue("Game_Role_Create_Time"));
		// A null or blank guild name is replaced by the same placeholder used when a role is
		// created, so the library never receives an empty party name.
		String partyName = AFSDK.getInstance().getValue("Game_Role_Guild_Name");
		if(partyName == null || partyName.trim().equals(""))
			partyName = "暂无";
		GameRoleInfo info = new GameRoleInfo();
		info.setServerID(AFSDK.getInstance().getValue("Game_Server_Id"));
		info.setServerName(AFSDK.getInstance().getValue("Game_Server_Name"));
		info.setGameRoleName(AFSDK.getInstance().getValue("Game_Role_Name"));
		info.setGameRoleID(AFSDK.getInstance().getValue("Game_Used_Uid"));
		info.setGameUserLevel(AFSDK.getInstance().getValue("Game_Role_Level"));
		info.setVipLevel(AFSDK.getInstance().getValue("Game_Role_Vip_Level"));
		info.setGameBalance(AFSDK.getInstance().getValue("Game_Role_Money"));
		info.setRoleCreateTime(AFSDK.getInstance().getValue("Game_Role_Create_Time"));
		info.setPartyName(partyName);
		return info;
	}
}
