/*
 * Stand-in for the QQ sign-in SDK (not served by any registry): the error its listener receives.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    /**
     * QQ SDK's errorDetail is absent.
     */
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
