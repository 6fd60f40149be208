/*
 * Holds the push credentials for the Tencent push service and for the Huawei, Xiaomi, Meizu, OPPO
 * and vivo channels as one serializable bean with plain getters and setters, so the whole set can
 * be handed around or stored as a single object.
 */
package com.quadania.mobileappsdk.xgplugin.entity;

import java.io.Serializable;

/**
 * push各厂商key
 */
public class PushKeyEntity implements Serializable {
    //腾讯access_id
    private String access_id;
    //腾讯access_key
    private String access_key;
    //华为App Id
    private String hw_app_id;
    //小米App Id
    private String xm_app_id;
    //小米App key
    private String xm_app_key;
    //魅族App Id
    private String mz_app_id;
    //魅族App Key
    private String mz_app_key;
    //oppo app_key
    private String op_app_key;
    //oppo secret
    private String op_app_secret;
    //vivo AppId
    private String vv_app_id;
    //vivo AppKey
    private String vv_app_key;

    public String getAccess_id() {
        return access_id;
    }

    public void setAccess_id(String access_id) {
        this.access_id = access_id;
    }

    public String getAccess_key() {
        return access_key;
    }

    public void setAccess_key(String access_key) {
        this.access_key = access_key;
    }

    public String getHw_app_id() {
        return hw_app_id;
    }

    public void setHw_app_id(String hw_app_id) {
        this.hw_app_id = hw_app_id;
    }

    public String getXm_app_id() {
        return xm_app_id;
    }

    public void setXm_app_id(String xm_app_id) {
        this.xm_app_id = xm_app_id;
    }

    public String getXm_app_key() {
        return xm_app_key;
    }

    public void setXm_app_key(String xm_app_key) {
        this.xm_app_key = xm_app_key;
    }

    public String getMz_app_id() {
        return mz_app_id;
    }

    public void setMz_app_id(String mz_app_id) {
        this.mz_app_id = mz_app_id;
    }

    public String getMz_app_key() {
        return mz_app_key;
    }

    public void setMz_app_key(String mz_app_key) {
        this.mz_app_key = mz_app_key;
    }

    /**
     * Reads op_app_key, not a field named for an app id, so whatever callers pass to
     * setOppo_app_id comes back here.
     */
    public String getOppo_app_id() {
        return op_app_key;
    }

    /**
     * Stores into op_app_key, which getOppo_app_id reads back; the OPPO accessor names and field
     * names differ, so match them by field when mapping config.
     */
    public void setOppo_app_id(String oppo_app_id) {
        this.op_app_key = oppo_app_id;
    }

    /**
     * Reads op_app_secret; this pair is the only way to reach the OPPO secret field.
     */
    public String getOppo_app_key() {
        return op_app_secret;
    }

    /**
     * Stores into op_app_secret, so a value set as the OPPO app key ends up in the secret field.
     */
    public void setOppo_app_key(String oppo_app_key) {
        this.op_app_secret = oppo_app_key;
    }

    public String getVivo_app_id() {
        return vv_app_id;
    }

    public void setVivo_app_id(String vivo_app_id) {
        this.vv_app_id = vivo_app_id;
    }

    public String getVivo_app_key() {
        return vv_app_key;
    }

    public void setVivo_app_key(String vivo_app_key) {
        this.vv_app_key = vivo_app_key;
    }

}
