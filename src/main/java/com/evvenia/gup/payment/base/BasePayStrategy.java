/*
 * Base class for payment strategies: it holds the pay map and host activity given at construction
 * and requires subclasses to implement doPay. The lifecycle and query hooks here do nothing, so a
 * strategy overrides only the ones it needs. startIntentPay is the shared path that hands a
 * payment over to WebPayActivity.
 */
package com.evvenia.gup.payment.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvenia.gup.payment.bean.GiantPayReq;
import com.evvenia.gup.payment.ui.WebPayActivity;
import com.evvenia.gup.payment.utils.ConstantsUtil;

import java.util.Map;

public abstract class BasePayStrategy implements IPay {

    protected Map<String, String> payMap;
    protected Activity activity;

    public BasePayStrategy(Map<String, String> payMap, Activity activity) {
        this.payMap = payMap;
        this.activity = activity;
    }


    public void makeUp(Map<String, String> payMap) {

    }

    public void getPaidList(Map<String, String> payPlatform) {

    }

    public void getAlreadyPayList(Map<String, String> payPlatform) {

    }

    public void onDestroy() {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onCreate(Activity activity) {
    }

    @Override
    public abstract void doPay(GiantPayReq req);


    public void querySkuDetailsAsync(Map<String, String> infoMap) {

    }


    /**
     * The bundle extras are copied first and the pay type is put after them, so a bundle entry
     * under the GIANT_PAY_TYPE key is overwritten by payType. The new-task flag is set on the
     * intent, and overridePendingTransition(0, 0) removes the switch animation.
     */
    public void startIntentPay(String payType, Bundle bundle) {
        Intent intent = new Intent(activity, WebPayActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra(ConstantsUtil.GIANT_PAY_TYPE, payType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
