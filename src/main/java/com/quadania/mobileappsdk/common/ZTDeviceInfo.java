/*
 * Holds one process-wide set of device strings: ZTDeviceUtil in this package writes them through
 * the package-private setters, and any caller reads them through getInstance and the public
 * getters. The fields are volatile, so values written by the collecting thread are seen by readers
 * on other threads. A field that was never set reads as "" through nonNull.
 */
package com.quadania.mobileappsdk.common;

/**
 * Device values collected once by ZTDeviceUtil.initDeviceInfo, which runs only after the privacy
 * consent. Until then every getter returns "". Getters never throw.
 */
public class ZTDeviceInfo {

    private static final ZTDeviceInfo INSTANCE = new ZTDeviceInfo();

    private volatile String deviceModel;
    private volatile String deviceId;
    private volatile String appIp;
    private volatile String appMac;
    private volatile String ua;

    private ZTDeviceInfo() {
    }

    public static ZTDeviceInfo getInstance() {
        return INSTANCE;
    }

    public String getDeviceModel() {
        return nonNull(deviceModel);
    }

    public String getDeviceId() {
        return nonNull(deviceId);
    }

    public String getAppIp() {
        return nonNull(appIp);
    }

    public String getAppMac() {
        return nonNull(appMac);
    }

    public String getUa() {
        return nonNull(ua);
    }

    /**
     * Package-private, so only code in this package can change the values; a null argument is kept
     * and later read back as "".
     */
    void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    void setAppIp(String appIp) {
        this.appIp = appIp;
    }

    void setAppMac(String appMac) {
        this.appMac = appMac;
    }

    void setUa(String ua) {
        this.ua = ua;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
