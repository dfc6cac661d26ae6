/*
 * Static bridge between the Cocos2d-x Lua game and Android services, called by name from the
 * native side. The script registers integer callback handles through the *_SetCallback methods,
 * and the matching *_CallFunc methods (or onLoginCallback) send event strings back through
 * JniNative.CallFunc with the stored handle. Login, ads, payment and sharing go through interfaces
 * installed with setters; when an interface is not installed, each method returns a default or
 * does nothing. Device, version and network details come from FzjhApplication.sContext, while
 * payments, dialogs, touch settings and the back key use the AppActivity stored by setActivity, so
 * that must be set before those calls.
 */
package com.dorrira.app.fzjh.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.dorrira.app.fzjh.FzjhApplication;
import com.dorrira.app.fzjh.FzjhPreference;
import com.dorrira.app.fzjh.activity.BaseActivity;
import com.dorrira.app.fzjh.base.R;
import com.dorrira.app.fzjh.jni.JniNative;
import com.dorrira.app.fzjh.service.MainService;
import com.dorrira.app.fzjh.share.ShareUtil;
import com.dorrira.app.fzjh.util.LocalUtil;
import com.dorrira.app.fzjh.util.Log;
import com.dorrira.app.fzjh.util.MassUtil;
import com.dorrira.app.fzjh.util.Network;
import com.dorrira.app.fzjh.util.NetworkUtil;
import com.dorrira.app.gamewatcher.WatchService;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;

public class AndroidSdkProvider {
	private static final String TAG = "AndroidSdkProvider";
	/**
	 * A handle of 0 means no login handler is registered; onLoginCallback checks this before
	 * calling into the script.
	 */
	private static int nLoginCallback = 0;
	private static int nAdsCallback;
	private static int upltvAdsCallback;
	private static int nPurchaseCalback;
	private static int nNoticeCallback;
	private static int nWxCallback;
	private static AppActivity sActivity;
	/**
	 * Id of the GL thread that already has the crash handler from getPlatformName; -1 means none
	 * has been installed yet.
	 */
	static long sCaughtGLThreadId = -1;

	private static LoginInterface sLoginInterface;

	public static void setLoginInterface(LoginInterface loginInterface) {
		sLoginInterface = loginInterface;
	}

	private static AdsInterface mAdsInterface;

	public static void setShowAdsInterface(AdsInterface adsInterface) {
		mAdsInterface = adsInterface;
	}

	private static MultPayInterface sPayInstance;

	public static void setPayInstance(MultPayInterface pay) {
		sPayInstance = pay;
	}

	/**
	 * Returns the multiple payment interface
	 */
	public static MultPayInterface getMultPayInterface() {
		return sPayInstance;
	}

	public static void startLogin(String channel) {
		Log.w(TAG, "startLogin + " + channel);
		if (sLoginInterface != null) {
			sLoginInterface.startLogin(channel);
		}
	}

	/**
	 * Returns the login interface's JSON text, or a fixed JSON object with login false when no
	 * interface is installed.
	 */
	public static String loginInfo() {
		Log.w(TAG, "loginInfo");
		if (sLoginInterface != null) {
			return sLoginInterface.loginInfo();
		}
		return "{\"login\":false}";
	}

	public static boolean logout() {
		Log.w(TAG, "logout");
		if (sLoginInterface != null) {
			sLoginInterface.logout();
		}
		return true;
	}

	/**
	 * The handle is kept here for onLoginCallback and also passed on to the login interface, which
	 * may report events itself.
	 */
	public static boolean setLoginCallBack(int callback) {
		Log.w(TAG, "setLoginCallBack");
		nLoginCallback = callback;
		if (sLoginInterface != null) {
			sLoginInterface.setLoginCallBack(callback);
		}
		return true;
	}

	public static void onLoginCallback(String event) {
		Log.w(TAG, "onLoginCallback event = " + event);
		// Events are dropped silently while no handle is registered or while no activity has been
		// set.
		if (nLoginCallback != 0 && sActivity != null) {
			JniNative.CallFunc(nLoginCallback, event);
		}
	}

	// 1. check weather to show ads:
	public static boolean UnityAds_ShowRewardVideo() {
		Log.w(TAG, "UnityAds_ShowRewardVideo");
		return false;
	}

	// 2. open ads
	public static boolean UnityAds_ShowVideo() {
		Log.w(TAG, "UnityAds_ShowVideo");
		return false;

	}

	// 3.1 set the callback for ads
	public static void UnityAds_SetCallback(final int callback) {
		Log.w(TAG, "UnityAds_SetCallback");
		nAdsCallback = callback;
	}

	// 3.2 callback of ads class
	public static void UnityAds_CallFunc(final String eventName) {
		Log.w(TAG, "UnityAds_CallFunc");
		JniNative.CallFunc(nAdsCallback, eventName);
	}

	public static void UPLTV_SetCallback(int cb) {
		Log.w(TAG, "UPLTV_SetCallback" + cb);
		upltvAdsCallback = cb;
	}

	public static void UPLTV_CallFunc(String eventName) {
		Log.w(TAG, "UPLTV_SetCallback" + eventName);
		JniNative.CallFunc(upltvAdsCallback, eventName);
	}

	/**
	 * Reports not ready when no ads interface is installed.
	 */
	public static boolean UPLTV_isReady() {
		Log.w(TAG, "UPLTV_isReady");
		if (mAdsInterface != null) {
			return mAdsInterface.isReady();
		}
		return false;
	}

	public static void UPLTV_show(String id) {
		Log.w(TAG, "UPLTV_show" + id);
		if (mAdsInterface != null) {
			mAdsInterface.showAds(id);
		}

	}

	public static void Purchase_BuyItem(final String product) {

		// MassUtil.checkSignature runs with the application context before every payment attempt.
		MassUtil.checkSignature(FzjhApplication.sContext);

		// Any exception from the payment back end, including the checked one pay declares, is
		// logged here and not passed to the caller.
		try {
			sPayInstance.pay(sActivity, product);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

	}

	public static void Purchase_SetCallback(int callback) {
		Log.w(TAG, "Purchase_SetCallback");
		nPurchaseCalback = callback;
	}

	public static void Purchase_CallFunc(final String eventName) {
		Log.w(TAG, "Purchase_CallFunc");
		JniNative.CallFunc(nPurchaseCalback, eventName);
	}

	/**
	 * Device id cache filled lazily by getIdfv.
	 */
	private static String uuid;

	// get channel
	public static String getChannel() {
		return FzjhApplication.getChannel();
	}

	/**
	 * Get the device ID.
	 * 
	 * On Android, it is read from the preferences.
	 * 
	 */
	public static String getIdfv() {
		// The preference is read again on each call for as long as the cached value is null or
		// empty.
		if (TextUtils.isEmpty(uuid)) {
			uuid = FzjhPreference.getUUID(FzjhApplication.sContext);
		}
		return uuid;
	}

	public static String getUuidByDeviceInfo() {
		// "35" followed by seven digits, each the length of one Build field modulo 10; for example
		// a BOARD of length 13 adds the digit 3, so the result is always nine characters.
		String devIdShort = "35" +
				Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10
				+ Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
				+ Build.PRODUCT.length() % 10;
		String serial = null;
		try {
			// SERIAL is first read reflectively; if that throws, the static field is read
			// directly. Each int hashCode is sign-extended to a long for the UUID halves, so a
			// negative hash fills that half's upper 32 bits with ones, and removing the dashes
			// leaves 32 hex characters.
			serial = Build.class.getField("SERIAL").get(null).toString();
			UUID deviceUuid = new UUID(devIdShort.hashCode(), serial.hashCode());
			return deviceUuid.toString().replace("-", "");
		} catch (Exception e) {
			serial = Build.SERIAL;
			UUID deviceUuid = new UUID(devIdShort.hashCode(), serial.hashCode());
			return deviceUuid.toString().replace("-", "");
		}

	}

	public static String getUserId() {
		Log.w(TAG, "getSystemName");

		// The "test" channel gets fixed values here and in the following getters.
		if (getChannel().equals("test")) {
			return "test";
		}
		return "android phone";
	}

	public static String getSystemName() {
		Log.w(TAG, "getSystemName");
		if (getChannel().equals("test")) {
			return "test";
		}
		// For example "android 28" on API level 28.
		return "android " + android.os.Build.VERSION.SDK_INT;
	}

	public static String getPlatformName() {
		String platform = "android";
		if (getChannel().equals("test")) {
			return "test";
		}
		Log.w(TAG, "getPlatformName");
		Thread thread = Thread.currentThread();
		// Installs the crash handler on the calling thread only if its name starts with "GL" and
		// it is not the thread already handled; a call from a different GL thread installs a new
		// handler there and replaces the stored id.
		if (thread.getId() != sCaughtGLThreadId && thread.getName().startsWith("GL")) {
			thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

				@Override
				public void uncaughtException(Thread failedThread, Throwable throwable) {
					Log.e("GLERROR", throwable.getMessage(), throwable);
					// The handler reads sActivity for the crash log and the dialog, so the
					// activity must be set before a GL crash.
					Log.crashLog(sActivity.getApplicationContext(), throwable.getMessage(), throwable);
					// Runs on the GL thread, which has no looper: the dialog is built and shown on the UI thread.
					sActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertDialog.Builder b = new AlertDialog.Builder(sActivity, R.style.UpdateTheme);
							b.setIcon(android.R.drawable.stat_sys_warning);
							b.setMessage("很抱歉，放置江湖出现了异常！");
							b.setPositiveButton("退出", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
									// The dialog cannot be cancelled, so this button ending the
									// process is its only way out.
									android.os.Process.killProcess(android.os.Process.myPid());
								}
							});
							b.setCancelable(false);
							b.create().show();
						}
					});
				}
			});

			sCaughtGLThreadId = thread.getId();
		}

		return platform;
	}

	public static String getVersion() {
		String version;
		if (getChannel().equals("test")) {
			return "1.0";
		}
		Log.w(TAG, "getVersion");
		PackageManager pm = FzjhApplication.sContext.getPackageManager();// 获得PackageManager对象

		try {
			PackageInfo pInfo = pm.getPackageInfo(FzjhApplication.sContext.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// Falls back to a string resource when the package lookup fails.
			version = FzjhApplication.sContext.getString(R.string.not_found_version_name);
		}
		return version;
	}

	public static String getDevInfo() {
		Log.w(TAG, "getDevInfo");
		JSONObject devInfo = new JSONObject();
		// An empty string is returned if building the JSON throws.
		String devInfoText = "";
		try {
			devInfo.put("dev_name", android.os.Build.DEVICE);
			devInfo.put("dev_model", android.os.Build.MODEL);
			devInfo.put("dev_systemName", getSystemName());
			devInfo.put("dev_systemVersion", android.os.Build.VERSION.RELEASE);
			devInfo.put("dev_idfv", getIdfv());
			devInfo.put("dev_net", GetNetWorkType());
			devInfo.put("app_name", FzjhApplication.sContext.getString(R.string.app_name));
			devInfo.put("app_version", getVersion());
			devInfo.put("app_build", FzjhApplication.sContext.getString(R.string.app_compile_version));
			devInfo.put("app_channel", FzjhApplication.getChannel());
			devInfoText = devInfo.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return devInfoText;
	}

	public static String GetNetWorkType() {
		Log.w(TAG, "GetNetWorkType");
		Network networkType = NetworkUtil.getCurrentNetwork(FzjhApplication.sContext);
		// Any network type not matched below, such as none or unknown, is reported as "WWAN".
		String ret = "WWAN";
		switch (networkType) {
		case NT_2G:
			ret = "2G";
			break;
		case NT_3G:
			ret = "3G";
			break;
		case NT_4G:
			ret = "4G";
			break;
		case NT_WIFI:
			ret = "WIFI";
			break;
		}
		return ret;
	}

	public static void go2Apptore() {
		Log.w(TAG, "go2Apptore");
	}

	public static void go2ApptoreRate() {
		Log.w(TAG, "go2ApptoreRate");
	}

	public static void Noti_SetCallback(int callback) {
		Log.w(TAG, "Noti_SetCallback");
		nNoticeCallback = callback;
	}

	public static void Noti_CallFunc(final String eventName) {
		Log.w(TAG, "Noti_CallFunc");
		JniNative.CallFunc(nNoticeCallback, eventName);

	}

	public static void postLocalNotification(String msg, double delay, String id) {
		Log.w(TAG, "postLocalNotification");
		// 设置如何通知的Intent和PendingIntent
		Intent intent = new Intent();
		intent.setClass(FzjhApplication.sContext, AppActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		// Request code 100 with flags 0; the notification is also posted with id 100.
		PendingIntent appIntent = PendingIntent.getActivity(FzjhApplication.sContext, 100, intent, 0);
		// The delay is rounded up to a whole number, so 2.1 becomes 3.
		int delaytime = (int) Math.ceil(delay);

		System.out.print(delaytime);

		LocalUtil.notification(FzjhApplication.sContext, msg, 100, appIntent, delaytime);

	}

	/**
	 * Returns -1 if the package is not found; the package name always comes from the application
	 * context, not from the given one.
	 */
	public static int getAppVersionCode(Context context) {
		int ret = -1;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			ret = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return ret;
	}

	public static void init(Context context) {
		Cocos2dxRenderer.setContext(context);
	}

	public static boolean isForeground() {
		Log.w(TAG, "isForeground");
		return false;
	}

	private static ShareInterface sShareInterface = null;

	public static void setShareInterface(ShareInterface shareInterface) {
		sShareInterface = shareInterface;
	}

	public static String SHARE_TEXT = "";
	public static String SHARE_TITLE = "";
	public static String SHARE_DESC = "";

	/**
	 * The share target text is sent to the WeChat callback before sharing. Without a share
	 * interface, ShareUtil is used with scene 0 here, 1 for friends and 2 for collect; any
	 * exception leaves the result false.
	 */
	public static boolean shareToWeixinFriend() {
		WeiXin_CallFunc(FzjhApplication.sContext.getString(R.string.text_share_to_friend));
		Log.w(TAG, "shareToWeixinFriend");
		boolean ret = false;

		try {
			if (sShareInterface == null) {
				ret = ShareUtil.shareToWeixin(FzjhApplication.sContext, SHARE_TEXT, SHARE_TITLE, SHARE_DESC,
						0);
				Log.w(TAG, "share ret = " + ret);
			} else {
				ret = sShareInterface.shareToWeixinFriend();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return ret;
	}

	public static boolean shareToWeixinFriends() {
		WeiXin_CallFunc(FzjhApplication.sContext.getString(R.string.text_share_to_friends));
		Log.w(TAG, "shareToWeixinFriends");
		boolean ret = false;
		try {
			if (sShareInterface == null) {
				ret = ShareUtil.shareToWeixin(FzjhApplication.sContext, SHARE_TEXT, SHARE_TITLE, SHARE_DESC,
						1);
				Log.w(TAG, "share ret = " + ret);
			} else {
				ret = sShareInterface.shareToWeixinFriends();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return ret;
	}

	public static boolean shareToWeixinCollect() {
		WeiXin_CallFunc(FzjhApplication.sContext.getString(R.string.text_share_to_collect));
		Log.w(TAG, "shareToWeixinCollect");
		boolean ret = false;
		try {
			if (sShareInterface == null) {
				ret = ShareUtil.shareToWeixin(FzjhApplication.sContext, SHARE_TEXT, SHARE_TITLE, SHARE_DESC,
						2);
				Log.w(TAG, "share ret = " + ret);
			} else {
				ret = sShareInterface.shareToWeixinCollect();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return ret;
	}

	// Stores the share link only while any of the share fields is still empty.
	public static void WeiXin_setAboutLink(String link, String title, String description) {
		Log.w(TAG, "WeiXin_setAboutLink wxLink =  " + link);
		if (TextUtils.isEmpty(SHARE_TEXT) || TextUtils.isEmpty(SHARE_TITLE) || TextUtils.isEmpty(SHARE_DESC)) {
			SHARE_TEXT = link;
			SHARE_TITLE = title;
			SHARE_DESC = description;
		}
	}

	public static void WeiXin_SetCallback(int callback) {
		Log.w(TAG, "WeiXin_SetCallback callback = " + callback);
		nWxCallback = callback;
	}

	public static void WeiXin_CallFunc(final String eventName) {
		Log.w(TAG, "WeiXin_CallFunc");
		JniNative.CallFunc(nWxCallback, eventName);
	}

	public static void platformProcessKeyEvent(int keycode, int event) {
		/*
		 * KeyEvent.KEYCODE_BACK = 4; KeyEvent.KEYCODE_SEARCH = 84;
		 * KeyEvent.KEYCODE_ENTER = 66; KeyEvent.KEYCODE_MENU = 82;
		 */
		Log.w(TAG, "platformProcessKeyEvent " + keycode + " " + event);

		// Only keycode 6 together with event 39 is acted on; onBackPressed is posted to the main
		// handler so that it runs on the UI thread.
		if (keycode == 6 && event == 39) {
			FzjhApplication.getMainHander().post(new Runnable() {

				@Override
				public void run() {
					sActivity.onBackPressed();
				}
			});
		}

	}

	public static String getPackageName() {
		return FzjhApplication.sContext.getPackageName();
	}

	public static String getSignature() {
		String signature = null;
		try {
			PackageInfo packageInfo = FzjhApplication.sContext.getPackageManager()
					.getPackageInfo(FzjhApplication.sContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// MD5 of the first signing certificate; null if the package lookup fails.
			signature = MassUtil.encryptionMD5(packageInfo.signatures[0].toByteArray());
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return signature;
	}

	public static Activity getActivity() {
		return sActivity;
	}

	/**
	 * Returns true if multiple touch is enabled on the GL surface view
	 */

	public static boolean isEnableMultipleTouch() {
		Log.d(TAG, "isEnableMultipleTouch");
		// Reports false when no activity has been set.
		return (sActivity == null) ? false : sActivity.getGLSurfaceView().isMultipleTouchEnabled();
	}

	public static void setMultipleTouch(boolean enable) {
		Log.d(TAG, "setMultipleTouch , " + enable);
		if (sActivity != null) {
			sActivity.getGLSurfaceView().setMultipleTouchEnabled(enable);
		}
	}

	public static Context getContext() {
		return FzjhApplication.sContext;
	}

	public static void setActivity(AppActivity activity) {
		sActivity = activity;
	}

	// ---- lifecycle
	private static AppActivityLifeCycle sAppActivityLifeCycle;
	private static AppActivityLifeCycle sLauncherActivityLifeCycle;

	public static void setAppActivityLifeCycle(AppActivityLifeCycle appActivityLifeCycle) {
		sAppActivityLifeCycle = appActivityLifeCycle;
	}

	public static void setLauncherActivityLifeCycle(AppActivityLifeCycle launcherActivityLifeCycle) {
		sLauncherActivityLifeCycle = launcherActivityLifeCycle;
	}

	public static AppActivityLifeCycle getAppActivityLifeCycle() {
		return sAppActivityLifeCycle;
	}

	public static AppActivityLifeCycle getLauncherActivityLifeCycle() {
		return sLauncherActivityLifeCycle;
	}

	public static void showDialogAndExit(final String message) {
		// Without an activity nothing is shown and the app keeps running; otherwise the OK button
		// calls exit().
		if (sActivity != null) {
			FzjhApplication.getMainHander().post(new Runnable() {

				@Override
				public void run() {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(sActivity, R.style.UpdateTheme);
					dialogBuilder.setTitle("警告");
					dialogBuilder.setMessage(message);
					dialogBuilder.setCancelable(false);
					dialogBuilder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialogInterface, final int which) {
							dialogInterface.cancel();
							exit();
						}
					});
					dialogBuilder.create().show();
				}
			});
		}
	}

	public static boolean exit() {
		// Returns false without an application context; otherwise stops WatchService and
		// MainService, then broadcasts the clear action.
		if (FzjhApplication.sContext == null) {
			return false;
		}

		Intent watchService = new Intent(FzjhApplication.sContext, WatchService.class);
		FzjhApplication.sContext.stopService(watchService);
		Intent mainService = new Intent(FzjhApplication.sContext, MainService.class);
		FzjhApplication.sContext.stopService(mainService);

		// The activities close on this action.
		Intent intent = new Intent(BaseActivity.CLEAR_ACTION);

		FzjhApplication.sContext.sendBroadcast(intent);

		return true;
	}

	/**
	 * Same steps as exit(), using the given activity as the context.
	 */
	public static boolean exit(Activity context) {
		if (context == null) {
			return false;
		}

		Intent watchService = new Intent(context, WatchService.class);
		context.stopService(watchService);
		Intent mainService = new Intent(context, MainService.class);
		context.stopService(mainService);

		Intent intent = new Intent(BaseActivity.CLEAR_ACTION);

		context.sendBroadcast(intent);
		return true;
	}
}
