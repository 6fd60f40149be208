/*
 * QQ wallet strategy. doPay reads the Base64 "qqstr" entry from the pay map given at construction,
 * not from req, then decodes it and parses it into order fields. The appId is stored in the static
 * ConstantsUtil.QQ_APPID, which CallbackActivity later uses to read the result. A PayApi is filled
 * from the fields and executed through IOpenApi.
 */
package com.evvenia.gup.payment.qq;

import android.app.Activity;
import android.util.Base64;

import com.evvenia.gup.payment.base.BasePayStrategy;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.evvenia.gup.payment.utils.ConstantsUtil;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ParseOrderUtils;

import java.util.Map;

public class QQPaySdk extends BasePayStrategy{
    public QQPaySdk(Map<String, String> payMap, Activity activity) {
        super(payMap, activity);
    }
    private String order;
    @Override
    public void doPay(GiantPayReq req) {
        GiantSDKLog.getInstance().i("GiantSdkPayExtend", "QQPaySdk:doPay-qq dopay");
        order = payMap.get("qqstr");
        // The decoded bytes become a string in the platform default charset before they are
        // parsed.
        byte[] decoded = Base64.decode(order, Base64.DEFAULT);
        Map<String, String> mapOrder = ParseOrderUtils.parse(new String(decoded));
        ConstantsUtil.QQ_APPID = mapOrder.get("appId");
        IOpenApi openApi = OpenApiFactory.getInstance(activity, ConstantsUtil.QQ_APPID);
        PayApi api = new PayApi();
        api.appId = ConstantsUtil.QQ_APPID;
        // Missing values default here: serialNumber to "1" and pubAccHint to "".
        api.serialNumber = mapOrder.get("serialNumber") == null ? "1" : mapOrder.get("serialNumber");
        api.callbackScheme = mapOrder.get("callbackScheme");
        api.tokenId = mapOrder.get("tokenId");
        api.pubAcc = mapOrder.get("pubAcc");
        api.pubAccHint = mapOrder.get("pubAccHint") == null ? "" : mapOrder.get("pubAccHint");
        api.nonce = mapOrder.get("nonce");
        // timestamp must be integer text. If it is missing or not a number, Integer.valueOf throws
        // NumberFormatException.
        api.timeStamp = Integer.valueOf(mapOrder.get("timestamp"));
        api.bargainorId = mapOrder.get("bargainorId");
        api.sig = mapOrder.get("sign");
        api.sigType = mapOrder.get("sigType");
        // When checkParams fails, nothing is executed and no callback is sent.
        if (api.checkParams()) {
            openApi.execApi(api);
        }
    }


}
