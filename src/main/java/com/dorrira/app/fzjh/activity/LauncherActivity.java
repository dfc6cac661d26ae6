/*
 * Runs the startup gate shown before the game's main activity: it checks runtime permissions,
 * makes sure a device UUID is stored, and then asks a server for update and configuration data. A
 * UUID fetched from the server is saved only after a second call confirms it; a UUID that is
 * already stored skips both calls and goes straight to JniNative.ss. startGame reads the update
 * response on the main thread and writes server values into static Constants fields. It then
 * offers a forced update (a cached APK, an in-app download or a jump to a store link) or launches
 * AppActivity once a minimum display time has passed. Any failure shows a dialog whose only button
 * exits through AndroidSdkProvider.
 */
package com.dorrira.app.fzjh.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.dorrira.app.fzjh.Constants;
import com.dorrira.app.fzjh.FzjhApplication;
import com.dorrira.app.fzjh.FzjhPreference;
import com.dorrira.app.fzjh.WeixinHelper;
import com.dorrira.app.fzjh.base.R;
import com.dorrira.app.fzjh.jni.JniNative;
import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;
import com.dorrira.app.fzjh.util.HttpUtil;
import com.dorrira.app.fzjh.util.LocalUtil;
import com.dorrira.app.fzjh.util.Log;
import com.dorrira.app.fzjh.util.Md5;
import com.dorrira.app.fzjh.util.UpdateTool;
import com.dorrira.app.fzjh.util.TeaCipher;
import com.dorrira.app.gamewatcher.CheckInterface;

import java.io.File;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because finish() is overridden to kill the process, any path that finishes this activity also
 * ends the whole app, along with its background threads.
 */
public class LauncherActivity extends BaseActivity {
    /**
     * A broadcast with this action starts the update check. The receiver registered in onCreate
     * honours it once, guarded by gameStarted.
     */
    private static final String START_GAME_ACTION = "com.dorrira.app.fzjh.START_GAME";
    /**
     * Download task kept across gotoDownload calls so that a running download is reused rather
     * than started twice.
     */
    private UpdateTool updateApp;
    /**
     * Creation time in milliseconds, used with FzjhApplication.delayTime to hold the launcher on
     * screen for a minimum time before the game starts.
     */
    private long createdTime;
    private boolean TapTapInstalled = false;
    /**
     * Set the first time the game start runs through the receiver, so that repeated START_GAME
     * broadcasts do not start more update requests.
     */
    private boolean gameStarted = false;
    /**
     * Stays null when onCreate finishes early, which is why onDestroy checks it before
     * unregistering.
     */
    private BroadcastReceiver localBroadcastReceiver = null;
    private PackageInfo packageInfo;
    public static final String TAG = "LauncherActivity";

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 matches the requestPermissions call in onCreate.
        if (requestCode == 1) {
            boolean isFinish = false;
            // If any single permission is denied the game exits. An empty result array leaves
            // isFinish false, so the launch goes ahead.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isFinish = true;
                }
            }
            if (isFinish) {
            	alert(this, "缺少必须权限，游戏退出");
            } else {
                startGameByUpdateUUid();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.w(TAG, "onNewIntent");
        // Each lifecycle callback is passed on to the SDK's optional launcher hook, which may be
        // null when no SDK provides one.
        if (AndroidSdkProvider.getLauncherActivityLifeCycle() != null) AndroidSdkProvider.getLauncherActivityLifeCycle().onNewIntent(this, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.w(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        if (AndroidSdkProvider.getLauncherActivityLifeCycle() != null) AndroidSdkProvider.getLauncherActivityLifeCycle().onCreate(this, savedInstanceState);

        createdTime = System.currentTimeMillis();

        // Notifications are cleared first so that they are gone even when this launch exits early
        // below.
        LocalUtil.clearAllNotification(this);

        Intent comeIntent = getIntent();
        if (comeIntent.getCategories() != null) {
            Log.w(TAG, comeIntent.getCategories().toString());
        }
        if (comeIntent.getComponent() != null) {
            Log.w(TAG, comeIntent.getComponent().toString());
        }
        Log.w(TAG, "action = " + comeIntent.getAction());
        Log.w(TAG, "flags = " + comeIntent.getFlags());
        // If an SDK activity already exists, this launch is a duplicate. super.finish() is used on
        // purpose, because this class's own finish() would kill the process that the existing game
        // runs in.
        if (AndroidSdkProvider.getActivity() != null) {
            super.finish();
        } else {
            setContentView(R.layout.activity_launcher);

            TextView textView = findViewById(R.id.text_view);

            // Only debug builds append the channel to the splash text, for example "Loading(abc)".
            if (FzjhApplication.isDebug()) textView.setText(textView.getText() + "(" + FzjhApplication.getChannel() + ")");

            // checkSelfPermission returns 0 when granted and -1 when denied, so the sum stays 0
            // only if every listed permission is granted. Two denials give -2, which is still
            // non-zero.
            int permission = 0;
            for (String per : FzjhApplication.permissions) {
                permission += ActivityCompat.checkSelfPermission(this, per);
            }

            // onReceive runs on the main thread, so the gameStarted check and set do not race with
            // each other here.
            localBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (START_GAME_ACTION.equals(intent.getAction())) {
                        if (!gameStarted) {
                            gameStarted = true;
                            startGame();
                        }
                    }
                }
            };

            registerReceiver(localBroadcastReceiver, new IntentFilter(START_GAME_ACTION));

            // Startup continues from onRequestPermissionsResult when permissions are missing, and
            // directly otherwise.
            if (permission != 0) {
                ActivityCompat.requestPermissions(this, FzjhApplication.permissions, 1);
            } else {
                startGameByUpdateUUid();
            }
        }
    }

    /**
     * Sets gameStarted without checking it first, so later START_GAME broadcasts are ignored but
     * this call always starts a new update request.
     */
    public static void startGameNN(final LauncherActivity activity) {
        activity.gameStarted = true;
        activity.startGame();
    }

    /**
     * Callers may be on any thread, so the dialog is posted to the UI thread before the builder is
     * touched.
     */
    public static void startError(final LauncherActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               alert(activity, "启动失败，请稍后再试。");
            }
        });
    }

    /**
     * Network calls run on a new thread. Only the error dialog is posted back to the main handler,
     * because dialogs must be shown from the UI thread.
     */
    private void startGameByUpdateUUid() {
        new Thread() {
            @Override
            public void run() {
                String uuid = FzjhPreference.getUUID(LauncherActivity.this);
                Log.w(TAG, "uuid = " + uuid);
                boolean error = false;
                // The remote exchange happens only when no UUID is stored. A stored non-empty UUID
                // goes straight to JniNative.ss.
                if (TextUtils.isEmpty(uuid)) {
                    // error starts as true and is cleared only when the reply has errcode 0 and a
                    // non-empty uuid. A non-zero errcode, an empty body or a missing "data" object
                    // (JSONException) all leave it true.
                    error = true;
                    HttpUtil.HttpResult uuidResult = HttpUtil.uuidRequest(Constants.GET_UUID, "GET", null, "UTF-8", "");
                    if (uuidResult != null && !TextUtils.isEmpty(uuidResult.content)) {
                        Log.e("uuidResult", uuidResult.toString());
                        String content = JniNative.TeaDecrypt(uuidResult.content);
                        Log.w(TAG, "content = " + content);
                        try {
                            JSONObject uuidJson = new JSONObject(content);
                            if (uuidJson.getInt("errcode") == 0) {
                                uuidJson = uuidJson.getJSONObject("data");
                                if (uuidJson != null) {
                                    uuid = uuidJson.getString("uuid");
                                }
                                error = TextUtils.isEmpty(uuid);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    Log.w(TAG, "uuid = " + uuid);
                    // The new UUID is sent back as {"new_uuid": "<uuid>"}, encrypted with
                    // OldTeaEncrypt. Its reply is decrypted with TeaDecrypt, like the first one.
                    if (!error) {
                        String content = "{\"new_uuid\": \"" + uuid + "\"}";
                        Log.w(TAG, "upload content = " + content);
                        content = JniNative.OldTeaEncrypt(content);
                        Log.w(TAG, "upload content = " + content);
                        HttpUtil.HttpResult updateUuidResult = HttpUtil.uuidRequest(Constants.UPDATE_UUID, "POST", null, "UTF-8", content);
                        if (updateUuidResult != null && !TextUtils.isEmpty(updateUuidResult.content)) {
                            content = JniNative.TeaDecrypt(updateUuidResult.content);
                            Log.w(TAG, "content = " + content);
                            try {
                                JSONObject updateUuidJson = new JSONObject(content);
                                // The UUID is saved only after the server accepts the upload. On a
                                // failed upload nothing is stored, so the next launch fetches a
                                // new UUID.
                                if (updateUuidJson.getInt("errcode") == 0) {
                                    FzjhPreference.setUUID(LauncherActivity.this, uuid);
                                    Log.w(TAG, "contentuuid = " + uuid);
                                } else {
                                    error = true;
                                }
                            } catch (JSONException e) {
                                error = true;
                                e.printStackTrace();
                            }
                        } else {
                            error = true;
                        }
                    }
                    if (error) {
                        FzjhApplication.getMainHander().post(new Runnable() {
                            @Override
                            public void run() {
                            	alert(LauncherActivity.this, "启动失败，请稍后再试。");
                            }
                        });
                        // Returning here means JniNative.ss is never reached after any UUID
                        // failure.
                        return;
                    }
                }
                JniNative.ss(LauncherActivity.this);
            }
        }.start();
    }

    private void startGame() {
        // Only the HTTP request runs on this thread. Parsing, static updates and every dialog run
        // in the posted Runnable on the main thread.
        new Thread("getUpdate") {
            @Override
            public void run() {
                HttpUtil.HttpResult httpResult = null;
                // A network exception leaves httpResult null, which the main-thread code treats
                // the same as an empty reply.
                try {
                    httpResult = HttpUtil.updateRequest(
                            Constants.GET_UPDATE_INFO, "POST", null,
                            "UTF-8", "");
                } catch (Exception e1) {
                    Log.e(TAG, e1.getMessage());
                }
                final HttpUtil.HttpResult finalHttpResult = httpResult;
                FzjhApplication.getMainHander().post(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception in this block, such as malformed JSON, a missing required
                        // key or a failed package lookup, ends in updateError and its exit dialog.
                        try {
                            if (finalHttpResult == null || TextUtils.isEmpty(finalHttpResult.content)) {
                                alert(LauncherActivity.this, "启动失败，请稍后再试。");
                            } else {
                                // This reply is decrypted with TeaCipher, unlike the UUID replies,
                                // which go through JniNative.TeaDecrypt.
                                String content = new TeaCipher(LauncherActivity.this).decrypt(finalHttpResult.content);
                                Log.w(TAG, "get_update_info: " + content);
                                JSONObject json = new JSONObject(content);
                                if(json.getInt("errcode") != 0) {
                                    alert(LauncherActivity.this, "启动失败，请稍后再试。");
                                } else {
                                    json = json.getJSONObject("data");
                                    // The ad platform comes from "ads" when present. If the result
                                    // is still empty, a fixed default is used, so ADS_DEFAULT_PLAT
                                    // is never left empty.
                                    if (json.has("ads")) {
                                        Constants.ADS_DEFAULT_PLAT = json.getString("ads");
                                    }
                                    if (TextUtils.isEmpty(Constants.ADS_DEFAULT_PLAT)) {
                                        Constants.ADS_DEFAULT_PLAT = "youmi";
                                    }
                                    // The base URL is set before the rule fetch thread starts, so
                                    // that the fetch sees it. A missing "fzbUrl" sets an empty
                                    // base URL.
                                    com.dorrira.app.gamewatcher.Constants.setBaseUrl(
                                            getJson(json, "fzbUrl", ""), FzjhApplication.isDebug());
                                    // getBakRule runs on its own thread to keep this UI-thread
                                    // Runnable from waiting on it.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            CheckInterface.getBakRule(FzjhApplication.sContext);
                                        }
                                    }.start();
                                    // Each ID keeps its current static value when the key is
                                    // missing or unreadable, because that value is passed to
                                    // getJson as the default.
                                    Constants.YOUMI_ADS_APP_ID = getJson(json, "youmiAdsAppId", Constants.YOUMI_ADS_APP_ID);
                                    Constants.YOUMI_ADS_APP_SECRET = getJson(json, "youmiAdsAppSecret", Constants.YOUMI_ADS_APP_SECRET);
                                    Constants.VUNGLE_ADS_APP_ID = getJson(json, "vungleAdsAppId", Constants.VUNGLE_ADS_APP_ID);
                                    Constants.UNITY_ADS_APP_ID = getJson(json, "unityAdsAppId", Constants.UNITY_ADS_APP_ID);
                                    Constants.WEIXIN_APP_ID = getJson(json, "weixinAppId", Constants.WEIXIN_APP_ID);
                                    Log.w(TAG, "Constants.YOUMI_ADS_APP_ID: " + Constants.YOUMI_ADS_APP_ID);
                                    // The secret is never logged. Only asterisks appear when it is
                                    // set.
                                    Log.w(TAG, "Constants.YOUMI_ADS_APP_SECRET: " + (TextUtils.isEmpty(Constants.YOUMI_ADS_APP_SECRET) ? "" : "******"));
                                    Log.w(TAG, "Constants.VUNGLE_ADS_APP_ID: " + Constants.VUNGLE_ADS_APP_ID);
                                    Log.w(TAG, "Constants.UNITY_ADS_APP_ID: " + Constants.UNITY_ADS_APP_ID);
                                    Log.w(TAG, "Constants.WEIXIN_APP_ID: " + Constants.WEIXIN_APP_ID);

                                    // All three share keys must be present. getString throws on
                                    // the first missing one before the setter runs, and the
                                    // exception is only logged so startup continues.
                                    try {
                                        AndroidSdkProvider.WeiXin_setAboutLink(json.getString("shareLink"),
                                                json.getString("shareTitle"), json.getString("shareContent"));
                                    } catch (Exception e) {
                                        Log.w(TAG, e.getMessage());
                                    }
                                    WeixinHelper.init(getApplicationContext());
                                    // The pay channel is stored from the server when it sends one,
                                    // and otherwise falls back to the build's own channel.
                                    if (json.has("payChannel")) {
                                        String payChannel = json.getString("payChannel");
                                        FzjhPreference.setValue(FzjhApplication.sContext, "payChannel", payChannel);
                                    } else {
                                        FzjhPreference.setValue(FzjhApplication.sContext, "payChannel", FzjhApplication.getChannel());
                                    }
                                    json.getInt("lowestVersionCode");
                                    // isOpen defaults to "yes" and is lowercased, so "YES" or
                                    // "Yes" also enables the update path. Any other value skips
                                    // it.
                                    String isOpen = "yes";
                                    if (json.has("isOpen")) {
                                        isOpen = json.getString("isOpen").toLowerCase();
                                    }
                                    // versionCode and versionName are required: getInt or
                                    // getString throws when either is missing, which leads to
                                    // updateError.
                                    int code = json.getInt("versionCode");
                                    String versionName = json.getString("versionName");
                                    PackageManager pm = LauncherActivity.this.getPackageManager();
                                    PackageInfo info = pm.getPackageInfo(FzjhApplication.sContext.getPackageName(), 0);
                                    // An update is offered only when the server's version is
                                    // strictly newer. For example, server 12 against installed 11
                                    // updates, while 11 against 11 starts the game.
                                    if (code > info.versionCode && isOpen.equals("yes")) {
                                        String url = json.getString("url");
                                        // With an empty url or md5 neither a dialog nor the game
                                        // start follows, and the launcher stays on screen.
                                        if (!TextUtils.isEmpty(url)) {
                                            String md5 = json.getString("md5");
                                            if (!TextUtils.isEmpty(md5)) {
                                                int storeCode = FzjhPreference.getCurrentApkCode(LauncherActivity.this, 0);
                                                String filePath = FzjhPreference.getCurrentApkPath(LauncherActivity.this);
                                                Log.w(TAG, "code = " + storeCode + " filePath = " + filePath);
                                                // A previously downloaded APK is reused only if its
                                                // recorded code is at least the server code and the
                                                // file's MD5 matches. The server md5 must be
                                                // lowercase, because the computed sum is lowercased
                                                // before an exact comparison.
                                                if (storeCode >= code && !TextUtils.isEmpty(filePath)) {
                                                    File file = new File(filePath);
                                                    if (file.exists() && md5.equals(Md5.md5sum(file.getAbsolutePath()).toLowerCase())) {
                                                        Log.w(TAG, "file exists");
                                                        UpdateTool.installApk(LauncherActivity.this, file);
                                                        // finish() kills the process right after the
                                                        // installer is launched, so no later code in this
                                                        // Runnable runs.
                                                        LauncherActivity.this.finish();
                                                        return;
                                                    }
                                                }
                                                int size;
                                                // Without "size" the default is 60 * 1024 = 61440,
                                                // which the message below shows as 61440 / 1024 = 60
                                                // with an "m" suffix.
                                                if (json.has("size")) {
                                                    size = json.getInt("size");
                                                } else {
                                                    size = 60 * 1024;
                                                }
                                                String updateWay = "false";
                                                String channelAppUrl = "";
                                                if (json.has("updateWay")) {
                                                    updateWay = json.getString("updateWay");
                                                }
                                                if (json.has("url")) {
                                                    channelAppUrl = json.getString("url");
                                                }
                                                AlertDialog.Builder builder = new AlertDialog.Builder(LauncherActivity.this, R.style.UpdateTheme);
                                                // "local", in any letter case, downloads inside the
                                                // app. Any other updateWay text is shown to the user
                                                // as the destination name and opens the url in
                                                // another app.
                                                if ("local".equalsIgnoreCase(updateWay)) {
                                                    builder.setMessage("更新包大小:" + (size/1024) + "m，建议在wifi环境下更新，是否继续？");
                                                    builder.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                            LauncherActivity.this.finish();
                                                        }
                                                    });
                                                    builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                            // versionName, md5, code, size and url are captured
                                                            // from the enclosing scope and passed to the
                                                            // download task.
                                                            gotoDownload(versionName, md5, code, size, url);
                                                        }
                                                    });
                                                } else {
                                                    String jumpTips = "放置江湖新版本" + versionName + "，必须更新后进入游戏。\n跳转到" + updateWay + "进行更新？";
                                                    builder.setTitle("更新提示");
                                                    builder.setMessage(jumpTips);
                                                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                            LauncherActivity.this.finish();
                                                        }
                                                    });
                                                    final String finalChannelAppUrl = channelAppUrl;
                                                    final String finalUpdateWay = updateWay;
                                                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                            // If the link cannot be opened, the exit dialog
                                                            // appears and the process keeps running. If it
                                                            // opens, the launcher finishes and the process is
                                                            // killed.
                                                            if (!jumpToChannelApp(finalChannelAppUrl)) {
                                                                alert(LauncherActivity.this, "跳转到" + finalUpdateWay + "失败，请先安装。");
                                                            } else {
                                                                LauncherActivity.this.finish();
                                                            }
                                                        }
                                                    });
                                                }
                                                // The dialog cannot be cancelled, so the user must
                                                // choose a button.
                                                builder.setCancelable(false);
                                                builder.create().show();
                                            }
                                        }
                                    } else {
                                        FzjhPreference.setLastCheckTime(LauncherActivity.this, System.currentTimeMillis());
                                        // A delay of zero or more is still posted. For example,
                                        // with createdTime 1000, delayTime 3000 and now 2500, the
                                        // game starts after 1500 ms. With now at 4500, remainTime
                                        // is -500 and it starts at once.
                                        long remainTime = createdTime + FzjhApplication.delayTime - System.currentTimeMillis();
                                        if (remainTime < 0) {
                                            startGameActivity();
                                        } else {
                                            FzjhApplication.getMainHander().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startGameActivity();
                                                }
                                            }, remainTime);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                            updateError();
                        }
                    }
                });
                // Runs on the network thread right after posting, so it can run before the posted
                // Runnable.
                System.gc();
            }
        }.start();
    }

    /**
     * Returns false only when both attempts throw. The second attempt adds FLAG_ACTIVITY_NEW_TASK
     * and retries the same URL.
     */
    private boolean jumpToChannelApp(String url) {
        Intent intent;
        try {
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            try {
                Log.e(TAG, e.getMessage(), e);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e1) {
                Log.w(TAG, e1.getMessage(), e1);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the value at name when present and readable as a string. Otherwise it returns
     * defaultValue unchanged, which lets callers pass the current value to keep it.
     */
    private String getJson(JSONObject json, String name, String defaultValue) {
        if (json.has(name)) {
            try {
                defaultValue = json.getString(name);
            } catch (JSONException e) {
                Log.w(TAG, e.getMessage());
            }
        }
        return defaultValue;
    }

    private void updateError() {
    	alert(LauncherActivity.this, "新版本《放置江湖》更新失败，请稍后再试");
    }
    
    /**
     * Must be called on the UI thread. The dialog cannot be cancelled and has one button, which
     * exits through AndroidSdkProvider, so every call ends startup.
     */
    public static Dialog alert(final Activity activity, String message) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.UpdateTheme);
		builder.setMessage(message);
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				AndroidSdkProvider.exit(activity);
			}
		});
		builder.setCancelable(false);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		return alertDialog;
	}

    /**
     * The launch is posted to the main handler, so it is safe from either branch in startGame. The
     * launcher itself is not finished here.
     */
    private void startGameActivity() {
        FzjhPreference.setLastCheckTime(this, System.currentTimeMillis());
        FzjhApplication.getMainHander().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LauncherActivity.this, AppActivity.class);
                LauncherActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Killing the process means every finish() here ends the whole app, including any running
        // download task.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * A running task is reused and re-pointed at this activity, with no second download. A null or
     * finished task is replaced with a new one. A pending task is kept with its old settings, and
     * download is called on it.
     */
    private void gotoDownload(String versionName, String md5, int code, int size, String url) {
        if (updateApp == null) {
            updateApp = new UpdateTool(this, versionName, md5, code, size);
        } else if (updateApp.getStatus() == AsyncTask.Status.RUNNING) {
            updateApp.setActivity(this);
            return;
        } else if (updateApp.getStatus() == AsyncTask.Status.FINISHED) {
            updateApp = new UpdateTool(this, versionName, md5, code, size);
        }
        updateApp.download(url);
    }

    @Override
    protected void onDestroy() {
        Log.w(TAG, "onDestroy");
        // The receiver was registered only on the full onCreate path, so the null check covers the
        // early-finish case.
        if (localBroadcastReceiver != null) {
            unregisterReceiver(localBroadcastReceiver);
        }
        // Only a running download is cancelled, and true allows its worker thread to be
        // interrupted.
        if (updateApp != null && updateApp.getStatus() == AsyncTask.Status.RUNNING) {
            updateApp.cancel(true);
        }

        super.onDestroy();
        if (AndroidSdkProvider.getLauncherActivityLifeCycle() != null) AndroidSdkProvider.getLauncherActivityLifeCycle().onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AndroidSdkProvider.getLauncherActivityLifeCycle() != null) AndroidSdkProvider.getLauncherActivityLifeCycle().onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (AndroidSdkProvider.getLauncherActivityLifeCycle() != null) AndroidSdkProvider.getLauncherActivityLifeCycle().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AndroidSdkProvider.getLauncherActivityLifeCycle() != null) AndroidSdkProvider.getLauncherActivityLifeCycle().onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (AndroidSdkProvider.getLauncherActivityLifeCycle() != null) AndroidSdkProvider.getLauncherActivityLifeCycle().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AndroidSdkProvider.getLauncherActivityLifeCycle() != null) AndroidSdkProvider.getLauncherActivityLifeCycle().onStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (AndroidSdkProvider.getLauncherActivityLifeCycle() != null) AndroidSdkProvider.getLauncherActivityLifeCycle().onStart(this);
    }

    @Override
    public void onBackPressed() {
        // Back moves the task to the background instead of finishing, because finishing would kill
        // the process. With false as the argument this works only when the launcher is the task's
        // root.
        moveTaskToBack(false);
    }
}
