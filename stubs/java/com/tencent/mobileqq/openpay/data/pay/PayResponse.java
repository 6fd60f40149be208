// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay, mqqopenpay.jar), which no package registry serves.
package com.tencent.mobileqq.openpay.data.pay;

import com.tencent.mobileqq.openpay.data.base.BaseResponse;

public class PayResponse extends BaseResponse {
}
