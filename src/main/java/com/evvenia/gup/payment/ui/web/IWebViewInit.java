/*
 * Supplies BaseWeb with configured settings plus the view and chrome clients, applied once when
 * the fragment creates its WebView.
 */
package com.evvenia.gup.payment.ui.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView 初始化
 */
public interface IWebViewInit {

    WebView initWebViewSettings(WebView webView);

    WebViewClient initWebViewClient();

    WebChromeClient initWebChromeClient();
}
