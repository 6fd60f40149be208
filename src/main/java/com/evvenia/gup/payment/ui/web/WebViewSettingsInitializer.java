/*
 * Applies the pay page settings to a WebView in place and returns the same instance, which suits
 * IWebViewInit.initWebViewSettings. JavaScript and DOM storage are on, zoom is off, text stays at
 * 100 percent, scroll bars are hidden and cookies are accepted.
 */
package com.evvenia.gup.payment.ui.web;

import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Settings of the pay page WebView.
 */
public class WebViewSettingsInitializer {

    public WebViewSettingsInitializer() {
    }

    /**
     * @return the same WebView, configured
     */
    public WebView createWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        // The page, and bridgeRedirect called from WebPayActivity, need JavaScript.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        // Compatibility mode lets a secure page load some insecure content instead of blocking all
        // of it.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // Text zoom is fixed at 100, so the system font scale does not resize the page text.
        settings.setTextZoom(100);
        // Router sets cookies for the oversea page.
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        return webView;
    }
}
