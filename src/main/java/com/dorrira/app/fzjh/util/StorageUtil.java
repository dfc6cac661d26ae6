package com.dorrira.app.fzjh.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {
    /** Free KB on the external storage, 0 when it isn't mounted. */
    public static long getSDCardFreeMemoryByKB() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return freeKB(Environment.getExternalStorageDirectory().getPath());
    }

    /** Free KB where the app keeps its files. */
    public static long getApplicationDirFreeMemoryByKB(Context context) {
        return freeKB(getApplicationPath(context));
    }

    public static String getApplicationPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    private static long freeKB(String path) {
        StatFs stat = new StatFs(path);
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024;
    }
}
