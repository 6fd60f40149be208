/*
 * Holds the query-parameter keys that ApiImpl uses for its push requests, the company value sent
 * with them, and one plugin class name for reflective loading.
 */
package com.quadania.mobileappsdk.xgplugin.api;

public class PushConstant {
    public static String GAME_ID = "game_id";
    public static String CHANNEL_ID = "channel_id";
    public static String COMPANY = "company";
    public static String DEVICE_TOKEN = "devicetoken";
    public static String TOKEN = "token";
    public static String OS = "os";
    public static String IMEI = "imei";
    public static String VERSION = "version";
    public static String OPENID = "openid";
    public static String PUSH_ID = "push_id";
    public static String RECV_TYPE = "recv_type";
    public static String PACKAGE = "package";
    public static String TAG = "tag";

    /**
     * Sent as the company value in registration, bind-account and tag requests.
     */
    public static final String TP_NS = "tpns";
    public static final String PLUGIN_PUSH_OPPO = "com.quadania.mobileappsdk.xgplugin.oppo.ZTXGOppo";
}
