/*
 * MD5 helpers that hex-encode digests in lower case: one hashes the app's first signing
 * certificate, the other hashes text. The signature helper turns every error into "", while encode
 * turns any failure into IllegalStateException.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * MD5 helpers: lower-case hex.
 */
public final class Md5Util {

    private Md5Util() {
    }

    /**
     * MD5 of the app's signing certificate, or "" when it cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static String getSignMd5Str() {
        try {
            Context ctx = Utils.getApp();
            if (ctx == null) {
                return "";
            }
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first signature is hashed; any further signers are ignored.
            return hex(MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray()));
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * MD5 of the UTF-8 bytes of the text (null counts as ""), as 32 lower-case hex digits.
     */
    public static String encode(String text) {
        try {
            // null is hashed like "", so encode(null) equals encode("").
            byte[] bytes = (text == null ? "" : text).getBytes("UTF-8");
            return hex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException("MD5 unavailable", e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The & 0xF strips sign extension: byte 0xF0 (-16) shifts to -1, which masks to 15,
            // giving "f0".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
