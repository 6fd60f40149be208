/*
 * Receives page load start, end and main-frame error events, reported by WebViewClientCoffee.
 */
package com.evvenia.gup.payment.ui.web;

/**
 * 页面加载状态
 */
public interface IWebLoadListener {

    void onLoadStart(String url);

    void onLoadEnd();

    /**
     * Main frame only.
     */
    void onLoadError();
}
