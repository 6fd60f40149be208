package com.quadania.mobileappsdk.datasdk.api;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * Write and upload policies of the data SDK. The default writes events to the file and uploads the
 * file when the app enters the foreground or the background, with no timer.
 */
public class GADCSDKConfig {

    private GADCWritePolicy writeDataPolicy = GADCWritePolicy.GADC_WriteDataPolicyFile;
    private final Set<GADCUploadPolicy> uploadPolicies = EnumSet.of(
            GADCUploadPolicy.GADC_UploadDataPolicyEnterForground,
            GADCUploadPolicy.GADC_UploadDataPolicyEnterBackground);
    // upload period in seconds, used with GADC_UploadDataPolicyTimeTrigger
    private int triggerTime = 0;

    public GADCSDKConfig() {
    }

    public GADCWritePolicy getWriteDataPolicy() {
        return writeDataPolicy;
    }

    public GADCSDKConfig setWriteDataPolicy(GADCWritePolicy writeDataPolicy) {
        this.writeDataPolicy = writeDataPolicy;
        return this;
    }

    /**
     * Adds policies to the current set.
     */
    public GADCSDKConfig addUploadPolicy(GADCUploadPolicy... policies) {
        if (policies != null) {
            for (GADCUploadPolicy policy : policies) {
                if (policy != null) {
                    uploadPolicies.add(policy);
                }
            }
        }
        return this;
    }

    /**
     * Replaces the current set.
     */
    public GADCSDKConfig setUploadPolicies(GADCUploadPolicy... policies) {
        uploadPolicies.clear();
        return addUploadPolicy(policies);
    }

    public Set<GADCUploadPolicy> getUploadPolicies() {
        return Collections.unmodifiableSet(uploadPolicies);
    }

    public boolean isContainPolicy(GADCUploadPolicy policy) {
        return policy != null && uploadPolicies.contains(policy);
    }

    public int getTriggerTime() {
        return triggerTime;
    }

    /**
     * @param seconds upload period in seconds (at least 10 is used)
     */
    public GADCSDKConfig setTriggerTime(int seconds) {
        this.triggerTime = seconds;
        return this;
    }
}
