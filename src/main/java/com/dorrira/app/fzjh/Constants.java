package com.dorrira.app.fzjh;

/**
 * Addresses of the game server and the ids that the update info may replace.
 */
public class Constants {
    /** Base address of the game server; the system property "fzjh.server" points it elsewhere. */
    public static final String SERVER = System.getProperty("fzjh.server", "http://127.0.0.1:8080");

    public static final String GET_UUID = SERVER + "/uuid/get";
    public static final String UPDATE_UUID = SERVER + "/uuid/update";
    public static final String GET_UPDATE_INFO = SERVER + "/update/info";
    public static final String PAY_BASE = SERVER + "/pay/order";

    public static String ADS_DEFAULT_PLAT = "";
    public static String YOUMI_ADS_APP_ID = "";
    public static String YOUMI_ADS_APP_SECRET = "";
    public static String VUNGLE_ADS_APP_ID = "";
    public static String UNITY_ADS_APP_ID = "";
    public static String WEIXIN_APP_ID = "";
}
