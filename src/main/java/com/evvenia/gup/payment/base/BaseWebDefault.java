/*
 * Web fragment that shows a pay page. create stores the URL in the fragment arguments, and
 * onBindView loads it through Router. setInitializer returns the fragment itself as the
 * IWebViewInit, so the settings, WebViewClient and WebChromeClient come from the init methods
 * below. The page-load listener switches mPayWebView's loading bar and retry layout and the
 * WebView between two states: page shown while loading, and retry shown after an error.
 */
package com.evvenia.gup.payment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.ui.web.IWebLoadListener;
import com.evvenia.gup.payment.ui.web.IWebViewInit;
import com.evvenia.gup.payment.ui.web.RouteKeys;
import com.evvenia.gup.payment.ui.web.Router;
import com.evvenia.gup.payment.ui.web.WebChromeClientDefault;
import com.evvenia.gup.payment.ui.web.WebViewClientCoffee;
import com.evvenia.gup.payment.ui.web.WebViewSettingsInitializer;
import com.evvenia.gup.payment.utils.ConstantsUtil;
import com.quadania.mobileappsdk.log.GiantSDKLog;

public class BaseWebDefault extends BaseWeb implements IWebViewInit {
    private static final String TAG = BaseWebDefault.class.getSimpleName();

    public BaseWebDefault() {
    }

    /**
     * @param url url or assets path! such as "file:///android_asset/myWebPage.html"
     * @return BaseWebDefault with the url as its argument
     */
    public static BaseWebDefault create(final String url) {
        final Bundle data = new Bundle();
        data.putString(RouteKeys.URL.name(), url);
        final BaseWebDefault fragment = new BaseWebDefault();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * @param webView {@link WebView} object
     * @return WebView (init)
     */
    @Override
    public WebView initWebViewSettings(WebView webView) {
        return new WebViewSettingsInitializer().createWebView(webView);
    }

    @Override
    public WebViewClient initWebViewClient() {
        WebViewClientCoffee clientDefault = new WebViewClientCoffee(this);
        clientDefault.setIPageLoadListener(new IWebLoadListener() {
            @Override
            public void onLoadStart(String url) {
                // If there is no pay view, the SDK is told the page failed with code 50, and no
                // view is touched.
                if (mPayWebView == null) {
                    GiantSDKLog.getInstance().d("GiantSdkPayBase", "BaseWebDefault:initWebViewClient-onLoadStart mPayWebView为null");
                    PayPlatformSdk.getInstance().callback("支付页面加载失败1", 50);
                } else {
                    if (mPayWebView.getLoadingBar() != null) {
                        // The loading bar appears only for URLs that start with PAY_PAGE_URL, so
                        // loads of other URLs do not show it.
                        if (url.startsWith(ConstantsUtil.PAY_PAGE_URL)) {
                            mPayWebView.getLoadingBar().setVisibility(View.VISIBLE);
                        }
                    }
                    if (mPayWebView.getRetryLayout() != null) {
                        mPayWebView.getRetryLayout().setVisibility(View.GONE);
                    }
                    // The WebView is shown again here because onLoadError hides it, and a retried
                    // load must bring the page back.
                    mWebView.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onLoadEnd() {
                if (mPayWebView.getLoadingBar() != null) {
                    mPayWebView.getLoadingBar().setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadError() {
                // This is the reverse of onLoadStart: the bar and WebView are hidden and the retry
                // layout is shown. A later onLoadStart undoes it.
                if (mPayWebView.getLoadingBar() != null) {
                    mPayWebView.getLoadingBar().setVisibility(View.GONE);
                }
                if (mPayWebView.getRetryLayout() != null) {
                    mPayWebView.getRetryLayout().setVisibility(View.VISIBLE);
                }
                mWebView.setVisibility(View.GONE);

            }
        });
        return clientDefault;
    }

    @Override
    public WebChromeClient initWebChromeClient() {
        return new WebChromeClientDefault(getActivity());
    }

    @Override
    public Object setLayout() {
        // The layout is mPayWebView's view built around this fragment's WebView, so mPayWebView
        // must already exist when the layout is requested.
        return mPayWebView.initView(getWebView());
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View view) {
        // When there is no URL, nothing is loaded and the WebView stays empty.
        if (getUrl() != null)
            Router.getInstance().loadPage(this, getUrl());
    }

    @Nullable
    @Override
    public IWebViewInit setInitializer() {
        return this;
    }
}
