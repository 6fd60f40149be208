/*
 * Opens a web page whose script can call webviewConnect, and forwards those calls and the closing
 * of the activity to a binder fetched on a background thread.
 */
package com.quadania.mobileappsdk.webview;

import android.os.IBinder;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.quadania.mobileappsdk.aidl.IWebAidlCallback;
import com.quadania.mobileappsdk.aidl.IWebAidlInterface;
import com.quadania.mobileappsdk.aidl.RemoteWebBinderPool;
import com.quadania.mobileappsdk.aidl.mainpro.GiantRemoteService;
import com.quadania.mobileappsdk.log.GiantSDKLog;

public class GAWebActivity extends ZTBaseWebActivity {

    private static final String TAG = "GAWebActivity";
    /**
     * Written by the background thread and read on other threads, hence volatile; it is null until
     * the binder query finishes.
     */
    protected volatile IWebAidlInterface webAidlInterface;


    @Override
    public void otherInit() {
        super.otherInit();
        // Only methods marked @JavascriptInterface are reachable from the page through this name.
        webView.addJavascriptInterface(this, "WebviewConnectObject");

        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取AIDL binder
                IBinder ibinder = RemoteWebBinderPool.getInstance(GAWebActivity.this).queryBinder(GiantRemoteService.BINDER_FORUM);
                webAidlInterface = IWebAidlInterface.Stub.asInterface(ibinder);
            }
        }).start();
    }

    private void handleWebAction(int type, String action, String content) {
        try {
            // Always sends 1 whatever type is passed, and ignores the callback result; a
            // still-null interface throws NullPointerException, which is caught and logged.
            webAidlInterface.handleWebAction(1, action, content, new IWebAidlCallback.Stub() {
                @Override
                public void onResult(int type, String action, String json) {

                }
            });
        } catch (Exception e) {
            Log.e("giant", "handleWebAction异常" + e.getMessage());
        }
    }

    @Override
    public void finish() {
        // Runs before super.finish so the remote side hears of the close, with functionType from
        // the base class.
        handleWebAction(1, "webviewFinish", functionType);
        super.finish();
    }

    @JavascriptInterface
    public void webviewConnect(final String eventjsonStr) {
        GiantSDKLog.getInstance().i(TAG, "--eventjsonStr" + eventjsonStr);
        handleWebAction(1, "webviewConnect", eventjsonStr);
    }


}
