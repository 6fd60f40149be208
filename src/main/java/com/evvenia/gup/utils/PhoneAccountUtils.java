/*
 * Replaces the middle four characters of an 11-character string with asterisks.
 */
package com.evvenia.gup.utils;

/**
 * Masks a phone number for display.
 */
public class PhoneAccountUtils {

    /**
     * "13812345678" → "138****5678": keeps the first 3 and last 4 digits of an 11-digit number.
     * null gives "", other lengths are returned unchanged.
     */
    public static String getFormatPhoneNum(String phone) {
        if (phone == null) {
            return "";
        }
        // Other lengths, such as "+8613812345678" (14 characters), come back unmasked.
        if (phone.length() != 11) {
            return phone;
        }
        // substring(7) keeps indexes 7 to 10, the last four characters.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
