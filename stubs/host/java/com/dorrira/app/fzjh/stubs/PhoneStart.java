/*
 * The README's start: runs the app on the Phone stand-in. Options (-D): phone.update (the update
 * info file), phone.products (the product table), phone.apk (the APK to serve), phone.script (the
 * game script, see Cocos2dxActivity), phone.press (buttons to press, comma-separated), phone.deny
 * (true refuses the permissions), phone.freeKB (free storage).
 */
package com.dorrira.app.fzjh.stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PhoneStart {
    @Test
    public void start() {
        GameServer server = Phone.server();
        server.updateInfo = Phone.file(System.getProperty("phone.update", "examples/update-none.json"));
        server.products = Phone.file(System.getProperty("phone.products", "examples/products.json"));
        server.apk = Phone.file(System.getProperty("phone.apk", "examples/update.apk"));
        System.setProperty("cocos.script", System.getProperty("phone.script", ""));
        Phone phone = new Phone();
        String press = System.getProperty("phone.press", "");
        if (!press.isEmpty()) phone.press.addAll(Arrays.asList(press.split(",")));
        phone.denyPermissions = Boolean.getBoolean("phone.deny");
        phone.freeKB = Long.getLong("phone.freeKB", phone.freeKB);
        phone.install();
        phone.launch();
    }
}
