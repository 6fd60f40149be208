/*
 * Carries one passport account between server replies, the local account table and the login
 * screens. Gson fills the public fields by their JSON key names, so renaming a field breaks
 * parsing, storage and what the game receives. The getters and setters are plain accessors over
 * those same public fields.
 */
package com.evvenia.gup.mvpBean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A passport account. Gson fills it from the server's "account" object, so the field names are
 * the JSON keys; getGaAccountList hands the same keys to the game. Stored in tb_giant_account
 * by DBManager, which reads and writes the fields directly.
 */
public class AccountBean implements Serializable {

    /**
     * An explicit version id; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /** account id, the DB key */
    public String uid;
    /** name shown on screen */
    public String view_name;
    /** login type: 0 guest, 1 passport, 2 mobile, 3 WeChat, 4 QQ, ... */
    public int type;
    public String mobile;
    public String account;
    public String nationcode;
    /** change_mobile_key, sent by the server in the mobile-register reply */
    public String stk;
    /** credential for auto-login, from the Set-Authentication header */
    public String authCode;
    /** account token from the reply, sent to the channel login */
    public String token;
    /** stored in the DB only; the highest marks the account in common use */
    public int loginCount;
    /** channel login reply carried in the account reply; neither Serializable nor for Gson */
    public transient JSONObject channel_info;
    /** UI only */
    public boolean commonUse;

    /**
     * Gson and DBManager build instances through this no-argument constructor and then fill the
     * fields.
     */
    public AccountBean() {
    }

    public String getUid() {
        return uid;
    }

    public String getView_name() {
        return view_name;
    }

    public int getType() {
        return type;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAccount() {
        return account;
    }

    public String getNationcode() {
        return nationcode;
    }

    public String getAuthCode() {
        return authCode;
    }

    /**
     * authCode comes from a response header, not from the JSON body, so it is set separately after
     * parsing.
     */
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public JSONObject getChannel_info() {
        return channel_info;
    }

    public void setChannel_info(JSONObject channel_info) {
        this.channel_info = channel_info;
    }

    public boolean isCommonUse() {
        return commonUse;
    }

    /**
     * Set by the screens only; the DB keeps loginCount instead, and the highest count decides
     * which account carries this flag.
     */
    public void setCommonUse(boolean commonUse) {
        this.commonUse = commonUse;
    }
}
