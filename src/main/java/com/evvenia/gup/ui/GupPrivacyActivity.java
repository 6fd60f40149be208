/*
 * Shows a service-agreement or privacy-policy web page in a WebView, picking the URL from the
 * launching intent or from string resources and inserting the saved language code before the file
 * extension. initView builds the WebView and adds it to the content container. initData then
 * settles the URL and title and hands the URL to initWebviewData, which configures settings,
 * starts the load and attaches a client that toggles a loading overlay and asks the user about SSL
 * errors. Page JavaScript can call browser_open_url through the "loginJsObject" bridge to open
 * links outside the app. onDestroy tears the WebView down and detaches it from the same container.
 */
package com.evvenia.gup.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evvenia.gup.baseAc.EVVENIABaseActivity;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.view.GupTitleViewUtils;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.lang.reflect.Method;

/**
 * 用户服务协议
 */
public class GupPrivacyActivity extends EVVENIABaseActivity {
    @Override
    protected int setLayout() {
        // The layout is looked up by resource name at runtime rather than through a generated R
        // constant.
        return ResourceUtil.getLayoutId(this, "evvenia_gup_layout_webview");
    }

    /**
     * Created in code in initView, not inflated, and set to null in onDestroy once destroyed.
     */
    private WebView mWebView ;

    private LinearLayout evvenia_gup_id_lin_webview_content;
    private LinearLayout evvenia_gup_id_webview_loading_dialog_lay;
    /**
     * Stays 0 when the intent has no extras, which keeps the URL passed in the intent.
     */
    private int type ;




    @Override
    protected void initView() {
        GupTitleViewUtils.setViewTitle(mContext,"");
        evvenia_gup_id_lin_webview_content = (LinearLayout) findCastViewById("evvenia_gup_id_lin_webview_content");
        evvenia_gup_id_webview_loading_dialog_lay = (LinearLayout) findCastViewById("evvenia_gup_id_webview_loading_dialog_lay");
        // Built on the application context instead of the activity, then sized to fill the
        // container it is added to.
        mWebView = new WebView(mContext
                .getApplicationContext());
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        evvenia_gup_id_lin_webview_content.addView(mWebView);
    }
    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        String url = null;
        String titleName = null;
        if(bundle != null){
            type = bundle.getInt(GiantConsts.IntentKey.GIANT_INTENTKEY_PRIVACY_TYPE);
            url = bundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_PROTOCOL_URL);
        }

        // type 0 keeps the url passed in the intent
        if(type != 0){
            // Any nonzero type other than 1 falls to the privacy branch, so 2 or -1 both load the
            // privacy URL.
            if(type == 1){//服务协议
                url = getString(ResourceUtil.getStringId(mContext, "evvenia_gup_string_service_rule_url"));
                titleName = "";
            }else{//隐私条款
                url = getString(ResourceUtil.getStringId(mContext, "evvenia_gup_string_privacy_rule_url"));
                titleName = "";
            }
        }

        // non-Chinese languages load "name.<language>.ext" instead of "name.ext"
        try{
            String languageId = ZTSharedPrefs.getString(this, "evvenia_base_Language");
            if(!TextUtils.isEmpty(languageId) && !ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH.equals(languageId)){
                // Example: "rule.html" with languageId "en" becomes "rule.en.html". A URL with no
                // dot gives start = -1 and substring throws, and a null URL throws too; the catch
                // leaves url unchanged in both cases.
                int start = url.lastIndexOf(".");
                url = url.substring(0,start)+"."+languageId+url.substring(start);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs after the language step so the title is set even when the URL rewrite failed.
        GupTitleViewUtils.setViewTitle(mContext, titleName);
        initWebviewData(url);
    }

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return new MvpBasePresenter();
    }

    public void removeJavascriptInterface(WebView webView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {
                Class<?> c = webView.getClass();
                Method m = c.getDeclaredMethod("removeJavascriptInterface");
                m.invoke("searchBoxJavaBridge_");
            }catch (Exception e){

            }
        }
    }
    @SuppressLint("AddJavascriptInterface")
    private void initWebviewData(final String url){
        WebSettings webSettings = mWebView.getSettings();
        mWebView.setBackgroundColor(Color.parseColor("#DDDDDD"));
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(true);
        // A cached copy is used whenever one exists, even if expired, and the network is only hit
        // on a miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Exposes this activity to page scripts as window.loginJsObject; on API 17 and up only
        // methods marked @JavascriptInterface, here browser_open_url, can be called.
        mWebView.addJavascriptInterface(this, "loginJsObject");
        mWebView.getSettings().setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // On API 11 and up the named interfaces are removed directly; below that the reflective
        // branch runs and any failure is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //3.0 以上版本删除js接口等方法
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {
                Class<?> c = mWebView.getClass();
                Method m = c.getDeclaredMethod("removeJavascriptInterface");
                m.invoke("searchBoxJavaBridge_");
            }catch (Exception e){

            }
        }
        mWebView.loadUrl(url);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The overlay shows at each page start and hides at each finish, so redirects and
                // in-page navigation toggle it again.
                evvenia_gup_id_webview_loading_dialog_lay.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                evvenia_gup_id_webview_loading_dialog_lay.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                try{
                    AlertDialog.Builder builder = new AlertDialog.Builder(GupPrivacyActivity.this);
                    builder.setMessage(getString(ResourceUtil.getStringId(GupPrivacyActivity.this, "evvenia_base_webview_ssl_error")));
                    builder.setPositiveButton(getString(ResourceUtil.getStringId(GupPrivacyActivity.this, "evvenia_base_webview_alert_continue")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            handler.proceed();
                        }
                    });
                    builder.setNegativeButton(getString(ResourceUtil.getStringId(GupPrivacyActivity.this, "evvenia_base_webview_data_cancel")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            handler.cancel();
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    // Showing a dialog on a finishing activity can fail, so it is only shown while
                    // the activity is still alive.
                    if (!isFinishing()){
                        dialog.show();
                    }
                }catch (Throwable e){

                }
            }
        });
    }



    @JavascriptInterface
    public void browser_open_url(String link){
        if (!TextUtils.isEmpty(link)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves the target to be resolved from the URI
            // and the BROWSABLE category alone.
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is blanked, its history and clients cleared, and it is removed from the
        // container before destroy(); any exception in this sequence is swallowed.
        try{
            mWebView.loadUrl("about:blank");
            mWebView.clearHistory();
            mWebView.setTag(null);
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.removeAllViews();
            evvenia_gup_id_lin_webview_content.removeView(mWebView);
            mWebView.destroy();

            mWebView = null;
        }catch (Exception e){

        }
    }

}
