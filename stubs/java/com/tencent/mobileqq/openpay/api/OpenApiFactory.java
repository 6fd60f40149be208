// Stand-in for the QQ wallet SDK (com.tencent.mobileqq.openpay, mqqopenpay.jar), which no package registry serves.
// A billing stand-in: it never pays. handleIntent answers unpaid (PayResponse, retCode -1) unless a
// test's own call to setAnswer set another answer, which is used once.
package com.tencent.mobileqq.openpay.api;

import android.content.Context;
import android.content.Intent;

import com.tencent.mobileqq.openpay.data.base.BaseApi;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;
import com.tencent.mobileqq.openpay.data.pay.PayResponse;

public class OpenApiFactory {

    private static BaseApi lastRequest;
    private static boolean answerSet;
    private static BaseResponse answer;

    /**
     * Context and app id are ignored, unlike the QQ wallet SDK, whose instance is bound to that
     * app id.
     */
    public static IOpenApi getInstance(Context context, String appId) {
        return new StandInOpenApi();
    }

    /**
     * Test hook: the answer of the next handleIntent call (null allowed), consumed by that call.
     */
    public static synchronized void setAnswer(BaseResponse response) {
        answer = response;
        answerSet = true;
    }

    /**
     * Test hook: the request last passed to execApi, or null.
     */
    public static synchronized BaseApi getLastRequest() {
        return lastRequest;
    }

    private static synchronized BaseResponse takeAnswer() {
        if (answerSet) {
            BaseResponse response = answer;
            answer = null;
            answerSet = false;
            return response;
        }
        PayResponse unpaid = new PayResponse();
        unpaid.retCode = -1;
        return unpaid;
    }

    private static synchronized void record(BaseApi api) {
        lastRequest = api;
    }

    private static final class StandInOpenApi implements IOpenApi {

        @Override
        public boolean handleIntent(Intent intent, IOpenApiListener listener) {
            // The intent is never read; the QQ wallet SDK takes the reply from it.
            listener.onOpenResponse(takeAnswer());
            return true;
        }

        @Override
        public boolean execApi(BaseApi api) {
            record(api);
            return api.checkParams();
        }
    }
}
