/*
 * Holds one received HTTP response for ZTAsynCallback: status code, reason phrase, body text and
 * headers. Every field defaults to empty, not null, so readers need no null checks.
 */
package com.quadania.mobileappsdk.http.httpservice.response;

import java.util.Map;
import java.util.TreeMap;

/**
 * 一次HTTP应答的内容。任何HTTP状态（含4xx/5xx）只要有应答体都以此交给回调的onSuccess。
 */
public class ZTHttpBaseBean {
    /** HTTP状态码 */
    public int errorCode;
    /** 应答体文本，无内容时为"" */
    public String rawResponse = "";
    /** HTTP状态描述（reason phrase） */
    public String errorMsg = "";
    /** 应答头：名称与收到的一致，查找时不分大小写（HTTP头名本不分大小写），同名多值时取第一个 */
    public Map<String, String> rawHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    /**
     * errorCode holds the HTTP status even on success, e.g. 200, and the text includes the whole
     * body.
     */
    @Override
    public String toString() {
        return "ZTHttpBaseBean{" +
                "errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                ", rawHeaders=" + rawHeaders +
                ", rawResponse='" + rawResponse + '\'' +
                '}';
    }
}
