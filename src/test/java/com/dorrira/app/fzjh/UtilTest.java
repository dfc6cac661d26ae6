/*
 * Tests three helpers one at a time. The first is the network label from AndroidSdkProvider under
 * a faked active network, and the second is Md5.md5sum over a temporary file. The third is
 * CheckInterface.getBakRule, which has to keep returning the last rule it got once the server
 * stops answering.
 */
package com.dorrira.app.fzjh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;
import com.dorrira.app.fzjh.util.Md5;
import com.dorrira.app.gamewatcher.CheckInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Path;

/** The rules under the jobs: network kinds, file MD5, the kept anti-cheat rule. */
public class UtilTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String networkOf(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow ConnectivityManager hands back this connected network, so GetNetWorkType()
        // reads the given type and subtype.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        return AndroidSdkProvider.GetNetWorkType();
    }

    @Test
    public void networkKinds() {
        assertEquals("WIFI", networkOf(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals("2G", networkOf(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals("3G", networkOf(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP));
        assertEquals("4G", networkOf(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        // A type other than Wi-Fi or mobile gives WWAN, and so does having no network at all, as
        // checked below.
        assertEquals("WWAN", networkOf(ConnectivityManager.TYPE_ETHERNET, 0));
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("WWAN", AndroidSdkProvider.GetNetWorkType());
    }

    @Test
    public void md5OfAFile() throws Exception {
        Path file = Files.createTempFile("md5", ".txt");
        Files.writeString(file, "abc");
        // This is the well-known MD5 of "abc"; it is lowercased so the check does not depend on
        // the letter case md5sum uses.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5.md5sum(file.toString()).toLowerCase());
    }

    @Test
    public void ruleIsFetchedAndKeptWhenTheServerFails() {
        com.dorrira.app.gamewatcher.Constants.setBaseUrl(server.base() + "/fzb/", false);
        String rule = CheckInterface.getBakRule(context);
        assertEquals("{\"rule\":\"speed\",\"limit\":1.2}", rule);
        // A down server answers 503 and the path under /none/ gets 404, yet both later calls still
        // return the rule fetched first.
        server.down = true;
        assertEquals(rule, CheckInterface.getBakRule(context));
        com.dorrira.app.gamewatcher.Constants.setBaseUrl(server.base() + "/none/", false);
        server.down = false;
        assertEquals(rule, CheckInterface.getBakRule(context));
    }
}
