/*
 * Exercises what the game's scripts call through AndroidSdkProvider on the vivo flavour's game
 * screen: purchases with their billing callback and signature check, device facts, crash handling
 * on the render thread, notifications, WeChat sharing, channel backends, touch and keys, the exit
 * dialog and MainService binding. Results are read from the JNI callbacks that ShadowJniNative
 * records as "callbackId payload" strings, from the server stub's headers and from the phone's
 * event log.
 */
package com.dorrira.app.fzjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.dorrira.app.fzjh.sdk.AdsInterface;
import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;
import com.dorrira.app.fzjh.sdk.AppActivityLifeCycle;
import com.dorrira.app.fzjh.sdk.LoginInterface;
import com.dorrira.app.fzjh.sdk.ShareInterface;
import com.dorrira.app.fzjh.service.MainService;
import com.dorrira.app.fzjh.stubs.ShadowJniNative;
import com.dorrira.app.fzjh.util.Log;
import com.dorrira.app.fzjh.util.MassUtil;
import com.dorrira.app.fzjh.vivo.VivoApp;
import com.vivo.unionsdk.open.VivoPayCallback;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 7-13: what the game's scripts call on the game screen. */
public class GameScreenTest extends AppTest {
    /**
     * payAsPaid reads a VivoApp field from this object, so the test application is a VivoApp.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Order ids that reached the wrapped vivo callback, in order.
     */
    private final List<String> paidOrders = new ArrayList<>();

    /** The billing stand-in answers unpaid; this makes vivo's answer paid, for the tests alone. */
    private void payAsPaid() throws Exception {
        // The callback field is private, so it is swapped by reflection on the application
        // instance.
        Field field = VivoApp.class.getDeclaredField("vivoPayCallback");
        field.setAccessible(true);
        VivoPayCallback unpaid = (VivoPayCallback) field.get(context);
        // The replacement records the order id, then hands the original callback success true with
        // code "0", whatever the billing answer was.
        field.set(context, (VivoPayCallback) (orderId, success, errCode) -> {
            paidOrders.add(orderId);
            unpaid.onVivoPayResult(orderId, true, "0");
        });
    }

    @Test
    public void purchaseFromScriptsAnswersUnpaid() throws Exception {
        // The script itself sets callback id 5 before buying; the unpaid answer comes back as code
        // 4, so the one callback is "5 4".
        script("Purchase_SetCallback 5", "Purchase_BuyItem gold_60");
        startGame();
        // The order request reached the server even though payment did not complete.
        assertTrue(server.lastHeaders.containsKey("/pay/order"));
        assertEquals(Arrays.asList("5 4"), ShadowJniNative.CALLBACKS);
    }

    @Test
    public void paidPurchaseAnswersZeroAndUnknownProductFails() throws Exception {
        // Swapped before startGame so the purchase goes through the paid callback.
        payAsPaid();
        startGame();
        // Here the calls come from the test, after the game screen is up.
        AndroidSdkProvider.Purchase_SetCallback(5);
        AndroidSdkProvider.Purchase_BuyItem("gold_300");
        phone.run();
        // A paid purchase reports code 0, and the order id vivo received starts with "vivofzjh".
        assertEquals(Arrays.asList("5 0"), ShadowJniNative.CALLBACKS);
        assertTrue(paidOrders.get(0).startsWith("vivofzjh"));

        paidOrders.clear();
        // An unknown product sends no order to vivo, so paidOrders stays empty, and the callback
        // gets code 4, the same as unpaid.
        AndroidSdkProvider.Purchase_BuyItem("gold_9999");
        phone.run();
        assertEquals(Arrays.asList("5 0", "5 4"), ShadowJniNative.CALLBACKS);
        assertTrue(paidOrders.isEmpty());
    }

    @Test
    public void unsignedPackageCannotPay() {
        startGame();
        // Signatures are removed after the game has started, so only the purchase is affected.
        signOff();
        // The SecurityException reaches the test thread directly, and no order request follows.
        assertThrows(SecurityException.class, () -> AndroidSdkProvider.Purchase_BuyItem("gold_60"));
        phone.run();
        assertFalse(server.lastHeaders.containsKey("/pay/order"));
        assertTrue(ShadowJniNative.CALLBACKS.isEmpty());
    }

    @Test
    public void deviceAndAppFacts() throws Exception {
        // The channel is the BuildConfig flavour; getIdfv is "" until a uuid is stored.
        assertEquals("vivo", AndroidSdkProvider.getChannel());
        assertEquals("", AndroidSdkProvider.getIdfv());
        FzjhPreference.setUUID(context, "abc");
        assertEquals("abc", AndroidSdkProvider.getIdfv());
        // The second uuid is not seen because getIdfv keeps the first value it read.
        FzjhPreference.setUUID(context, "xyz");
        assertEquals("abc", AndroidSdkProvider.getIdfv());
        // 32 lowercase hex chars, the shape of MassUtil's MD5.
        assertTrue(AndroidSdkProvider.getUuidByDeviceInfo().matches("[0-9a-f]{32}"));
        assertEquals("android phone", AndroidSdkProvider.getUserId());
        assertEquals("android 35", AndroidSdkProvider.getSystemName());
        assertEquals("1.6.0", AndroidSdkProvider.getVersion());
        assertEquals(60, AndroidSdkProvider.getAppVersionCode(context));
        assertEquals("com.dorrira.app.fzjh.vivo", AndroidSdkProvider.getPackageName());
        // The signature is the hex MD5 of the certificate bytes the phone reports for the package.
        assertEquals(MassUtil.encryptionMD5("3082phone0release0certificate".getBytes()), AndroidSdkProvider.getSignature());
        // getDevInfo gives JSON whose fields match the single getters.
        JSONObject info = new JSONObject(AndroidSdkProvider.getDevInfo());
        assertEquals("abc", info.getString("dev_idfv"));
        assertEquals("放置江湖", info.getString("app_name"));
        assertEquals("60", info.getString("app_build"));
        assertEquals(AndroidSdkProvider.GetNetWorkType(), info.getString("dev_net"));
    }

    @Test
    public void glThreadCrashIsLoggedAndShown() throws Exception {
        startGame();
        // Slot 0 takes the handler seen on a thread named like the render thread, slot 1 the
        // handler on an ordinary thread.
        Thread.UncaughtExceptionHandler[] handlers = new Thread.UncaughtExceptionHandler[2];
        Thread gl = new Thread(() -> {
            // The test expects calling into the provider from a "GLThread" thread to leave a crash
            // handler there, while the worker below keeps its default.
            assertEquals("android", AndroidSdkProvider.getPlatformName());
            handlers[0] = Thread.currentThread().getUncaughtExceptionHandler();
        }, "GLThread 9");
        Thread other = new Thread(() -> {
            AndroidSdkProvider.getPlatformName();
            handlers[1] = Thread.currentThread().getUncaughtExceptionHandler();
        }, "worker");
        gl.start();
        other.start();
        gl.join();
        other.join();
        // A thread with no handler of its own returns its ThreadGroup, so this shows the worker
        // was left alone.
        assertTrue(handlers[1] instanceof ThreadGroup);
        // The captured handler is invoked on another GLThread-named thread to imitate a render
        // crash.
        Thread crash = new Thread(() -> handlers[0].uncaughtException(gl, new IllegalStateException("render boom")), "GLThread 9");
        crash.start();
        crash.join();
        // The dialog goes through the main looper, which must be idled before checking.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The crash text is appended to crash.log in the files directory, and the app's error
        // dialog is shown.
        assertTrue(Files.readString(new File(context.getFilesDir(), Log.CRASH_FILE).toPath()).contains("render boom"));
        assertEquals("很抱歉，放置江湖出现了异常！", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }

    @Test
    public void notificationIsPostedAndTheLauncherClearsIt() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test reads the posted notification back under id 100.
        AndroidSdkProvider.postLocalNotification("明日再来", 2.1, "daily");
        assertEquals("明日再来", shadowOf(manager).getNotification(100).extras.getString("android.text"));
        // Launching the launcher clears every notification of the app.
        phone.launch();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void weixinShareBuildsTheMessageOrUsesTheBackend() {
        WeixinHelper.init(context);
        AndroidSdkProvider.WeiXin_SetCallback(9);
        AndroidSdkProvider.WeiXin_setAboutLink("http://link", "title", "desc");
        AndroidSdkProvider.WeiXin_setAboutLink("http://other", "t2", "d2");
        assertEquals("http://link", AndroidSdkProvider.SHARE_TEXT);
        // Without a share backend the built-in WeChat path returns false here; callback 9 gets
        // "分享到微信朋友圈" first and "接收返回结果" last.
        assertFalse(AndroidSdkProvider.shareToWeixinFriends());
        assertEquals("9 分享到微信朋友圈", ShadowJniNative.CALLBACKS.get(0));
        assertEquals("9 接收返回结果", ShadowJniNative.CALLBACKS.get(ShadowJniNative.CALLBACKS.size() - 1));

        ShadowJniNative.CALLBACKS.clear();
        // A share backend answering true only for shareToWeixinCollect replaces the built-in path,
        // and the callback gets a single message.
        AndroidSdkProvider.setShareInterface((ShareInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ShareInterface.class}, (proxy, method, args) -> method.getName().equals("shareToWeixinCollect")));
        assertTrue(AndroidSdkProvider.shareToWeixinCollect());
        assertEquals(Arrays.asList("9 添加到微信收藏"), ShadowJniNative.CALLBACKS);
    }

    @Test
    public void loginAdsAndLifecycleFallBackOrForward() {
        List<String> calls = new ArrayList<>();
        // With no backends, login reports not logged in, ads are not ready and no Unity rewarded
        // video is shown.
        assertEquals("{\"login\":false}", AndroidSdkProvider.loginInfo());
        assertFalse(AndroidSdkProvider.UPLTV_isReady());
        assertFalse(AndroidSdkProvider.UnityAds_ShowRewardVideo());
        AndroidSdkProvider.setLoginCallBack(7);
        // Before any login backend is set, this answer produces no JNI callback even though id 7
        // was given.
        AndroidSdkProvider.onLoginCallback("early");
        assertTrue(ShadowJniNative.CALLBACKS.isEmpty());

        // One proxy serves as login, ads and lifecycle backend: it records each method name with
        // its first String argument, answers true for boolean methods and a logged-in JSON for
        // String methods.
        Object recorder = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {LoginInterface.class, AdsInterface.class, AppActivityLifeCycle.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args != null && args[0] instanceof String ? " " + args[0] : ""));
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == String.class ? "{\"login\":true}" : null;
                });
        AndroidSdkProvider.setLoginInterface((LoginInterface) recorder);
        AndroidSdkProvider.setShowAdsInterface((AdsInterface) recorder);
        // Set before startGame so the lifecycle backend sees onCreate, onStart and onResume.
        AndroidSdkProvider.setAppActivityLifeCycle((AppActivityLifeCycle) recorder);
        startGame();
        AndroidSdkProvider.startLogin("vivo");
        assertEquals("{\"login\":true}", AndroidSdkProvider.loginInfo());
        assertTrue(AndroidSdkProvider.UPLTV_isReady());
        AndroidSdkProvider.UPLTV_show("reward");
        AndroidSdkProvider.onLoginCallback("ok");
        // setLoginCallBack and onLoginCallback never reach the backend; the id is kept by the
        // provider and the answer goes to JNI callback 7.
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "startLogin vivo", "loginInfo", "isReady", "showAds reward"), calls);
        assertEquals(Arrays.asList("7 ok"), ShadowJniNative.CALLBACKS);
    }

    @Test
    public void gameScreenRegistersAndTakesTouchAndBackKey() {
        ActivityController<AppActivity> game = startGame();
        // onCreate made this screen the provider's activity.
        assertSame(game.get(), AndroidSdkProvider.getActivity());
        AndroidSdkProvider.setMultipleTouch(true);
        assertTrue(AndroidSdkProvider.isEnableMultipleTouch());
        AndroidSdkProvider.setMultipleTouch(false);
        assertFalse(AndroidSdkProvider.isEnableMultipleTouch());
        // Key code 4 leaves the screen running; code 6 with the same second argument finishes it.
        AndroidSdkProvider.platformProcessKeyEvent(4, 39);
        phone.run();
        assertFalse(game.get().isFinishing());
        AndroidSdkProvider.platformProcessKeyEvent(6, 39);
        phone.run();
        assertTrue(phone.events.contains("finished: AppActivity"));
    }

    @Test
    public void showDialogAndExitClosesTheGame() {
        startGame();
        // The phone taps the button labelled "确认" on the next dialog.
        phone.press.add("确认");
        AndroidSdkProvider.showDialogAndExit("账号异常");
        phone.run();
        assertTrue(phone.events.contains("dialog: 账号异常"));
        // Confirming stops the watcher service and finishes the game screen.
        assertTrue(phone.events.contains("service stopped: com.dorrira.app.gamewatcher.WatchService"));
        assertTrue(phone.events.contains("finished: AppActivity"));
    }

    @Test
    public void mainServiceCountsBoundClients() {
        ActivityController<AppActivity> game = startGame();
        // The bound game screen keeps MainService in the foreground; once destroy unbinds it, the
        // service leaves the foreground.
        assertTrue(MainService.isForeground());
        game.pause().stop().destroy();
        phone.run();
        assertFalse(MainService.isForeground());
        assertTrue(phone.events.contains("service unbound: MainService isForeground=false"));
    }
}
