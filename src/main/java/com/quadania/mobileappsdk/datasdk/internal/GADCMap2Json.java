/*
 * Turns string-keyed maps into JSON object text. An entry that cannot be added is logged at debug
 * level and skipped, and a null or empty map gives {}.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import org.json.JSONObject;

import java.util.Map;

/**
 * Maps to JSON object text. Null keys and values are left out; strings stay strings, even when
 * they hold JSON text.
 */
public class GADCMap2Json {

    public static String mapO2Json(Map<String, Object> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                try {
                    // JSONObject.wrap converts maps, collections and arrays to JSON types and
                    // returns null for a type it cannot wrap; that value is then stored as its
                    // toString text.
                    Object value = JSONObject.wrap(entry.getValue());
                    json.put(entry.getKey(), value == null ? entry.getValue().toString() : value);
                } catch (Throwable e) {
                    GADCLog.d(e, "mapO2Json skips " + entry.getKey());
                }
            }
        }
        return json.toString();
    }

    public static String mapS2Json(Map<String, String> map) {
        JSONObject json = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                try {
                    // The catch sits inside the loop, so a bad entry loses only itself and not the
                    // rest of the map.
                    json.put(entry.getKey(), entry.getValue());
                } catch (Throwable e) {
                    GADCLog.d(e, "mapS2Json skips " + entry.getKey());
                }
            }
        }
        return json.toString();
    }
}
