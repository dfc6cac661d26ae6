package com.dorrira.app.fzjh;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Holds the WeChat API registered with the app id from the update info.
 */
public class WeixinHelper {
    private static IWXAPI sApi;

    public static void init(Context context) {
        sApi = WXAPIFactory.createWXAPI(context, Constants.WEIXIN_APP_ID, true);
        sApi.registerApp(Constants.WEIXIN_APP_ID);
    }

    public static IWXAPI getWeixinApi() {
        return sApi;
    }
}
