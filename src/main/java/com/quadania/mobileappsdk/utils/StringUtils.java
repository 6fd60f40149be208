/*
 * Null-tolerant string helpers: getUnNullString maps null to an empty string, and isEmpty treats
 * null and zero-length sequences alike.
 */
package com.quadania.mobileappsdk.utils;

/**
 * String helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The string, or "" for null.
     */
    public static String getUnNullString(String s) {
        return s == null ? "" : s;
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
