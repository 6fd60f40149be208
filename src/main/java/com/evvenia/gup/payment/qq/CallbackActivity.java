/*
 * Activity that receives the QQ payment result. IOpenApi parses the incoming intent and calls back
 * onOpenResponse, which closes the activity and reports a status to the pay page. It reads
 * ConstantsUtil.QQ_APPID, which QQPaySdk.doPay sets from the order, so a payment must have started
 * first. Results arriving as a fresh launch or as a new intent are handled the same way.
 */
package com.evvenia.gup.payment.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.utils.ConstantsUtil;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;
import com.quadania.mobileappsdk.log.GiantSDKLog;

public class CallbackActivity extends Activity implements IOpenApiListener {
    IOpenApi openApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GiantSDKLog.getInstance().d("GiantSdkPayBase", "CallbackActivity:onCreate");
        try {
            openApi = OpenApiFactory.getInstance(this, ConstantsUtil.QQ_APPID);
            openApi.handleIntent(getIntent(), this);
        } catch (Throwable e) {
            // no response could be read: finishes and tells the page as for a null response
            onOpenResponse(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GiantSDKLog.getInstance().d("GiantSdkPayBase", "CallbackActivity:onNewIntent");
        try {
            // The activity's intent is replaced so that later getIntent calls return this newest
            // result.
            setIntent(intent);
            openApi = OpenApiFactory.getInstance(this, ConstantsUtil.QQ_APPID);
            openApi.handleIntent(intent, this);
        } catch (Throwable e) {
            // no response could be read: finishes and tells the page as for a null response
            onOpenResponse(null);
        }
    }

    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        GiantSDKLog.getInstance().d("GiantSdkPayBase", "CallbackActivity:onOpenResponse");
        // finish is called before the status is reported. It only schedules the close, so the code
        // below still runs.
        finish();
        // Status mapping: success gives 10, and retCode -1 gives 50. Any other retCode, such as
        // -2, gives "支付失败-2" with 20. A null response ("(01)") and a non-pay response ("(02)")
        // also give 20.
        if (baseResponse == null) {
            PayPlatformSdk.getInstance().updatePageStatus("支付失败(01)", 20);
        } else if (baseResponse instanceof PayResponse) {
            // 支付的回调
            PayResponse response = (PayResponse) baseResponse;
            if (response.isSuccess()) {
                // 支付成功
                PayPlatformSdk.getInstance().updatePageStatus("支付成功", 10);
            } else {
                // 支付失败
                if (response.retCode == -1) {
                    PayPlatformSdk.getInstance().updatePageStatus("支付失败", 50);
                } else {
                    PayPlatformSdk.getInstance().updatePageStatus("支付失败" + response.retCode, 20);
                }
            }
        } else {
            PayPlatformSdk.getInstance().updatePageStatus("支付失败(02)", 20);
        }

    }
}
