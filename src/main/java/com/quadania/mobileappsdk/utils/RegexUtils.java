/*
 * Splits a string around a regular expression and returns an empty array for null or empty input,
 * where "".split(regex) would give a one-element array.
 */
package com.quadania.mobileappsdk.utils;

/**
 * Regex helpers.
 */
public final class RegexUtils {

    private RegexUtils() {
    }

    /**
     * The input split around the regex; an empty array for a null or empty input.
     */
    public static String[] getSplits(String input, String regex) {
        if (input == null || input.length() == 0) {
            return new String[0];
        }
        return input.split(regex);
    }
}
