// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay, mqqopenpay.jar), which no package registry serves.
// A billing stand-in: it never pays.
package com.tencent.mobileqq.openpay.api;

import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseApi;

public interface IOpenApi {

    /**
     * Answers the listener with the result of the last request: unpaid unless a test set another
     * answer through OpenApiFactory.setAnswer.
     */
    boolean handleIntent(Intent intent, IOpenApiListener listener);

    /**
     * Records the request and starts nothing.
     */
    boolean execApi(BaseApi api);
}
