/*
 * Carries one payment as plain fields set by the game and by the pay code. Nothing is checked:
 * every setter stores its argument as given, null included, and every getter hands back the stored
 * value. Unset strings therefore read as null and an unset amount as 0.
 */
package com.quadania.mobileappsdk.common;

import android.support.annotation.Keep;

import org.json.JSONObject;

/**
 * One payment, filled by the game. Empty fields are completed from the login and role data by
 * IZTLibBase.covertPayParams. The amount is in cents.
 */
@Keep
public class ZTPayInfo {

    private String productId;
    private String productName;
    /**
     * An int of cents, e.g. a price of 6.00 is 600; the largest amount it can hold is 2147483647
     * cents.
     */
    private int amount;
    private String orderId;
    private String orderType;
    private String extra;
    private String currency;
    private String serverName;
    private String zoneId;
    private String charName;
    private String gameId;
    private String openid;
    private String account;
    private String adapter;
    private String channelId;
    private String token;
    private String mpayrecomm;
    private JSONObject jsonExtra;

    public ZTPayInfo() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * Amount in cents.
     */
    public int getAmount() {
        return amount;
    }

    /**
     * There is no range check, so zero or a negative amount is stored as given.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getCharName() {
        return charName;
    }

    public void setCharName(String charName) {
        this.charName = charName;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAdapter() {
        return adapter;
    }

    public void setAdapter(String adapter) {
        this.adapter = adapter;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * The channel's access token, sent to the pay server as vendor_access_token.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        // Stored as given. toString leaves this field out, so a printed ZTPayInfo never contains
        // the token.
        this.token = token;
    }

    /**
     * JSON text of the recommended pay page for this account, e.g. {"page_type":"2"}.
     */
    public String getMpayrecomm() {
        return mpayrecomm;
    }

    public void setMpayrecomm(String mpayrecomm) {
        // Kept as raw text and not parsed here, so a malformed value only surfaces where it is
        // parsed.
        this.mpayrecomm = mpayrecomm;
    }

    /**
     * The "extra" object of the pay server's order reply.
     */
    public JSONObject getJsonExtra() {
        // Null until setJsonExtra is called. The same object is returned, not a copy, so a caller
        // that edits it changes this ZTPayInfo.
        return jsonExtra;
    }

    public void setJsonExtra(JSONObject jsonExtra) {
        this.jsonExtra = jsonExtra;
    }

    @Override
    public String toString() {
        // Unset fields print as "null" through string concatenation, e.g.
        // ZTPayInfo{productId=null, ...}, and jsonExtra prints as its JSON text.
        return "ZTPayInfo{" +
                "productId=" + productId +
                ", productName=" + productName +
                ", amount=" + amount +
                ", orderId=" + orderId +
                ", orderType=" + orderType +
                ", extra=" + extra +
                ", currency=" + currency +
                ", serverName=" + serverName +
                ", zoneId=" + zoneId +
                ", charName=" + charName +
                ", gameId=" + gameId +
                ", openid=" + openid +
                ", account=" + account +
                ", adapter=" + adapter +
                ", channelId=" + channelId +
                ", mpayrecomm=" + mpayrecomm +
                ", jsonExtra=" + jsonExtra +
                "}";
    }
}
