/*
 * Holds the logged-in user's fields, set through setters and read by the game through getters or
 * as JSON from toString.
 */
package com.quadania.mobileappsdk.sdk;

import org.json.JSONObject;

/**
 * 当前登录用户的信息（给游戏读取）。
 */
public class GiantUserInfo {
    private String accid;
    private int channel;
    private String sign;
    private String token;
    private String entity;
    /**
     * extraData and gaplaySign have setters but no getters, so toString is the only way they are
     * read.
     */
    private String extraData;
    private String gaplaySign;

    public GiantUserInfo() {
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public void setGaplaySign(String gaplaySign) {
        this.gaplaySign = gaplaySign;
    }

    /**
     * JSON文本。
     */
    @Override
    public String toString() {
        // JSONObject.put with a null value removes the key, so unset string fields are missing
        // from the JSON, while channel always appears, as 0 when unset.
        JSONObject json = new JSONObject();
        try {
            json.put("accid", accid);
            json.put("channel", channel);
            json.put("sign", sign);
            json.put("token", token);
            json.put("entity", entity);
            // The JSON key is extra_data, not the field name.
            json.put("extra_data", extraData);
            json.put("gaplaySign", gaplaySign);
        } catch (Exception ignored) {
        }
        return json.toString();
    }
}
