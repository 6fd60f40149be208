/*
 * Contract for a versioned service that reports its version and two service URLs, converts a
 * channel account and reports the outcome through ZTConvertSimple, and places an order for a
 * ZTPayInfo, reporting start and end through ZTPayIntf.
 */
package com.quadania.mobileappsdk.sdk;

import android.app.Activity;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTPayInfo;

import java.util.HashMap;

/**
 * 渠道登录转换与下单服务的接口（按服务版本实现）。
 */
public interface QuadaNiaListener {

    int getCurrentVersion();

    String getPayUrl();

    String getConvertUrl();

    void convertAccount(Activity activity, IZTLibBase ztBase, HashMap<String, Object> extraMap,
                        HashMap<String, Boolean> controlSuccessMap, ZTConvertSimple listener);

    void payQuadaNia(Activity activity, ZTPayInfo payInfo, IZTLibBase libBase, ZTPayIntf payIntf);
}
