/*
 * Posts a request that binds a third-party login to the user whose uid is stored in shared
 * preferences. The share SDK's app id is added to the login_data JSON; if loginData does not
 * parse, it is sent unchanged. Headers and the response callback come from the caller.
 */
package com.evvenia.gup.api;

import android.app.Activity;

import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.net.ResponseCallback;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.sharesdk.GAShareType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThirdBindApi {

    public static void thirdBind(Activity mActivity, int type, String loginData, Map<String, Object> requestMap, ResponseCallback mResponseCallback){
        Map<String, Object> map = new HashMap<>();
        map.put("type", GAShareType.getTypeByActionId(type));
        try {
            JSONObject extJson = new JSONObject(loginData);
            String appID = MShareSDK.getInstance().getmPlatform().getMarsPlatform("MAppID");
            extJson.put("app_id", appID);
            loginData = extJson.toString();
        }catch (Exception e){
            e.printStackTrace();
        }
        map.put("login_data", loginData);
        String uid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
        String url = GiantConsts.Url.REQ_URL_POST_BINDTHIRDLOGIN;
        // The URL constant is a format template whose placeholder receives the stored uid.
        url = String.format(url,uid);

        try {
            // Initialization errors are swallowed, so the request below is attempted either way.
            ZTHttpService
                    .initZtHttpClient(null, mActivity.getApplication());
        }catch (Throwable e){
        }

        ZTHttpService.post()
                .url(url)
                .setMainDo(false)
                .addParams(map)
                .addHeader(requestMap)
                .enqueue(mResponseCallback);
    }
}
