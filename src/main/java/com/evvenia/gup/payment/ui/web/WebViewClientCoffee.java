/*
 * Routes every navigation the WebView asks about to Router together with the hosting BaseWeb;
 * Router's boolean decides whether the WebView loads the URL itself. It also relays page start,
 * finish and error to an optional listener. Router is told about each finished page after the
 * listener has been called.
 */
package com.evvenia.gup.payment.ui.web;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvenia.gup.payment.base.BaseWeb;

/**
 * Hands every navigation to Router (pay:// links, vendor apps, other schemes) and reports the
 * page load to the listener.
 */
public class WebViewClientCoffee extends WebViewClient {

    private final BaseWeb delegate;
    /**
     * Optional: when it is null, load events are dropped and only Router hears about finished
     * pages.
     */
    private IWebLoadListener mIPageLoadListener;

    public WebViewClientCoffee(BaseWeb delegate) {
        this.delegate = delegate;
    }

    public void setIPageLoadListener(IWebLoadListener listener) {
        this.mIPageLoadListener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true means Router took the URL and the WebView does not load it; false lets
        // the WebView continue loading.
        return Router.getInstance().handleWebUrl(delegate, view, url);
    }

    // API 24+ calls only this form.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return Router.getInstance().handleWebUrl(delegate, view, request.getUrl().toString());
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mIPageLoadListener != null) {
            mIPageLoadListener.onLoadStart(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mIPageLoadListener != null) {
            mIPageLoadListener.onLoadEnd();
        }
        Router.getInstance().onPageFinished(view, url);
    }

    // The WebResourceRequest form forwards here for the main frame only.
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The listener gets no error code or URL, only the fact that the main frame failed.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mIPageLoadListener != null) {
            mIPageLoadListener.onLoadError();
        }
    }
}
