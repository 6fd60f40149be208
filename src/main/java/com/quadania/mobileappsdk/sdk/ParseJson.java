/*
 * Turns the login-conversion reply into a ZTSDK: entity and its openid must be present, while a
 * missing account or top-level token becomes an empty string through optString.
 */
package com.quadania.mobileappsdk.sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析登录转换服务的应答。
 */
public class ParseJson {

    /**
     * openid、account取自entity，token取自顶层。缺少entity或openid时抛出JSONException。
     */
    public static ZTSDK parseJson4(JSONObject resp) throws JSONException {
        ZTSDK sdk = new ZTSDK();
        JSONObject entity = resp.getJSONObject("entity");
        sdk.openid = entity.getString("openid");
        sdk.account = entity.optString("account");
        sdk.token = resp.optString("token");
        return sdk;
    }
}
