package com.quadania.mobileappsdk.datasdk.api;

/**
 * When the local event files are uploaded.
 */
public enum GADCUploadPolicy {
    /** Every trigger time (seconds, see GADCSDKConfig). */
    GADC_UploadDataPolicyTimeTrigger,
    /** When the app comes to the foreground. */
    GADC_UploadDataPolicyEnterForground,
    /** When the app goes to the background. */
    GADC_UploadDataPolicyEnterBackground
}
