/*
 * Turns an order string into an insertion-ordered map of string keys and values. parseUrl cuts a
 * URL down to its query, and parse accepts either a flat JSON object or the same query form. Both
 * go through parsePairs for the k=v&k=v split, so pairs are handled the same way on both paths.
 * Null input yields an empty map.
 */
package com.quadania.mobileappsdk.utils;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 解析支付参数
 * Values are returned as they are, without URL-decoding.
 */
public class ParseOrderUtils {

    /**
     * Parses the query of a URL: the part after the first '?', or the whole string when there is
     * no '?', without a "#fragment". Each pair is split at its first '=', so Base64 values keep
     * their padding.
     *
     * @return the pairs; empty, never null, when there are none
     */
    public static Map<String, String> parseUrl(String url) {
        if (url == null) {
            return new LinkedHashMap<String, String>();
        }
        String query = url;
        int question = query.indexOf('?');
        if (question >= 0) {
            query = query.substring(question + 1);
        }
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        return parsePairs(query);
    }

    /**
     * Parses a decoded order string: "k=v&k=v" (each pair split at its first '=', so
     * "package=Sign=WXPay" stays whole) or a flat JSON object.
     *
     * @return the pairs; empty, never null, when there are none
     */
    public static Map<String, String> parse(String order) {
        if (order == null) {
            return new LinkedHashMap<String, String>();
        }
        String trimmed = order.trim();
        // A leading brace after trimming chooses JSON; a JSON error keeps whatever keys were
        // copied before it, often none, and does not fall back to pair parsing.
        if (trimmed.startsWith("{")) {
            Map<String, String> map = new LinkedHashMap<String, String>();
            try {
                JSONObject json = new JSONObject(trimmed);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString turns numbers, booleans, nested objects and arrays into their
                    // string forms, so every value fits the String map.
                    map.put(key, json.optString(key));
                }
            } catch (Throwable e) {
            }
            return map;
        }
        return parsePairs(trimmed);
    }

    private static Map<String, String> parsePairs(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Empty pairs from "&&" are skipped, so "a=1&&b=" gives a=1 and b="". A key seen twice
        // keeps its first position but the last value, because LinkedHashMap.put replaces the
        // value in place.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                map.put(pair, "");
            } else {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }
}
