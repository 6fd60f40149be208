/*
 * Plain holder filled by ParseJson.parseJson4; toString prints only openid and account, leaving
 * token and message out of its text.
 */
package com.quadania.mobileappsdk.sdk;

import com.quadania.mobileappsdk.common.ZTMessage;

/**
 * 登录转换得到的账号信息。
 */
public class ZTSDK {
    public String openid;
    public String token;
    public String account;
    /** 调用方要求自行发送登录消息（"send_message"）时，这里是未发送的登录消息 */
    public ZTMessage message;

    @Override
    public String toString() {
        return "ZTSDK{openid='" + openid + "', account='" + account + "'}";
    }
}
