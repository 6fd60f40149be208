/*
 * Single-method contract for pay strategies: each implementation starts one payment from the given
 * request.
 */
package com.evvenia.gup.payment.base;

import com.evvenia.gup.payment.bean.GiantPayReq;

/**
 * 支付方式
 */
public interface IPay {

    void doPay(GiantPayReq req);
}
