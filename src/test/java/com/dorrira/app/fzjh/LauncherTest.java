/*
 * Starts the launcher on the phone and checks the result in three places: the phone's event lines,
 * the paths the server saw in lastHeaders, and the values kept in shared preferences and
 * constants. Each test changes one input before phone.launch() and then checks which later steps
 * did or did not run. The inputs are a stored id, refused permissions, a server that is down, or
 * an update reply with an error.
 */
package com.dorrira.app.fzjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;
import com.dorrira.app.gamewatcher.CheckInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1-3 and 6: start, device id, update check and settings, exit from an alert. */
public class LauncherTest extends AppTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void startGetsDeviceIdAppliesSettingsAndStartsGame() {
        // launch() returns only after the main looper has been quiet for 1.5 s, so every step of
        // the start has run before the asserts.
        phone.launch();
        assertTrue(phone.events.contains("screen: 放置江湖"));
        // Index 1 is checked because the screen line is always recorded first, so the permission
        // answer has to be the very next event.
        assertTrue(phone.events.get(1).startsWith("granted: android.permission.WRITE_EXTERNAL_STORAGE"));
        assertTrue(phone.events.contains("started: org.cocos2dx.lua.AppActivity"));
        // The server sends a random UUID with its four dashes removed (36 - 4 = 32 characters), so
        // a length of 32 means the fetched id was stored.
        assertEquals(32, FzjhPreference.getUUID(context).length());
        assertEquals("wx5f1e0a7c3b2d4e60", Constants.WEIXIN_APP_ID);
        assertEquals("vivo", context.getSharedPreferences("fzjh", 0).getString("payChannel", null));
        assertEquals(server.base() + "/share", AndroidSdkProvider.SHARE_TEXT);
        assertEquals(server.base() + "/fzb/", com.dorrira.app.gamewatcher.Constants.getBaseUrl());
        assertTrue(context.getSharedPreferences(CheckInterface.PREFS, 0).getString(CheckInterface.KEY_RULE, "").contains("speed"));
    }

    @Test
    public void storedDeviceIdIsNotFetchedAgain() {
        FzjhPreference.setUUID(context, "stored");
        phone.launch();
        // The server records headers for every path it is asked for, so a missing key means the id
        // was never requested.
        assertFalse(server.lastHeaders.containsKey("/uuid/get"));
        assertTrue(phone.events.contains("started: org.cocos2dx.lua.AppActivity"));
    }

    @Test
    public void refusedPermissionsAlertAndExitClosesEverything() {
        phone.denyPermissions = true;
        // The phone clicks the dialog button whose text matches the head of press, so this answers
        // the exit alert.
        phone.press.add("退出");
        phone.launch();
        assertTrue(phone.events.contains("dialog: 缺少必须权限，游戏退出"));
        assertTrue(phone.events.contains("service stopped: com.dorrira.app.gamewatcher.WatchService"));
        assertTrue(phone.events.contains("service stopped: com.dorrira.app.fzjh.service.MainService"));
        assertTrue(phone.events.contains("finished: LauncherActivity"));
        assertFalse(server.lastHeaders.containsKey("/uuid/get"));
    }

    @Test
    public void serverDownFailsStartWithoutStoringAnId() {
        server.down = true;
        phone.launch();
        assertTrue(phone.events.contains("dialog: 启动失败，请稍后再试。"));
        assertEquals("", FzjhPreference.getUUID(context));
        assertFalse(server.lastHeaders.containsKey("/update/info"));
    }

    @Test
    public void updateInfoErrorsShowTheirAlerts() throws Exception {
        server.updateInfo = updateInfo("{\"errcode\": 7}");
        phone.launch();
        assertTrue(phone.events.contains("dialog: 启动失败，请稍后再试。"));

        // The same phone is launched again and its events are not cleared, so the assert below
        // covers both launches.
        server.updateInfo = updateInfo("{\"errcode\": 0, \"data\": {\"versionCode\": 60, \"versionName\": \"1.6.0\"}}");
        phone.launch();
        assertTrue(phone.events.contains("dialog: 新版本《放置江湖》更新失败，请稍后再试"));
        assertFalse(phone.events.contains("started: org.cocos2dx.lua.AppActivity"));
    }
}
