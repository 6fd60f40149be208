/*
 * Decides emptiness for values of any type by checking, in order, null, CharSequence length,
 * Collection and Map isEmpty, and array length; isNotEmpty is its negation, and any other object
 * counts as not empty.
 */
package com.quadania.mobileappsdk.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Emptiness checks for any object.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /**
     * True for null, an empty CharSequence, collection or map, or an empty array.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Array.getLength also covers primitive arrays, which a cast to Object[] would not, so new
        // int[0] is empty too.
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
