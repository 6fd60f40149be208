/*
 * Stand-in for the carrier one-key login SDK (not served by any registry): only what this project calls.
 */
package com.chuanglan.shanyan_sdk.listener;

public interface LoginAuthListener {
    void getLoginTokenStatus(int code, String result);
}
