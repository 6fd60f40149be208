/*
 * Holds base-data fields and refuses null keys and values.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import java.util.HashMap;

/**
 * A map of base-data fields that leaves out null values, so a field the device cannot give is
 * simply absent.
 */
public class GADCHashMap extends HashMap<String, Object> {

    @Override
    public Object put(String key, Object value) {
        // An ignored put keeps any earlier value for the key and returns it, just as put returns
        // the previous value.
        if (key == null || value == null) {
            return get(key);
        }
        return super.put(key, value);
    }
}
