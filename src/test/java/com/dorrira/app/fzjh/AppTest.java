/*
 * Base of the app tests under Robolectric. Before each test it sets the GameServer stub to
 * defaults from the example files, clears the statics the app keeps across runs (WeChat app id,
 * AndroidSdkProvider's activity, backends, share texts and cached uuid, MainService's bind count,
 * FileProvider's root cache, recorded JNI callbacks) and installs a fresh Phone. Subclasses build
 * inputs with updateInfo and script, start the game screen with startGame and drive queued work
 * with phone.run.
 */
package com.dorrira.app.fzjh;

import static org.robolectric.Shadows.shadowOf;

import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;
import com.dorrira.app.fzjh.service.MainService;
import com.dorrira.app.fzjh.stubs.GameServer;
import com.dorrira.app.fzjh.stubs.Phone;
import com.dorrira.app.fzjh.stubs.ShadowJniNative;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Runs the app on the phone stand-in against the game server stand-in; statics start clean. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected GameServer server;
    protected Phone phone;

    @Before
    public void cleanStart() throws Exception {
        // Each field a test may change on the stub is put back: server up, no update offered, the
        // example products and update package, and no recorded headers.
        server = Phone.server();
        server.down = false;
        server.updateInfo = Paths.get("examples/update-none.json");
        server.products = Paths.get("examples/products.json");
        server.apk = Paths.get("examples/update.apk");
        server.lastHeaders.clear();
        Constants.WEIXIN_APP_ID = "";
        System.clearProperty("cocos.script");
        AndroidSdkProvider.setActivity(null);
        AndroidSdkProvider.setLoginInterface(null);
        AndroidSdkProvider.setShowAdsInterface(null);
        AndroidSdkProvider.setShareInterface(null);
        AndroidSdkProvider.setAppActivityLifeCycle(null);
        AndroidSdkProvider.SHARE_TEXT = AndroidSdkProvider.SHARE_TITLE = AndroidSdkProvider.SHARE_DESC = "";
        // The cached uuid is private, so reflection clears it; deviceAndAppFacts shows getIdfv
        // keeps the first uuid it reads, which would otherwise leak from an earlier test.
        Field uuid = AndroidSdkProvider.class.getDeclaredField("uuid");
        uuid.setAccessible(true);
        uuid.set(null, null);
        // The client count starts at zero for each test.
        MainService.sBinderCount = 0;
        // FileProvider caches its roots, and each test has other directories.
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Tests compare the recorded callbacks as exact lists, so earlier entries must go.
        ShadowJniNative.CALLBACKS.clear();
        phone = new Phone();
        // Installed last, after every static has been reset.
        phone.install();
    }

    /** An update-info file with the given data fields. */
    protected Path updateInfo(String json) throws IOException {
        // A test assigns the returned path to server.updateInfo.
        Path file = Files.createTempFile("update", ".json");
        Files.writeString(file, json);
        return file;
    }

    /** A game script (see Cocos2dxActivity) that the game screen will run. */
    protected void script(String... lines) throws IOException {
        Path file = Files.createTempFile("game", ".txt");
        Files.write(file, java.util.Arrays.asList(lines));
        // cleanStart clears this property before each test.
        System.setProperty("cocos.script", file.toString());
    }

    /** The game screen, started as the launcher starts it. */
    protected ActivityController<AppActivity> startGame() {
        // setup drives the activity through create, start, postCreate, resume and visible; the
        // activity is then recorded on the phone, and phone.run lets queued work finish before
        // returning.
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        phone.activities.add(game.get());
        phone.run();
        return game;
    }

    protected void signOff() {
        // Clearing the installed package's signatures makes MassUtil.checkSignature throw, so
        // purchases are refused.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures = null;
    }
}
