/*
 * Default strategy that sends a payment to the web pay page. doPay first checks the fee and sets
 * the screen orientation. It then builds one parameter map with a sign, wraps it in a single-item
 * list under "payCoreList", and opens WebPayActivity with pay type "0".
 */
package com.evvenia.gup.payment.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.Md5Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description：默认支付策略
 */
public class DefaultPayStrategy extends BasePayStrategy {


    public DefaultPayStrategy(Map<String, String> payMap, Activity activity) {
        super(payMap, activity);
    }


    @Override
    public void doPay(GiantPayReq req) {
        // The fee must be non-empty and must parse as a float. For example, "6.00" passes, while
        // "" or "6元" returns error code 20 and stops the payment.
        if (TextUtils.isEmpty(req.getFee())) {
            GiantSDKLog.getInstance().e("GiantSdkPayBase", "DefaultPayStrategy:doPay-金额不能为空");
            PayPlatformSdk.getInstance().callback("金额有误", 20);
            return;
        } else {
            try {
                Float.valueOf(req.getFee());
            } catch (Exception e) {
                GiantSDKLog.getInstance().e("GiantSdkPayBase", "DefaultPayStrategy:doPay-传入的金额格式有误");
                PayPlatformSdk.getInstance().callback("金额有误", 20);
                return;
            }
        }
        //1 竖屏, 2 横屏
        if ("1".equals(req.getViewtype())) {
            PayPlatformSdk.getInstance().setmIsHorizontalScreen(false);
        } else if ("2".equals(req.getViewtype())) {
            PayPlatformSdk.getInstance().setmIsHorizontalScreen(true);
        }
        List<Map<String, String>> payList = new ArrayList<Map<String, String>>();
        payList.add(getPayMap(req));
        Bundle bundle = new Bundle();
        // The cast works because ArrayList is Serializable.
        bundle.putSerializable("payCoreList", (Serializable) payList);
        try {
            // Any failure while reading the recommend setting is ignored, so the payment still
            // goes ahead without a dcversion.
            PayPlatformSdk.getInstance().setDcversion(IZTLibBase.getPayInfo().getMpayrecomm());
        } catch (Throwable e) {

        }
        startIntentPay("0", bundle);

    }


    private Map<String, String> getPayMap(GiantPayReq platform) {
        Map<String, String> payMap = new HashMap<>(16);
        payMap.put("appid", platform.getAppid());
        payMap.put("fee", platform.getFee());
        if (!TextUtils.isEmpty(platform.getNotify())) {
            payMap.put("notify", platform.getNotify());
        }
        payMap.put("order3rd", platform.getOrder3rd());
        payMap.put("pid", platform.getPid());
        payMap.put("timestamp", platform.getTimestamp());
        // A sign is computed only when the caller did not supply one. Its keys run in alphabetical
        // order, the merchant key is appended with no separator, and the whole string is
        // MD5-hashed. notify, uid, v and viewtype are always part of the signed text, while
        // subject and paypeople are added only when non-empty. For example, subject "gem" inserts
        // "&subject=gem" between pid and "&ter=android".
        if (TextUtils.isEmpty(platform.getSign())) {
            String subject = "";
            String paypeople = "";
            if (!TextUtils.isEmpty(platform.getSubject())) {
                subject = "&subject=" + platform.getSubject();
            }
            if (!TextUtils.isEmpty(platform.getPaypeople())) {
                paypeople = "&paypeople=" + platform.getPaypeople();
            }
            String sign = "appid=" + platform.getAppid() +
                    "&fee=" + platform.getFee() +
                    "&notify=" + platform.getNotify() +
                    "&order3rd=" + platform.getOrder3rd() +
                    paypeople +
                    "&pid=" + platform.getPid() +
                    subject +
                    "&ter=android";
            sign += "&timestamp=" + platform.getTimestamp() +
                    "&uid=" + platform.getUid() +
                    "&v=" + platform.getVersion() +
                    "&viewtype=" + platform.getViewtype();

            sign += platform.getKey();
            sign = Md5Util.encode(sign);
            payMap.put("sign", sign);
        } else {
            payMap.put("sign", platform.getSign());
        }

        // Optional fields go into the map only when non-empty. uid is signed in every case but is
        // sent only when it has a value.
        if (!TextUtils.isEmpty(platform.getSubject())) {
            payMap.put("subject", platform.getSubject());
        }

        if (!TextUtils.isEmpty(platform.getPaypeople())) {
            payMap.put("paypeople", platform.getPaypeople());
        }
        if (!TextUtils.isEmpty(platform.getUid())) {
            payMap.put("uid", platform.getUid());
        }

        //设置终端参数
        payMap.put("ter", "android");
        payMap.put("v", platform.getVersion());
        payMap.put("viewtype", platform.getViewtype());
        return payMap;
    }


}
