/*
 * Keeps string settings in a thread-safe map that callers fill with set or putAll and read with
 * get, and getProps gives the reporting code a snapshot of the instance that
 * IZTLibBase.getUserInfo returns. Null keys are ignored everywhere and a null value deletes its
 * key, so the map only ever holds non-null strings.
 */
package com.quadania.mobileappsdk.common;

import android.support.annotation.Keep;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Key/value store of the configuration (assets/ztsdk_config.properties), the startup switches and
 * the login state. Built by reflection from this class name, so the no-arg constructor and
 * set(String, String) stay public.
 */
@Keep
public class ZTUserInfo {

    /**
     * ConcurrentHashMap throws on a null key or value, which is why every method below filters out
     * nulls before it touches the map.
     */
    private final Map<String, String> props = new ConcurrentHashMap<String, String>();

    public ZTUserInfo() {
    }

    /**
     * The value, or null when the key is not set.
     */
    public String get(String key) {
        if (key == null) {
            return null;
        }
        return props.get(key);
    }

    /**
     * Stores a value. A null value removes the key, so get returns null afterwards.
     */
    public void set(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            props.remove(key);
        } else {
            props.put(key, value);
        }
    }

    /**
     * Copies every non-null entry, for example a loaded java.util.Properties.
     */
    public void putAll(Map<?, ?> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                // String.valueOf turns entries that are not strings into text, so an Integer 3 is
                // stored as "3".
                props.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
    }

    /**
     * A copy of the current instance's entries (empty when there is none), serialised by Gson into
     * the init report.
     */
    public static Object getProps() {
        ZTUserInfo info = IZTLibBase.getUserInfo();
        if (info == null) {
            return new HashMap<String, String>();
        }
        return new HashMap<String, String>(info.props);
    }
}
