/*
 * Drives both update paths through a launch. In a local update the client downloads the APK from
 * the server, checks its MD5 and opens it for install. In a store update it opens the store's page
 * instead. Each outcome is read from the phone's event lines and from the apk code and path kept
 * in FzjhPreference.
 */
package com.dorrira.app.fzjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Jobs 4 and 5: an update by download, or through the store. */
public class UpdateTest extends AppTest {
    /**
     * The phone prints an intent without a component as its action, data and type, and the install
     * intent is one of these, with a content URI under this provider.
     */
    private static final String INSTALL = "started: android.intent.action.VIEW content://vivo.fzjh.files.provider/";
    private final Context context = RuntimeEnvironment.getApplication();

    private boolean installed() {
        // Only the start and end of the line are matched, since the middle holds the file's path
        // under the provider.
        return phone.events.stream().anyMatch(e -> e.startsWith(INSTALL) && e.endsWith("fzjh-61.apk application/vnd.android.package-archive"));
    }

    @Test
    public void localUpdateDownloadsChecksAndInstalls() {
        server.updateInfo = Paths.get("examples/update-local.json");
        phone.press.add("继续");
        phone.launch();
        assertTrue(phone.events.contains("dialog: 更新包大小:2m，建议在wifi环境下更新，是否继续？"));
        assertTrue(installed());
        assertEquals(61, FzjhPreference.getCurrentApkCode(context, 0));
        assertTrue(new File(FzjhPreference.getCurrentApkPath(context)).exists());
        assertFalse(phone.events.contains("started: org.cocos2dx.lua.AppActivity"));
    }

    @Test
    public void wrongMd5DeletesTheDownloadAndAlerts() throws Exception {
        // The placeholder is swapped for a wrong digest in the reply text, so the server's own
        // substitution finds nothing to replace and the client's check of the downloaded file
        // fails.
        server.updateInfo = updateInfo(Files.readString(Paths.get("examples/update-local.json")).replace("${apk_md5}", "0123"));
        phone.press.add("继续");
        phone.launch();
        assertTrue(phone.events.contains("dialog: 新版本《放置江湖》更新失败，请稍后再试"));
        assertFalse(installed());
        assertEquals(0, FzjhPreference.getCurrentApkCode(context, 0));
    }

    @Test
    public void noRoomAlerts() {
        server.updateInfo = Paths.get("examples/update-local.json");
        // freeKB must be set before install(), which turns it into the free blocks reported for
        // external storage and the files folder.
        phone.freeKB = 1;
        phone.install();
        phone.press.add("继续");
        phone.launch();
        assertTrue(phone.events.contains("dialog: 存储空间不足"));
        assertFalse(server.lastHeaders.containsKey("/download/fzjh-61.apk"));
    }

    @Test
    public void apkDownloadedBeforeIsInstalledAtOnce() throws Exception {
        File apk = new File(context.getExternalFilesDir("Download"), "fzjh-61.apk");
        Files.copy(Paths.get("examples/update.apk"), apk.toPath());
        // An APK already on disk, recorded with code 61, matches the update reply, so the launch
        // installs it at once with no size prompt and no download.
        FzjhPreference.setCurrentApkCodeAndPath(context, 61, apk.getPath());
        server.updateInfo = Paths.get("examples/update-local.json");
        phone.launch();
        assertTrue(installed());
        assertFalse(phone.events.stream().anyMatch(e -> e.startsWith("dialog:")));
    }

    @Test
    public void storeUpdateOpensTheStore() {
        server.updateInfo = Paths.get("examples/update-store.json");
        phone.press.add("确认");
        phone.launch();
        assertTrue(phone.events.contains("dialog: 放置江湖新版本1.6.1，必须更新后进入游戏。\n跳转到vivo进行更新？"));
        assertTrue(phone.events.contains("started: android.intent.action.VIEW vivogame://game/detail?pkg=com.dorrira.app.fzjh.vivo null"));
        assertTrue(phone.events.contains("finished: LauncherActivity"));
    }

    @Test
    public void missingStoreAlerts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FzjhApplication.permissions);
        // With checkActivities on, Robolectric throws when no activity handles an intent, as a
        // phone without the store would, and the launcher answers with the alert below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        server.updateInfo = Paths.get("examples/update-store.json");
        phone.press.add("确认");
        phone.launch();
        assertTrue(phone.events.contains("dialog: 跳转到vivo失败，请先安装。"));
    }
}
