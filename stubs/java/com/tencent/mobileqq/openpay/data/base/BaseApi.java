// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay, mqqopenpay.jar), which no package registry serves.
package com.tencent.mobileqq.openpay.data.base;

public abstract class BaseApi {

    public abstract boolean checkParams();
}
