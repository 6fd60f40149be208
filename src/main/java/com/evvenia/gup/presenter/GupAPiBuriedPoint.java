/*
 * Sends an API error to ZTBuriedPoint.sdkBuriedPoint under the fixed event id 12003 as a JSON
 * string holding ga_code and ga_msg. Any Throwable is swallowed.
 */
package com.evvenia.gup.presenter;

import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;

import org.json.JSONObject;

/**
 * 注释：接口错误埋点
 *
 */
public final class GupAPiBuriedPoint {
    /**
     * 接口错误的数据上报
     */
    public static void sdkBuriedPoint(String code, String msg) {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("ga_code", code);
            jsonData.put("ga_msg", msg);
            ZTBuriedPoint.sdkBuriedPoint("12003", jsonData.toString());
        } catch (Throwable throwable) {
        }
    }
}
