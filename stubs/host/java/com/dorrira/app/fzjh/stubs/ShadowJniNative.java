/*
 * Stand-in for the engine's native library behind JniNative (libcocos2dlua isn't here): a
 * Robolectric shadow named in robolectric.properties. The ciphers are Tea, shared with GameServer;
 * CallFunc hands the text to the scripts' side, which prints it.
 */
package com.dorrira.app.fzjh.stubs;

import com.dorrira.app.fzjh.activity.LauncherActivity;
import com.dorrira.app.fzjh.jni.JniNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Implements(JniNative.class)
public class ShadowJniNative {
    /** "handle text" of each CallFunc, in order. */
    public static final List<String> CALLBACKS = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected static double getWebTime() {
        return System.currentTimeMillis() / 1000.0;
    }

    @Implementation
    protected static String GetUserValue(String id) {
        return "";
    }

    @Implementation
    protected static String UpdateManagerGetVersion() {
        return "1.0.0";
    }

    @Implementation
    protected static String OldTeaEncrypt(String text) {
        return Tea.encrypt(text);
    }

    @Implementation
    protected static String TeaEncrypt(String text) {
        return Tea.encrypt(text);
    }

    @Implementation
    protected static String TeaDecrypt(String text) {
        return Tea.decrypt(text);
    }

    @Implementation
    protected static void ss(LauncherActivity activity) {
        LauncherActivity.startGameNN(activity);
    }

    @Implementation
    protected static String doMd5ForHttpRequest(String nonce, String time) {
        return Tea.md5(nonce + time);
    }

    @Implementation
    protected static void CallFunc(int handle, String text) {
        System.out.println("callback " + handle + " " + text);
        CALLBACKS.add(handle + " " + text);
    }
}
