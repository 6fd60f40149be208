/*
 * Value holder for one order sent to the pay page. The eleven-argument constructor fixes the order
 * fields that come from the order server, while subject, paypeople, productId and productName are
 * filled later through setters. Among the constructor fields, only appid and order3rd can be
 * changed after construction.
 */
package com.evvenia.gup.payment.bean;

/**
 * 支付请求参数
 * The values come from the order server's extra (appid, pid, timestamp, notify, uid, fee,
 * order3rd, viewtype, v, sign). key is the salt for a client-side sign, used only when sign is
 * empty.
 */
public class GiantPayReq {

    private String appid;
    private String pid;
    private String timestamp;
    private String key;
    private String notify;
    private String uid;
    private String fee;
    private String order3rd;
    private String viewtype;
    private String version;
    private String sign;
    private String subject;
    private String paypeople;
    private String productId;
    private String productName;

    /**
     * The no-argument form leaves every field null; the setters cover only some fields, so pid,
     * key, fee and the others stay null.
     */
    public GiantPayReq() {
    }

    /**
     * The arguments follow the server's extra keys in order; v is stored as version, so its getter
     * is named differently from the key.
     */
    public GiantPayReq(String appid, String pid, String timestamp, String key, String notify, String uid,
                       String fee, String order3rd, String viewtype, String v, String sign) {
        this.appid = appid;
        this.pid = pid;
        this.timestamp = timestamp;
        this.key = key;
        this.notify = notify;
        this.uid = uid;
        this.fee = fee;
        this.order3rd = order3rd;
        this.viewtype = viewtype;
        this.version = v;
        this.sign = sign;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPid() {
        return pid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getKey() {
        return key;
    }

    public String getNotify() {
        return notify;
    }

    public String getUid() {
        return uid;
    }

    public String getFee() {
        return fee;
    }

    public String getOrder3rd() {
        return order3rd;
    }

    public void setOrder3rd(String order3rd) {
        this.order3rd = order3rd;
    }

    /**
     * @return "1" portrait, "2" landscape
     */
    public String getViewtype() {
        return viewtype;
    }

    /**
     * @return the "v" value of the order
     */
    public String getVersion() {
        return version;
    }

    public String getSign() {
        return sign;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPaypeople() {
        return paypeople;
    }

    public void setPaypeople(String paypeople) {
        this.paypeople = paypeople;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
