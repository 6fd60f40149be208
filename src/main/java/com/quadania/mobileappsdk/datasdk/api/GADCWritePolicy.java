package com.quadania.mobileappsdk.datasdk.api;

/**
 * Where an event goes when it is logged.
 */
public enum GADCWritePolicy {
    /** Sent to the server at once. */
    GADC_WriteDataPolicyNetwork,
    /** Appended to the local event file and uploaded with the next file upload. */
    GADC_WriteDataPolicyFile
}
