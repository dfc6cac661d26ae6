package com.dorrira.app.gamewatcher;

import android.content.Context;
import android.text.TextUtils;

import com.dorrira.app.fzjh.util.HttpUtil;
import com.dorrira.app.fzjh.util.Log;

import java.net.HttpURLConnection;

/**
 * Fetches the anti-cheat rule from the server that Constants names and keeps it.
 */
public class CheckInterface {
    private static final String TAG = "CheckInterface";
    public static final String PREFS = "gamewatcher";
    public static final String KEY_RULE = "bakRule";

    /** Fetches the rule off the main thread; a failed fetch keeps the rule stored before. */
    public static String getBakRule(Context context) {
        String rule = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_RULE, "");
        if (TextUtils.isEmpty(Constants.getBaseUrl())) {
            return rule;
        }
        HttpUtil.HttpResult result = HttpUtil.request(Constants.getBaseUrl() + "rule", "GET", null, "UTF-8");
        if (result != null && result.code == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(result.content)) {
            rule = result.content;
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_RULE, rule).apply();
        } else {
            Log.w(TAG, "no rule from " + Constants.getBaseUrl());
        }
        return rule;
    }
}
