/*
 * Hashes text with MD5 over its UTF-8 bytes and spells the 16-byte digest as 32 lower-case hex
 * characters, two per byte with the high nibble first.
 */
package com.quadania.mobileappsdk.sdk;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具。
 */
public class Md5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 字符串UTF-8编码后的MD5，32位小写十六进制。
     */
    public static String strMD5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(Charset.forName("UTF-8")));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // The mask matters: for byte 0xAB (-85) the shift gives -6, and & 0xf turns that
                // into 10, so the pair is 'a' then 'b'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
                out[i * 2 + 1] = HEX[digest[i] & 0xf];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
