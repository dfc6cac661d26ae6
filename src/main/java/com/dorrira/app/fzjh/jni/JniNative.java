package com.dorrira.app.fzjh.jni;

import com.dorrira.app.fzjh.activity.LauncherActivity;

public class JniNative {

	public static native double getWebTime();

	public static native byte[] quickDecrypt(byte[] data, int key, int len);

	public static native String GetUserValue(String id);

	public static native String UpdateManagerGetVersion();

	public static native String OldTeaEncrypt(String source);

	public static native String TeaEncrypt(String source);

	public static native String TeaDecrypt(String source);

	public static native void ss(LauncherActivity context);

	public static native String doMd5ForHttpRequest(String nonce, String time);

	/**
	 * Runs the script-side function registered under handle nCallback, passing text; every
	 * *_CallFunc forwarder below uses this.
	 */
	public static native void CallFunc(int nCallback, String text);
}
