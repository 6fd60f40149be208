/*
 * Oversea cashier strategy. It records the game's current orientation in PayPlatformSdk and then
 * starts the pay page with type "1" and no request; req is never read.
 */
package com.evvenia.gup.payment.base;

import android.app.Activity;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.Map;

/**
 * 海外收银台支付策略(config.payment.method = "2")
 * The request is empty: the page URL is built from IZTLibBase.getPayInfo() by MethodsUtil, and the
 * result comes back from the page through pay://exit.
 */
public class OverseaPayStrategy extends BasePayStrategy {

    public OverseaPayStrategy(Map<String, String> payMap, Activity activity) {
        super(payMap, activity);
    }

    @Override
    public void doPay(GiantPayReq req) {
        GiantSDKLog.getInstance().d("GiantSdkPayBase", "OverseaPayStrategy:doPay");
        // Orientation is captured at pay time, so the pay screen follows the orientation the game
        // has at that moment.
        PayPlatformSdk.getInstance().setmIsHorizontalScreen(IZTLibBase.getInstance().isLandscape());
        startIntentPay("1", null);
    }
}
