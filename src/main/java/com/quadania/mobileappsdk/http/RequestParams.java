/*
 * Keeps request parameters in insertion order and renders them as a URL-encoded query string.
 */
package com.quadania.mobileappsdk.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按加入顺序保存。值为null的参数不保存（签名与实际发送的参数保持一致）。
 */
public class RequestParams extends LinkedHashMap<String, String> {

    public RequestParams() {
        super();
    }

    @Override
    public String put(String key, String value) {
        if (value == null) {
            // Putting null removes the key and returns its old value, where a plain LinkedHashMap
            // would store the null.
            return remove(key);
        }
        return super.put(key, value);
    }

    public String put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    /**
     * "k=v&k2=v2" 形式，键和值按UTF-8做URL编码。
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Example: ("a b", "x&y") becomes a+b=x%26y, since URLEncoder writes a space as +.
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        if (s == null) {
            // A null key, which the map allows, renders as an empty name.
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
