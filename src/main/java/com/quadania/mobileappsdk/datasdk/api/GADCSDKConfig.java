/*
 * Holds fixed write and upload policies, which callers read through the getters and
 * isContainPolicy.
 */
package com.quadania.mobileappsdk.datasdk.api;

import java.util.EnumSet;
import java.util.Set;

/**
 * Write and upload policies of the data SDK. The default writes events to the file and uploads the
 * file when the app enters the foreground or the background, with no timer.
 */
public class GADCSDKConfig {

    /**
     * All three fields are final, set by their initializers and have no setter, so every instance
     * reports file writing, uploads on foreground and background, and a period of 0.
     */
    private final GADCWritePolicy writeDataPolicy = GADCWritePolicy.GADC_WriteDataPolicyFile;
    private final Set<GADCUploadPolicy> uploadPolicies = EnumSet.of(
            GADCUploadPolicy.GADC_UploadDataPolicyEnterForground,
            GADCUploadPolicy.GADC_UploadDataPolicyEnterBackground);
    // upload period in seconds, used with GADC_UploadDataPolicyTimeTrigger
    private final int triggerTime = 0;

    public GADCSDKConfig() {
    }

    public GADCWritePolicy getWriteDataPolicy() {
        return writeDataPolicy;
    }

    public boolean isContainPolicy(GADCUploadPolicy policy) {
        return policy != null && uploadPolicies.contains(policy);
    }

    public int getTriggerTime() {
        return triggerTime;
    }
}
