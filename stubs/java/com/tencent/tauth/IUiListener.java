/*
 * Stand-in for the QQ sign-in SDK (not served by any registry): the listener its calls answer through.
 */
package com.tencent.tauth;

public interface IUiListener {
    /** Success; the result is a JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
