package com.quadania.mobileappsdk.sdk;

/**
 * 下单过程的通知。
 */
public interface ZTPayIntf {

    /** 开始下单 */
    void payStart();

    /** 下单结束，code为0表示下单成功、继续支付 */
    void payEnd(int code);
}
