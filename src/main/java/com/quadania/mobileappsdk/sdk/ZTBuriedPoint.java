/*
 * Builds analytics events and forwards them by reflection to a data SDK looked up by class name,
 * so this code runs whether or not that SDK is packaged. Each of the three public entry points
 * wraps send in a catch of Throwable, and the two typed ones first pack their arguments into a
 * JSON object. send needs the application context from ZTHttpService and drops the event when it
 * is not yet set.
 */
package com.quadania.mobileappsdk.sdk;

import android.content.Context;

import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.constant.PackageConstants;

import org.json.JSONObject;

/**
 * SDK埋点：通过反射交给数据SDK（GADCSDKApi.instance(ctx).event(eventId, data, 0, true)，0表示立即发送）。
 * 数据SDK不存在或出错时只记日志，从不抛出异常。
 */
public class ZTBuriedPoint {

    private static final String TAG = "ZTBuriedPoint";
    /** 客户端接口调用上报的事件码 */
    private static final String EVENT_CLIENT = "8001";
    /** 错误上报的事件码（与接口错误上报相同，字段ga_code/ga_msg） */
    private static final String EVENT_ERROR = "12003";

    /**
     * 上报事件。
     *
     * @param eventId  事件码
     * @param jsonData 事件数据（JSON文本，可为空）
     */
    public static void sdkBuriedPoint(String eventId, String jsonData) {
        try {
            send(eventId, jsonData);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().d(TAG, "sdkBuriedPoint " + eventId + " failed: " + e);
        }
    }

    /**
     * 客户端接口调用上报（事件8001）。
     *
     * @param type   上报类型
     * @param funcId 接口编号
     * @param result 0成功，-1失败
     * @param msg    说明（参数或结果）
     */
    public static void clientBuriedPoint8001(int type, String funcId, int result, String msg) {
        try {
            JSONObject data = new JSONObject();
            // org.json's put with a null value removes the key, so a null funcId or msg leaves
            // that field out of the event.
            data.put("ga_type", type);
            data.put("ga_func", funcId);
            data.put("ga_result", result);
            data.put("ga_msg", msg);
            send(EVENT_CLIENT, data.toString());
        } catch (Throwable e) {
            GiantSDKLog.getInstance().d(TAG, "clientBuriedPoint8001 " + funcId + " failed: " + e);
        }
    }

    /**
     * 客户端错误上报。
     *
     * @param gameId  游戏ID
     * @param errCode 错误码
     * @param msg     错误说明
     */
    public static void clientErrorBuriedPoint(String gameId, String errCode, String msg) {
        try {
            JSONObject data = new JSONObject();
            data.put("game_id", gameId);
            data.put("ga_code", errCode);
            data.put("ga_msg", msg);
            send(EVENT_ERROR, data.toString());
        } catch (Throwable e) {
            GiantSDKLog.getInstance().d(TAG, "clientErrorBuriedPoint " + errCode + " failed: " + e);
        }
    }

    private static void send(String eventId, String jsonData) throws Exception {
        Context ctx = ZTHttpService.getApplication();
        if (ctx == null) {
            GiantSDKLog.getInstance().d(TAG, "no context, event " + eventId + " dropped");
            return;
        }
        // Class.forName throws ClassNotFoundException when the data SDK is not packaged; the
        // caller's catch turns that into a debug log.
        Class<?> api = Class.forName(PackageConstants.GIANT_DATA_PLUGIN);
        // instance is static, so the receiver is null; its return value is the object on which
        // event is invoked.
        Object instance = api.getMethod("instance", Context.class).invoke(null, ctx);
        // The parameter types must match (String, String, int, boolean) exactly, or getMethod
        // throws NoSuchMethodException, which is also only logged.
        api.getMethod("event", String.class, String.class, int.class, boolean.class)
                .invoke(instance, eventId, jsonData, 0, true);
        GiantSDKLog.getInstance().d(TAG, "event " + eventId + " " + jsonData);
    }
}
