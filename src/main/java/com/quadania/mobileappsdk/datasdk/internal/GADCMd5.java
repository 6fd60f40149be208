/*
 * Builds MD5 signatures. The event sign concatenates the values and the request sign joins
 * key=value pairs; both feed the same hex digest, which turns the 16 MD5 bytes into 32 lower-case
 * hex characters. Copying into a TreeMap sorts the keys, so the result does not depend on the
 * caller's map order. A null key makes that copy throw.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signatures of the data SDK's requests (the data server checks them the same way).
 */
public class GADCMd5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Event sign: MD5 of the values joined in ascending key order; null values are skipped.
     */
    public static String md5(Map<String, String> value) {
        StringBuilder sb = new StringBuilder();
        if (value != null) {
            // Example: {b="2", a="1"} is hashed as the text "12", with no separator between
            // values.
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(value).entrySet()) {
                if (entry.getValue() != null) {
                    sb.append(entry.getValue());
                }
            }
        }
        return md5(sb.toString());
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text hashes like the empty string.
            byte[] bytes = digest.digest((text == null ? "" : text).getBytes(Charset.forName("UTF-8")));
            char[] out = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // The mask is needed because Java bytes are signed. For 0xA7 (-89), -89 >> 4 is -6
                // and -6 & 0x0F is 10, so the pair is a then 7.
                out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
                out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
            }
            return new String(out);
        } catch (Exception e) {
            throw new IllegalStateException("MD5 not available", e);
        }
    }

    /**
     * Request sign: MD5 of "k1=v1&k2=v2..." in ascending key order, without the "sign" key; null
     * values are skipped (they are not sent either).
     */
    public static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
                // Example: {b=2, a=1, sign=x, c=null} is hashed as a=1&b=2.
                if ("sign".equals(entry.getKey()) || entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return md5(sb.toString());
    }
}
