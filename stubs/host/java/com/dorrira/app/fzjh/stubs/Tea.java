/*
 * Stand-in for the cipher of the engine's native library, shared by ShadowJniNative and GameServer:
 * TEA (32 rounds) over 8-byte blocks with PKCS#7 padding, as Base64 text.
 */
package com.dorrira.app.fzjh.stubs;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Tea {
    private static final int DELTA = 0x9E3779B9;
    private static final int[] KEY = {0x66_7a_6a_68, 0x2d_73_74_75, 0x62_2d_6b_65, 0x79_2d_30_31};

    public static String encrypt(String plain) {
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        int pad = 8 - data.length % 8;
        ByteBuffer in = ByteBuffer.allocate(data.length + pad).put(data);
        for (int i = 0; i < pad; i++) in.put((byte) pad);
        in.flip();
        ByteBuffer out = ByteBuffer.allocate(in.limit());
        while (in.hasRemaining()) {
            int v0 = in.getInt(), v1 = in.getInt(), sum = 0;
            for (int i = 0; i < 32; i++) {
                sum += DELTA;
                v0 += ((v1 << 4) + KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + KEY[1]);
                v1 += ((v0 << 4) + KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + KEY[3]);
            }
            out.putInt(v0).putInt(v1);
        }
        return Base64.getEncoder().encodeToString(out.array());
    }

    /** The plain text, or "" when the text is not of this cipher. */
    public static String decrypt(String cipher) {
        try {
            ByteBuffer in = ByteBuffer.wrap(Base64.getDecoder().decode(cipher.trim()));
            if (in.limit() == 0 || in.limit() % 8 != 0) return "";
            ByteBuffer out = ByteBuffer.allocate(in.limit());
            while (in.hasRemaining()) {
                int v0 = in.getInt(), v1 = in.getInt(), sum = DELTA * 32;
                for (int i = 0; i < 32; i++) {
                    v1 -= ((v0 << 4) + KEY[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + KEY[3]);
                    v0 -= ((v1 << 4) + KEY[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + KEY[1]);
                    sum -= DELTA;
                }
                out.putInt(v0).putInt(v1);
            }
            int pad = out.get(out.limit() - 1);
            if (pad < 1 || pad > 8) return "";
            return new String(out.array(), 0, out.limit() - pad, StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
