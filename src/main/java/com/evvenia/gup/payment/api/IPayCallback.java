package com.evvenia.gup.payment.api;

import com.evvenia.gup.payment.base.BasePayResq;

/**
 * Result of one PayPlatformSdk.pay call. Called at most once per call, with a non-null resp.
 */
public interface IPayCallback {

    /**
     * @param errCode pay state: 10 paid, 20 failed, 50 cancelled, 60 pending, 70/80 reserved
     * @param resp    order3rd of the request and an optional message
     */
    void onPayResp(int errCode, BasePayResq resp);
}
