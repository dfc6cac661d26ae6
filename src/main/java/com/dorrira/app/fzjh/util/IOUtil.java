package com.dorrira.app.fzjh.util;

import java.io.Closeable;

public class IOUtil {
    /** Closes c if it is not null, ignoring any error. */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception e) {
            Log.w("IOUtil", e.getMessage());
        }
    }
}
