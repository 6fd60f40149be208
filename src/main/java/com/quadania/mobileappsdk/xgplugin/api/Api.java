/*
 * Holds the push backend URLs as mutable statics. Each URL is the base
 * ZTConsts.Config.CONFIG_SDK_PUSH_URL plus a fixed path. The static block fills them when the
 * class is initialised, and refresh() rebuilds all five from the current base.
 */
package com.quadania.mobileappsdk.xgplugin.api;

import com.quadania.mobileappsdk.common.ZTConsts;

/**
 * URLs of the push backend, built on ZTConsts.Config.CONFIG_SDK_PUSH_URL. They are built when this
 * class is first used (the first push request), so a base set before that applies; refresh()
 * rebuilds them after the base has changed.
 */
public class Api {

    public static String PUSH_CONF;
    public static String PUSH_REG;
    public static String PUSH_BIND_ACCOUNT;
    public static String PUSH_SET_TAG;
    public static String PUSH_RECV_UPLOAD;

    static {
        refresh();
    }

    public static void refresh() {
        // The base is read once per call, so all five URLs share the same value. For example, base
        // B gives PUSH_REG = B + "/push/reg".
        String base = ZTConsts.Config.CONFIG_SDK_PUSH_URL;
        PUSH_CONF = base + "/push/conf";
        PUSH_REG = base + "/push/reg";
        PUSH_BIND_ACCOUNT = base + "/push/bind-account";
        PUSH_SET_TAG = base + "/push/set-tag";
        PUSH_RECV_UPLOAD = base + "/push/recv-upload";
    }
}
