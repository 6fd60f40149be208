/*
 * Receives a result intent from an external sign-in or share app and hands it by reflection to the
 * share plugin's current platform through handleResult. The activity then closes at once.
 */
package com.quadania.mobileappsdk.extend;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.utils.constant.PackageConstants;

@Keep
public class ZTWXEntryActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // WeChat's reply (login or share) goes to the share platform that sent the request
        try {
            // Any failure in the reflective chain, such as the plugin being absent, is swallowed
            // so the activity still finishes.
            ReflectUtils.reflect(PackageConstants.SHARE_PLUGIN).method("getInstance").method("getmPlatform")
                    .method("handleResult", 0, 0, getIntent());
        } catch (Throwable e) {
        }
        finish();
    }

    public void onResp(Object resp) {

    }

    public void onReq(Object req) {

    }

}
