package com.quadania.mobileappsdk.extend;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Keep;

@Keep
public class ZTWXEntryActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        finish();
    }

    public void onResp(Object resp) {

    }

    public void onReq(Object req) {

    }

}
