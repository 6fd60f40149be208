package com.quadania.mobileappsdk.xgplugin.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of the push config request: {"code":0,"msg":"ok","data":{vendor keys}}.
 */
public class PushStateEntity implements Serializable {

    private int code;
    private String msg;
    @SerializedName("data")
    private PushKeyEntity pushKey;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public PushKeyEntity getPushKey() {
        return pushKey;
    }

    public void setPushKey(PushKeyEntity pushKey) {
        this.pushKey = pushKey;
    }
}
