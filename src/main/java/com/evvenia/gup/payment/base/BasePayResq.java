/*
 * Mutable pay result shared by the pay callbacks: the order3rd of the request plus an optional
 * exception message, both null until set. GiantPayResp extends it for the platform result.
 */
package com.evvenia.gup.payment.base;

/**
 * 支付结果
 */
public class BasePayResq {

    private String order3rd;
    private String exceptionMsg;

    public BasePayResq() {
    }

    public String getOrder3rd() {
        return order3rd;
    }

    public void setOrder3rd(String order3rd) {
        this.order3rd = order3rd;
    }

    public String getExceptionMsg() {
        return exceptionMsg;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    @Override
    public String toString() {
        return "BasePayResq{order3rd='" + order3rd + "', exceptionMsg='" + exceptionMsg + "'}";
    }
}
