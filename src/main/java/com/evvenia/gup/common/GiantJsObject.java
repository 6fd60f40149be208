/*
 * Exposes a JavaScript bridge for a WebView: each @JavascriptInterface method passes the page's
 * call on to the JsInterface given at construction, and does nothing when that delegate is null.
 * Android's WebView runs these methods on its own background thread, not the UI thread, so the
 * delegate must handle any thread switching it needs.
 */
package com.evvenia.gup.common;

import android.webkit.JavascriptInterface;

import com.evvenia.gup.aidl.interfaces.JsInterface;

public class GiantJsObject {

	private JsInterface jsInterface;

	/**
	 * A null delegate is accepted; every bridge method checks for it, so the page can call them
	 * without errors.
	 */
	public GiantJsObject(JsInterface jsInterface) {
		this.jsInterface = jsInterface;
	}
	
	@JavascriptInterface
	public void closePage() {
		if (null != jsInterface) {
			jsInterface.closePage();
		}
	}

	@JavascriptInterface
	public void onClosePage(String extra) {
		if (null != jsInterface) {
			jsInterface.onClosePage();
		}
	}

	@JavascriptInterface
	public void authCallback() {
		if (null != jsInterface) {
			jsInterface.authCallback();
		}
	}

	@JavascriptInterface
	public void switchAccount() {
		if (null != jsInterface) {
			jsInterface.switchAccount();
		}
	}

	@JavascriptInterface
	public void changeInfo(String type) {
		if (null != jsInterface) {
			jsInterface.changeInfo(type);
		}
	}

	//绑定
	@JavascriptInterface
	public void bindGupType(String type) {
		if (null != jsInterface) {
			jsInterface.bindGupType(type);
		}
	}

	@JavascriptInterface
	public void loginAccountType(String type) {
		if (null != jsInterface) {
			jsInterface.loginAccountType(type);
		}
	}
	@JavascriptInterface
	public void openSystemWeb(String type) {
		if (null != jsInterface) {
			jsInterface.openSystemWeb(type);
		}
	}
}
