/*
 * Gson fills this object from the push config reply. code and msg are matched by field name, and
 * the "data" object goes into pushKey through @SerializedName.
 */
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

    public PushKeyEntity getPushKey() {
        return pushKey;
    }
}
