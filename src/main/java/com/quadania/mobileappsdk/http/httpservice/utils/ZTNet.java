/*
 * Reports whether a connected active network exists and fails open: false comes only from a
 * ConnectivityManager reporting no active or no connected network.
 */
package com.quadania.mobileappsdk.http.httpservice.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态。
 */
public class ZTNet {

    /**
     * 当前是否有可用网络。无Context、取不到连接服务或缺少ACCESS_NETWORK_STATE权限时按在线处理。
     */
    public static boolean isOnline(Context context) {
        if (context == null) {
            return true;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return true;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable e) {
            return true;
        }
    }
}
