/*
 * Platform pay result; it adds nothing to BasePayResq but gives the platform path its own type.
 */
package com.evvenia.gup.payment.bean;

import com.evvenia.gup.payment.base.BasePayResq;

/**
 * 支付结果(平台)
 */
public class GiantPayResp extends BasePayResq {

    public GiantPayResp() {
    }
}
