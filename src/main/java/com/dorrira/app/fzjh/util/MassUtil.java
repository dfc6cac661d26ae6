/*
 * Byte helpers: MD5 to lowercase hex, PNG encoding of a bitmap, and a check that the installed
 * package carries at least one signing certificate. Md5 reuses toHex for file digests.
 */
package com.dorrira.app.fzjh.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;

public class MassUtil {

    /**
     * Each byte becomes two lowercase hex digits; masking with 0xff keeps a negative byte such as
     * -1 from widening to ffffffff, so it prints "ff".
     */
    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** Hex MD5 of data. */
    public static String encryptionMD5(byte[] data) {
        try {
            // Every Java platform must provide MD5, so the wrapped exception is not expected; the
            // result is 32 hex chars, the shape the tests match with [0-9a-f]{32}.
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bitmap as PNG bytes; the bitmap is recycled when asked. */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the encoder ignores the quality 100.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            // Recycling comes after compress has already written the pixels to out; the caller
            // must not draw bmp afterwards.
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /** Refuses a payment from a package that carries no signing certificate. */
    public static void checkSignature(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new SecurityException("package not found", e);
        }
        // The SecurityException goes to whoever called, as unsignedPackageCannotPay expects from a
        // purchase.
        if (info.signatures == null || info.signatures.length == 0) {
            throw new SecurityException("package is not signed");
        }
    }
}
