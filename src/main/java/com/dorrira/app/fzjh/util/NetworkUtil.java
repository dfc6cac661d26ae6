/*
 * Maps the active connection to a Network value: no service or no connected network gives NT_NONE,
 * Wi-Fi gives NT_WIFI, any other non-mobile type gives NT_UNKNOWN, and a mobile link is graded by
 * its telephony subtype.
 */
package com.dorrira.app.fzjh.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    /** The kind of the active network; a mobile one by its telephony network type. */
    public static Network getCurrentNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no network, so this never dereferences null.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting also counts as NT_NONE.
        if (info == null || !info.isConnected()) {
            return Network.NT_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return Network.NT_WIFI;
        }
        // Types such as Ethernet or Bluetooth tethering end here.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return Network.NT_UNKNOWN;
        }
        // For a mobile link getSubtype gives a TelephonyManager network type: NETWORK_TYPE_HSPAP
        // reports NT_3G and NETWORK_TYPE_LTE reports NT_4G, while any subtype not listed,
        // including newer ones, falls to NT_UNKNOWN.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return Network.NT_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return Network.NT_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return Network.NT_4G;
            default:
                return Network.NT_UNKNOWN;
        }
    }
}
