/*
 * Holds the result of a synchronous request; executeRequest swaps in a case-insensitive header map
 * that keeps the first value per name.
 */
package com.quadania.mobileappsdk.http.httpservice.response;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 同步请求的结果。
 */
public class ZTSynResponse {
    /** HTTP状态码 */
    public int code;
    /** 应答体文本 */
    public String body = "";
    /** 应答头（同名多值时取第一个） */
    public Map<String, String> headers = new LinkedHashMap<String, String>();

    @Override
    public String toString() {
        return "ZTSynResponse{code=" + code + ", headers=" + headers + ", body='" + body + "'}";
    }
}
