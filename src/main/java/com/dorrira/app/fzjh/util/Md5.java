/*
 * Streams a file through MD5 in 8 KB chunks and returns the lowercase hex digest, turning any
 * failure into an empty string after logging it.
 */
package com.dorrira.app.fzjh.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5 {
    /** Hex MD5 of the file at path, or "" when it can't be read. */
    public static String md5sum(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // The loop ends when read returns -1 at end of file.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return MassUtil.toHex(digest.digest());
        } catch (Exception e) {
            Log.w("Md5", e.getMessage());
            // Callers comparing digests must treat "" as unreadable, since a real digest is never
            // empty.
            return "";
        } finally {
            IOUtil.closeSilently(in);
        }
    }
}
