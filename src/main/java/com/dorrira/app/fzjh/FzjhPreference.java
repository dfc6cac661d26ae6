/*
 * Keeps the launcher's device uuid, the version code and path of the current game package, and the
 * last update check time in one private preferences file named "fzjh". Each accessor opens the
 * file again through prefs, and every write uses apply, so it returns before the value reaches
 * disk while later reads in the same process already see it.
 */
package com.dorrira.app.fzjh;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The launcher's stored values.
 */
public class FzjhPreference {
    private static final String NAME = "fzjh";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getUUID(Context context) {
        return prefs(context).getString("uuid", "");
    }

    public static void setUUID(Context context, String uuid) {
        setValue(context, "uuid", uuid);
    }

    public static void setValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * defaultCode comes back until setCurrentApkCodeAndPath has stored a code.
     */
    public static int getCurrentApkCode(Context context, int defaultCode) {
        return prefs(context).getInt("apkCode", defaultCode);
    }

    public static String getCurrentApkPath(Context context) {
        return prefs(context).getString("apkPath", "");
    }

    /**
     * Code and path go in one edit, so they are applied together and always describe the same
     * package.
     */
    public static void setCurrentApkCodeAndPath(Context context, int code, String path) {
        prefs(context).edit().putInt("apkCode", code).putString("apkPath", path).apply();
    }

    public static void setLastCheckTime(Context context, long time) {
        prefs(context).edit().putLong("lastCheckTime", time).apply();
    }
}
