/*
 * Stand-in for vivo's union SDK (billing). No vivo store is here, so every payment answers unpaid:
 * the callback gets success false with the error code PAY_UNAVAILABLE.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;

public class VivoUnionSDK {
    public static final String PAY_UNAVAILABLE = "-1";
    private static String sAppId;

    public static void initSdk(Context context, String appId, boolean debug) {
        sAppId = appId;
    }

    public static void pay(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        if (sAppId == null) {
            throw new IllegalStateException("initSdk was not called");
        }
        System.out.println("vivo pay: " + info + " -> unpaid");
        callback.onVivoPayResult(info.transNo, false, PAY_UNAVAILABLE);
    }
}
