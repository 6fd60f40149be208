/*
 * Collects one result as a public error code plus a JSON object that callers fill with put and
 * read with getJson_obj.
 */
package com.quadania.mobileappsdk.common;

import android.support.annotation.Keep;

import com.quadania.mobileappsdk.log.GiantSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One result for the game: an error code and a JSON payload. put never throws, so it can be called
 * outside any try.
 */
@Keep
public class ZTMessage {

    /**
     * Starts at 0 and is set directly by the code that builds the message.
     */
    public int errcode;

    private JSONObject json_obj = new JSONObject();

    public ZTMessage() {
    }

    /**
     * Adds a value to the payload. A null value removes the key.
     */
    public void put(String key, Object value) {
        if (key == null) {
            return;
        }
        try {
            if (value == null) {
                // Removing a key that is absent does nothing, so put(k, null) always leaves k out
                // of the payload.
                json_obj.remove(key);
            } else {
                json_obj.put(key, value);
            }
        } catch (JSONException e) {
            GiantSDKLog.getInstance().e("ZTMessage", "put " + key + " failed: " + e.getMessage());
        }
    }

    public JSONObject getJson_obj() {
        return json_obj;
    }

    public void setJson_obj(JSONObject json_obj) {
        // A null argument is replaced by an empty object, so getJson_obj never returns null. A
        // non-null object is kept by reference, so later changes through either holder are shared.
        this.json_obj = json_obj == null ? new JSONObject() : json_obj;
    }

    @Override
    public String toString() {
        return "ZTMessage{errcode=" + errcode + ", json=" + json_obj + "}";
    }
}
