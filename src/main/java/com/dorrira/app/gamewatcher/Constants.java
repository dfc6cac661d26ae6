package com.dorrira.app.gamewatcher;

/**
 * Where the anti-cheat server is, as the update info gives it.
 */
public class Constants {
    private static String sBaseUrl = "";
    private static boolean sDebug;

    public static void setBaseUrl(String url, boolean debug) {
        sBaseUrl = url == null ? "" : url;
        sDebug = debug;
    }

    public static String getBaseUrl() {
        return sBaseUrl;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
