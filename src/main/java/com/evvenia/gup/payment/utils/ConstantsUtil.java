package com.evvenia.gup.payment.utils;

/**
 * 支付常量
 */
public class ConstantsUtil {

    /**
     * String extra of WebPayActivity: "0" cashier page (default), "1" oversea, "2" ZTHT.
     */
    public static final String GIANT_PAY_TYPE = "giant_pay_type";

    /**
     * int extra of WebPayActivity: a pay state sent to the open page (onNewIntent).
     */
    public static final String GIANT_PAY_STATUS = "giant_pay_status";

    /**
     * Base URL of the cashier page (config.payment.method "0").
     */
    public static final String PAY_PAGE_URL = "https://sdk.ball.pay.example/app";

    /**
     * QQ wallet appId of the current order, set by QQPaySdk. Null after the process restarts.
     */
    public static String QQ_APPID;
}
