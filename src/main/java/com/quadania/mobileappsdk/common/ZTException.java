/*
 * Supplies fixed user-facing failure texts: public constants named after the exception types they
 * describe, plus two builders for server and generic failures. Nothing here maps an exception to
 * its text; callers pick the constant.
 */
package com.quadania.mobileappsdk.common;

import android.text.TextUtils;

/**
 * Texts shown to the user for request failures, one per exception kind, and the server failure
 * text with its status code.
 */
public class ZTException {

    /**
     * The constants carry the simple names of the exception classes, so callers refer to them as
     * ZTException.SocketTimeoutException and so on.
     */
    public static final String RuntimeException = "系统繁忙，请稍后重试";
    public static final String SocketTimeoutException = "网络连接超时，请稍后重试";
    public static final String ConnectException = "网络连接失败，请检查网络设置";
    public static final String SocketException = "网络连接异常，请稍后重试";
    public static final String UnknownHostException = "网络不可用，请检查网络设置";
    public static final String IOException = "网络数据读取失败，请稍后重试";
    public static final String NullPointerException = "数据异常，请稍后重试";
    public static final String ClassCastException = "数据类型错误，请稍后重试";
    public static final String IllegalArgumentException = "请求参数错误";
    public static final String SecurityException = "缺少必要的权限，请检查应用权限";
    public static final String UnsupportedOperationException = "当前操作不支持";
    public static final String JSONException = "数据解析失败，请稍后重试";
    public static final String SuccessJSONException = "服务器返回数据格式有误";

    private static final String SERVER_FAIL = "服务器异常，请稍后重试";
    private static final String EXCEPTION = "请求异常，请稍后重试";

    private ZTException() {
    }

    /**
     * The server's detail followed by the status code, e.g. "账号或密码错误(403)". An empty detail
     * gives the generic server error text with the code.
     */
    public static String ServerFail(String detail, int code) {
        String text = TextUtils.isEmpty(detail) ? SERVER_FAIL : detail;
        // The code is always appended, e.g. ServerFail(null, 500) or ServerFail("", 500) gives
        // SERVER_FAIL followed by "(500)".
        return text + "(" + code + ")";
    }

    /**
     * The generic request error text.
     */
    public static String getExceptionStr() {
        return EXCEPTION;
    }
}
