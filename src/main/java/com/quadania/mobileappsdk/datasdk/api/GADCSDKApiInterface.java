/*
 * Declares the data SDK's entry points. The registerSDK overloads take the app id, with optional
 * ad and channel ids and a GADCSDKConfig. The event overloads take an event id, optional event
 * data, a write policy given as the enum or as an int, and a flag for base-data collection. The
 * other methods switch debug output, return the SDK version and send an installed-app-list event.
 */
package com.quadania.mobileappsdk.datasdk.api;

/**
 * Public interface of the data SDK. GADCSDKApi is its only implementation.
 */
public interface GADCSDKApiInterface {

    void registerSDK(String appId);

    void registerSDK(String appId, GADCSDKConfig config);

    void registerSDK(String appId, String adId, String channelId);

    void registerSDK(String appId, String adId, String channelId, GADCSDKConfig config);

    void isEnableDebug(boolean isEnable);

    String sdkVersion();

    void event(String eventId);

    void event(String eventId, String eventData);

    void event(String eventId, String eventData, GADCWritePolicy writePolicy);

    /**
     * writePolicy 0 sends the event now, any other value writes it to the local file.
     */
    void event(String eventId, String eventData, int writePolicy, boolean isCollectBaseData);

    void event(String eventId, String eventData, GADCWritePolicy writePolicy, boolean isCollectBaseData);

    void installedAppListEvent(String eventId, String eventData, GADCWritePolicy writePolicy, boolean isCollectBaseData);

    /**
     * @deprecated use {@link #event(String, String, GADCWritePolicy, boolean)}
     */
    @Deprecated
    void onGAEvent(String gameId, String eventId, String eventData, int policyType, boolean isCollectBasedata);
}
