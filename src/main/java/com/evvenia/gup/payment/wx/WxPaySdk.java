/*
 * Starts a WeChat in-app payment from an order that arrives Base64-encoded under the payMap key
 * wxstr. The decoded text is parsed into a map, and its appid, partnerid, prepayid, noncestr,
 * timestamp, package and sign fill a PayReq. doPay runs synchronously and shows Toasts, so it must
 * be called on a thread with a Looper, normally the UI thread.
 */
package com.evvenia.gup.payment.wx;

import android.app.Activity;
import android.util.Base64;
import android.widget.Toast;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BasePayStrategy;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ParseOrderUtils;

import java.util.Map;

public class WxPaySdk extends BasePayStrategy {

    public WxPaySdk(Map<String, String> payMap, Activity act) {
        super(payMap, act);
    }

    @Override
    public void doPay(GiantPayReq mGiantPayReq) {
        GiantSDKLog.getInstance().i("GiantSdkPayExtend", "WxPaySdk:doPay-wxpay dopay");
        String wxstr = payMap.get("wxstr");
        // An absent or empty order ends with a toast only; PayPlatformSdk gets no callback on this
        // path.
        if (wxstr == null || wxstr.length() <= 0) {
            Toast
                    .makeText(
                            activity,
                            ResourceUtil.getStringForResName(
                                    activity,
                                    "evvenia_pay_string_toast_order_Invalid"),
                            Toast.LENGTH_SHORT).show();
            return;
        }
        byte[] decoded = Base64.decode(wxstr, 0);
        String order = new String(decoded);
        Map<String, String> orderMap = ParseOrderUtils.parse(order);
        // The third argument turns on signature checking in the open SDK.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, orderMap.get("appid"), true);
        api.registerApp(orderMap.get("appid"));
        if (!api.isWXAppInstalled()) {
            Toast.makeText(activity, ResourceUtil.getStringForResName(
                    activity, "evvenia_pay_string_toast_notinstall_wx"),
                    Toast.LENGTH_SHORT).show();
            // Unlike the empty-order case, a missing app is also reported to PayPlatformSdk, with
            // code 50.
            PayPlatformSdk.getInstance().callback("退出支付", 50);
        } else {
            PayReq req = new PayReq();
            req.appId = orderMap.get("appid");
            req.partnerId = orderMap.get("partnerid");
            req.prepayId = orderMap.get("prepayid");
            req.nonceStr = orderMap.get("noncestr");
            req.timeStamp = orderMap.get("timestamp");
            req.packageValue = orderMap.get("package");
            req.sign = orderMap.get("sign");
            // The appid is stored in PayPlatformSdk before the request goes out.
            PayPlatformSdk.getInstance().setAppid(orderMap.get("appid"));
            // Only whether the request was handed off is logged; this method does not handle the
            // payment result.
            boolean isSent = api.sendReq(req);
            GiantSDKLog.getInstance().i("GiantSdkPayExtend", "WxPaySdk:doPay-" + isSent);
        }
    }

}
