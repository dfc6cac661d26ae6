/*
 * Application subclass for this channel that initialises VivoUnionSDK and registers a payment
 * handler with AndroidSdkProvider. A pay request runs on a background thread and encrypts the
 * product request with JniNative.OldTeaEncrypt. It posts that to Constants.PAY_BASE, decrypts the
 * reply with TeaDecrypt and reads the order id, signature, channel order, amount and goods name
 * from it. On success startPay opens the SDK payment on the UI thread and vivoPayCallback reports
 * the outcome; success reports "0" to AndroidSdkProvider.Purchase_CallFunc and every failure path
 * reports "4".
 */
package com.dorrira.app.fzjh.vivo;

import android.Manifest;
import android.app.Activity;
import android.text.TextUtils;

import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.dorrira.app.fzjh.Constants;
import com.dorrira.app.fzjh.FzjhApplication;
import com.dorrira.app.fzjh.jni.JniNative;
import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;
import com.dorrira.app.fzjh.sdk.MultPayInterface;
import com.dorrira.app.fzjh.util.HttpUtil;
import com.dorrira.app.fzjh.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class VivoApp extends FzjhApplication {

	private boolean isInitChannelSDK = false;

	/**
	 * SDK result handler: success passes "0" to the game and anything else passes "4", while
	 * orderId and errCode are only logged.
	 */
	private VivoPayCallback vivoPayCallback = new VivoPayCallback() {
		@Override
		public void onVivoPayResult(String orderId, boolean success, String errCode) {
			Log.w("vivo", "orderId = " + orderId + ", errCode = " + errCode);
			if (success) {
				AndroidSdkProvider.Purchase_CallFunc("0");
			} else {
				AndroidSdkProvider.Purchase_CallFunc("4");
			}
		}
	};

	/**
	 * Synchronized on the application, so overlapping calls run one after another. It returns
	 * false only when building or launching the SDK payment throws, which lets the caller report
	 * failure. The goods name fills both of the first two VivoPayInfo arguments, and price is the
	 * amount string from the server.
	 */
	public synchronized boolean startPay(
			final Activity activity,
			final String item, String name, String price,
			String orderId, String sig, String vivoOrder
	) {
		String str = JniNative.OldTeaEncrypt("fzjh,"+ AndroidSdkProvider.getVersion() +","+orderId);
		Log.w("oppo", "pay str = " + str);
		try {
			VivoPayInfo vivoPayInfo = new VivoPayInfo(name, name, price, sig, "YOUR_VIVO_APP_ID", vivoOrder, null);
			VivoUnionSDK.pay(activity, vivoPayInfo, vivoPayCallback);
			return true;
		} catch (Exception e) {
			Log.e("oppo", e.getMessage(), e);
		}
		return false;
	}

	@Override
	public void onCreate() {
		packageName = BuildConfig.APPLICATION_ID;
		super.onCreate();
		VivoUnionSDK.initSdk(this, "YOUR_VIVO_APP_ID", false);
		isInitChannelSDK = true;

		MultPayInterface multPayInterface = new MultPayInterface() {
			@Override
			public void init(Activity activity) {

			}

			@Override
			public void pay(final Activity activity, final String itemId) throws Exception {
				// The HTTP round trip runs on its own thread named "pay", off the caller's thread;
				// results come back through the main handler or the activity's UI thread.
				new Thread("pay") {
					@Override
					public void run() {

						boolean error = false;

						String name = "";
						String price = "";
						String orderId = "";
						String sig = "";
						String vivoOrder = "";

						try {
							JSONObject json = new JSONObject();
							json.put("product_key", itemId);
							json.put("game_id", "fzjh");
							json.put("pay_channel", FzjhApplication.getChannel());

							String str = JniNative.OldTeaEncrypt(json.toString());
							HttpUtil.HttpResult hr = HttpUtil.fzjhRequest(Constants.PAY_BASE, "POST", null, "UTF-8", str);
							// A null result or empty body counts as failure, just like a nonzero
							// errcode or a missing JSON field.
							if (hr != null && !TextUtils.isEmpty(hr.content)) {
								Log.w("vivo", hr.content);
								Log.w("vivo", "decode: " + JniNative.TeaDecrypt(hr.content));
								try {
									JSONObject resultJson = new JSONObject(JniNative.TeaDecrypt(hr.content));
									int errcode = resultJson.getInt("errcode");
									if (errcode != 0) {
										error = true;
									} else {
										// Expected reply shape: errcode 0 plus data with orderId,
										// extra holding vivoSignature, vivoOrder and vivoAmount,
										// and goods holding name; any missing key throws
										// JSONException and marks failure.
										JSONObject dataJson = resultJson.getJSONObject("data");
										orderId = dataJson.getString("orderId");
										JSONObject extraJson = dataJson.getJSONObject("extra");
										sig = extraJson.getString("vivoSignature");
										vivoOrder = extraJson.getString("vivoOrder");

										price  = extraJson.getString("vivoAmount");

										JSONObject goodsJson = dataJson.getJSONObject("goods");
										name = goodsJson.getString("name");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									error = true;
								}
							} else {
								error = true;
							}
						} catch (Exception e) {
							Log.e("vivo", e.getMessage());
							error = true;
						}
						if (error) {
							// Failure is reported on the main thread through the application's
							// handler, so no activity is needed for it.
							FzjhApplication.getMainHander().post(new Runnable() {
								@Override
								public void run() {
									AndroidSdkProvider.Purchase_CallFunc("4");
								}
							});
						} else {
							// Copied into final locals so the anonymous Runnable can capture them.
							final String finalName = name;
							final String finalPrice = price;
							final String finalOrderId = orderId;
							final String finalSig = sig;
							final String finalVivoOrder = vivoOrder;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (!startPay(activity, itemId, finalName, finalPrice, finalOrderId, finalSig, finalVivoOrder)) {
										AndroidSdkProvider.Purchase_CallFunc("4");
									}
								}
							});
						}
					}
				}.start();
			}
		};
		AndroidSdkProvider.setPayInstance(multPayInterface);

		// Permissions this flavor needs, stored in the inherited permissions field after
		// super.onCreate() has run.
		permissions = new String[] {
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_NETWORK_STATE,
		};

	}

}
