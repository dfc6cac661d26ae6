package com.dorrira.app.fzjh;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * Base Application of every flavour. The flavour sets packageName, the package of its BuildConfig,
 * before calling onCreate.
 */
public class FzjhApplication extends Application {
    public static Context sContext;
    protected static String packageName;
    /** Permissions the launcher asks for; the flavour fills them. */
    public static String[] permissions = new String[0];
    /** Least time in ms the launcher screen shows before the game starts. */
    public static long delayTime = 1500;
    private static Handler sMainHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        sMainHandler = new Handler(Looper.getMainLooper());
        FileDownloader.setup(this);
    }

    public static Handler getMainHander() {
        return sMainHandler;
    }

    public static boolean isDebug() {
        return Boolean.TRUE.equals(buildConfig("DEBUG"));
    }

    public static String getChannel() {
        return (String) buildConfig("FLAVOR");
    }

    private static Object buildConfig(String field) {
        try {
            return Class.forName(packageName + ".BuildConfig").getField(field).get(null);
        } catch (Exception e) {
            throw new IllegalStateException("no BuildConfig in " + packageName, e);
        }
    }
}
