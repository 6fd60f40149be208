/*
 * Hosts the payment web page in a fragment and reports the outcome through PayPlatformSdk
 * callbacks. onCreate reads the pay type from the launching intent, fixes the orientation and
 * mounts a BaseWebDefault fragment whose URL depends on that type. onAttachedToWindow runs later
 * and sizes the window either full-screen or as a centred panel. The back key walks the page
 * history, then needs a second press within two seconds to leave; onNewIntent passes a native pay
 * status into the page through a JavaScript call.
 */
package com.evvenia.gup.payment.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BaseWebDefault;
import com.evvenia.gup.payment.utils.ConstantsUtil;
import com.evvenia.gup.payment.utils.MethodsUtil;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.notchtools.ZTNotchTools;
import com.quadania.mobileappsdk.utils.LanguageUtils;

import org.json.JSONObject;

public class WebPayActivity extends FragmentActivity {

    private WebView mWebView;
    private Fragment baseFragment;
    /**
     * Time in ms of the last back press that showed the exit toast; starting at 0 makes the first
     * press always show it.
     */
    private long exitTime = 0;
    /**
     * Overwritten in onCreate with the intent extra, which is null when the extra is absent; "1"
     * and "2" pick fixed URLs and any other value builds the default pay URL.
     */
    private String type = "0";

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after onCreate, so type is already set; a null type fails this test and gets the
        // full-size window. For "0", page_type "1" in the getDcversion JSON keeps the full-size
        // window, and anything else, including missing or unparsable JSON, gets the centred panel.
        if ("0".equals(type)) {
            boolean isOldPage = false;
            try {
                if (!TextUtils.isEmpty(PayPlatformSdk.getInstance().getDcversion())) {
                    JSONObject jsonObject = new JSONObject(PayPlatformSdk.getInstance().getDcversion());
                    String pageType = jsonObject.optString("page_type");
                    if (!TextUtils.isEmpty(pageType) && "1".equals(pageType))
                        isOldPage = true;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            if (isOldPage) {
                initOldWindow();
            } else {
                initNewWindow();
            }
        } else {
            initOldWindow();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The mask covers both flags, so one call sets FLAG_FULLSCREEN and clears
        // FLAG_FORCE_NOT_FULLSCREEN.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        try{
            ZTNotchTools.getFullScreenTools().fullScreenDontUseStatus(this);
        }catch (Throwable throwable){
        }
        try {
            boolean isHorizontalScreen = PayPlatformSdk.getInstance().ismIsHorizontalScreen();
            try {
                // On API 26 no orientation is requested; initNewWindow then takes landscape from
                // IZTLibBase instead of the SDK flag.
                if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
                    if (isHorizontalScreen) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        } else {
                            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        }
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            try {
                type = getIntent().getStringExtra(ConstantsUtil.GIANT_PAY_TYPE);
            } catch (Throwable throwable) {}
            // onDestroy sends its final callback only while this flag is true; state 50 is what
            // back-out and destroy callbacks report unless it changes before then.
            PayPlatformSdk.getInstance().setSendmessge(true);
            PayPlatformSdk.getInstance().setCurrentState(50);
            if ("1".equals(type)) {
                baseFragment = BaseWebDefault.create(MethodsUtil.getOverseaPayUrl(this));
            }else if ("2".equals(type)){
                baseFragment = BaseWebDefault.create(MethodsUtil.getZTHTPayUrl());
            } else {
                baseFragment = BaseWebDefault.create(ConstantsUtil.PAY_PAGE_URL + MethodsUtil.getPayUrl(this,getIntent()));
            }
            // The fragment replaces android.R.id.content directly, so no layout file is involved.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                    baseFragment).addToBackStack(null).commit();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the URL or committing the fragment is reported at once with
            // state 50, and the activity stays open with no page.
            PayPlatformSdk.getInstance().callback("支付页面加载失败", 50);
        }
    }

    private void initOldWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attr);
    }

    /**
     * Sizes the window from the shorter screen side, centres it, dims what lies behind it and
     * keeps it open on outside touches.
     */
    private void initNewWindow() {
        Window window = getWindow();
        WindowManager wm = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        window.getDecorView().setPadding(0, 0, 0, 0);   //消除边距
        WindowManager.LayoutParams lp = window.getAttributes();
        try {
            // Errors are swallowed: one before setAttributes leaves the default window size, one
            // after it loses only the background and the outside-touch setting.
            boolean isHorizontalScreen = PayPlatformSdk.getInstance().ismIsHorizontalScreen();
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
                isHorizontalScreen = IZTLibBase.getInstance().isLandscape();
            }
            GiantSDKLog.getInstance().d("GiantSdkPayBase", "WebPayActivity:initNewWindow" + dm.heightPixels + "---"+ dm.widthPixels);
            if (isHorizontalScreen) {  //横屏
                // Both branches scale the shorter side, whichever way the display reports.
                // Example: a 2340x1080 display gives 1080*1.53 = 1652 wide and 1080*0.77 = 831
                // high.
                if (dm.widthPixels > dm.heightPixels) {
                    lp.width = (int) (dm.heightPixels * (1.53));
                    lp.height = (int) (dm.heightPixels * 0.77);
                } else {
                    lp.width = (int) (dm.widthPixels * (1.53));
                    lp.height = (int) (dm.widthPixels * 0.77);
                }
            } else {   //竖屏
                // Example: a 1080x2340 portrait display gives 1080*0.933333 = 1007 wide and
                // 1080*1.452777 = 1568 high.
                if (dm.widthPixels > dm.heightPixels) {
                    lp.width = (int) (dm.heightPixels * 0.933333);
                    lp.height = (int) (dm.heightPixels * (1.452777));
                } else {
                    lp.width = (int) (dm.widthPixels * 0.933333);
                    lp.height = (int) (dm.widthPixels * (1.452777));
                }
            }
            lp.gravity = Gravity.CENTER; // 中间居中
            lp.dimAmount = 0.50f;   //设置window以外的半透明部分
            window.setAttributes(lp);

            // 点击空白处时，是否销毁Activity，false不销毁
            window.setBackgroundDrawableResource(ResourceUtil.getDrawableId(WebPayActivity.this, "evvenia_pay_drawable_window_bg"));   //给window 设置默认背景
            setFinishOnTouchOutside(false);
        } catch (Throwable t) {
        }
    }

    /**
     * Two-press exit: a press more than 2000 ms after the last toast shows it again and restarts
     * the window, and a press within it reports the current state. Presses at 0 and 1500 ms send
     * the callback; presses at 0 and 2500 ms only show two toasts.
     */
    private void closeCurrentPage() {
        try {
            if ((System.currentTimeMillis() - exitTime) > 2000L) {
                Toast.makeText(WebPayActivity.this, ResourceUtil.getStringForResName(WebPayActivity.this, "evvenia_pay_string_toast_back"),
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                PayPlatformSdk.getInstance().callback("", PayPlatformSdk.getInstance().getCurrentState());
            }
        } catch (Throwable e) {
            GiantSDKLog.getInstance().d("GiantSdkPayBase", "WebPayActivity:closeCurrentPage" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Re-read on every key press; while getWebView returns null, back goes straight to the
        // two-press exit.
        if (baseFragment instanceof BaseWebDefault) {
                mWebView = ((BaseWebDefault) baseFragment).getWebView();
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键操作
            if (mWebView == null) {
                closeOptionsMenu();
                closeCurrentPage();
                result = true;
            } else if (mWebView.canGoBack()) { //当webview不是处于第一页面时,返回上一个页面
                mWebView.goBack();
                if (!mWebView.canGoBack()) {
                    PayPlatformSdk.getInstance().callback("", PayPlatformSdk.getInstance().getCurrentState());
                }
                result = true;
            } else {
                closeCurrentPage();
                result = true;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }


    @Override
    protected void onResume() {
        super.onResume();
        GiantSDKLog.getInstance().d("GiantSdkPayBase", "WebPayActivity:onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        GiantSDKLog.getInstance().i("GiantSdkPayBase", "WebPayActivity:onStop-onStop");
    }

    @Override
    protected void onDestroy() {
        GiantSDKLog.getInstance().i("GiantSdkPayBase", "WebPayActivity:onDestroy-onDestroy");
        try {
            // Exceptions are dropped so super.onDestroy always runs.
            if (PayPlatformSdk.getInstance().isSendmessge()) {
                GiantSDKLog.getInstance().i("GiantSdkPayBase", "WebPayActivity:onDestroy-issendmsg");
                PayPlatformSdk.getInstance().callback("", PayPlatformSdk.getInstance().getCurrentState(), false);
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context passes through LanguageUtils.updateLanguage, so resources resolved
        // here, such as the toast text, use the language it applies.
        super.attachBaseContext(LanguageUtils.updateLanguage(newBase));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GiantSDKLog.getInstance().i("GiantSdkPayBase", "WebPayActivity:onNewIntent-onNewIntent");
        // A missing status extra becomes -1, which falls through to "failed" below.
        final int status = intent.getIntExtra(ConstantsUtil.GIANT_PAY_STATUS,-1);
        try {
            // Only acts for a BaseWebDefault fragment; if its WebView is still null, the exception
            // inside the Runnable is swallowed.
            if (baseFragment instanceof BaseWebDefault) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GiantSDKLog.getInstance().d("GiantSdkPayBase", "WebPayActivity:onNewIntent-onNewIntent" + status);
                            String payorderid = "";
                            String bridgeType = "failed";
                            // Status to page action: 10 done, 60 doing, 50 cancel, anything else
                            // failed; the order id is always sent empty to the page's
                            // bridgeRedirect function.
                            if (status == 10) {
                                bridgeType = "done";
                            } else if (status == 60) {
                                bridgeType = "doing";
                            } else if (status == 50) {
                                bridgeType = "cancel";
                            }
                            mWebView = ((BaseWebDefault) baseFragment).getWebView();
                            mWebView.loadUrl("javascript:bridgeRedirect('" + bridgeType + "','" + payorderid + "')");
                        } catch (Throwable throwable) {
                        }
                    }
                });
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GiantSDKLog.getInstance().i("GiantSdkPayBase", "WebPayActivity:onConfigurationChanged-onConfigurationChanged");
    }
}
