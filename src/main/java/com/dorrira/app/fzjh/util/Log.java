/*
 * Thin wrappers over android.util.Log that turn a null message into the text "null", plus a hex
 * dump helper and a crash writer that appends to a file in the app's private files directory.
 * crashLog is the one method that touches disk; its own failures are reported through
 * android.util.Log and not rethrown.
 */
package com.dorrira.app.fzjh.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * The app's log, over android.util.Log.
 */
public class Log {
    public static final String CRASH_FILE = "crash.log";

    public static void d(String tag, String msg) {
        // String.valueOf logs a null msg as the text "null" and does not pass null on to
        // android.util.Log.
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        android.util.Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        android.util.Log.i(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, String.valueOf(msg), tr);
    }

    /** Logs the first len chars as hex codes, e.g. "41 42" for "AB". */
    public static void hex(String tag, char[] data, int len) {
        // len must not exceed data.length, or the loop throws ArrayIndexOutOfBoundsException; len
        // 0 logs an empty line. For example 'A' is 65, which toHexString turns into "41"; codes
        // are not zero-padded, so '\n' prints as "a".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            if (i > 0) sb.append(' ');
            sb.append(Integer.toHexString(data[i]));
        }
        android.util.Log.d(tag, sb.toString());
    }

    /** Appends the crash with its stack trace to crash.log in the app's files dir. */
    public static void crashLog(Context context, String msg, Throwable tr) {
        File file = new File(context.getFilesDir(), CRASH_FILE);
        PrintWriter writer = null;
        try {
            // FileWriter with append true keeps earlier crashes and creates the file on first use.
            writer = new PrintWriter(new FileWriter(file, true));
            writer.println(new Date() + " " + msg);
            // With a null tr only the dated message line is written.
            if (tr != null) tr.printStackTrace(writer);
        } catch (Exception e) {
            android.util.Log.e("Log", "crashLog", e);
        } finally {
            // Runs on success and on failure; writer is still null if opening the file failed,
            // which closeSilently ignores.
            IOUtil.closeSilently(writer);
        }
    }
}
