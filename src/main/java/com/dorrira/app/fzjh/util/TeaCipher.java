/*
 * Thin instance wrapper that hands string encryption and decryption straight to the JniNative
 * TeaEncrypt and TeaDecrypt calls, adding no logic of its own.
 */
package com.dorrira.app.fzjh.util;

import android.content.Context;

import com.dorrira.app.fzjh.jni.JniNative;

public class TeaCipher {
    private Context context;
    
    public TeaCipher(Context context) {
        this.context = context;
    }

    public String decrypt(String source) {
        return JniNative.TeaDecrypt(source);
    }
    
    public String encrypt(String source) {
        return JniNative.TeaEncrypt(source);
    }
}
