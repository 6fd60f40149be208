/*
 * Parses text into a Date with a DateFormat supplied by the caller, and returns null for null
 * text, a null format or any parse failure.
 */
package com.quadania.mobileappsdk.utils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Date parsing.
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * The parsed date, or null when the text is null or does not parse.
     */
    public static Date string2Date(String time, DateFormat format) {
        if (time == null || format == null) {
            return null;
        }
        try {
            // DateFormat instances are not thread-safe and callers share static ones.
            synchronized (format) {
                return format.parse(time);
            }
        } catch (Exception e) {
            // ParseException and anything else the format throws all map to null.
            return null;
        }
    }
}
