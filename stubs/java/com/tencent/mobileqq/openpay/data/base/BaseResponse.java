// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay, mqqopenpay.jar), which no package registry serves.
package com.tencent.mobileqq.openpay.data.base;

public class BaseResponse {

    /**
     * 0 paid, -1 cancelled by the user, other values failed.
     */
    public int retCode;

    public boolean isSuccess() {
        return retCode == 0;
    }
}
