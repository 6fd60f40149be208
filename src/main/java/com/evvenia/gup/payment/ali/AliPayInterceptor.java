/*
 * Hands a WebView URL to the Alipay PayTask interceptor and turns each Alipay result code into a
 * page status update through PayPlatformSdk. When a payment finishes, the callback posts the
 * status first and then, if Alipay supplied a return URL, loads that URL in the same WebView on
 * the UI thread.
 */
package com.evvenia.gup.payment.ali;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BaseWeb;

/**
 * 支付宝WEB拦截
 */
public class AliPayInterceptor {

	private static final String SUCCESS_9000 = "9000";
	private static final String FAILE_5000 = "5000";
	private static final String CHECK_8000 = "8000";
	private static final String CANCEL_6001 = "6001";

	/**
	 * 支付宝WEB拦截
	 */
	public static boolean payInterceptorWithUrl(final BaseWeb baseWeb, final WebView view, final String url) {
		PayTask task = new PayTask(baseWeb.getActivity());
		// The returned flag tells the WebView caller whether Alipay took over this URL; the
		// payment result arrives later through the callback.
		boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
			@Override
			public void onPayResult(final H5PayResultModel result) {
				final String url = result.getReturnUrl();
				notifyUI(baseWeb.getContext().getApplicationContext(), result.getResultCode());
				if (!TextUtils.isEmpty(url)) {
					baseWeb.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							view.loadUrl(url);
						}
					});
				}
			}
		});
		return isIntercepted;
	}

	/**
	 * Codes map to page statuses as 9000 to 10, 5000 to 20, 8000 to 60 and 6001 to 50; any other
	 * code, including null (TextUtils.equals accepts null), falls to 20.
	 */
	public static void notifyUI(Context mContext, final String resultStatus) {

		if (TextUtils.equals(resultStatus, SUCCESS_9000)) {
			// 9000代表成功
			PayPlatformSdk.getInstance().updatePageStatus(null, 10);
		} else if (TextUtils.equals(resultStatus, FAILE_5000)) {
			// 5000代表操作太快
			PayPlatformSdk.getInstance().updatePageStatus(null, 20);
			// Showing a toast can throw, for example on a thread without a Looper, so the error is
			// dropped and the status already posted stands.
			try {
				Toast.makeText(mContext, "点击太快，请休息一下", Toast.LENGTH_SHORT).show();
			} catch (Throwable e) {
			}
		} else if (TextUtils.equals(resultStatus, CHECK_8000)) {
			// 代表订单处理中
			PayPlatformSdk.getInstance().updatePageStatus(null, 60);
		} else if (TextUtils.equals(resultStatus, CANCEL_6001)) {
			// 代表用户取消
			PayPlatformSdk.getInstance().updatePageStatus(null, 50);
		} else {//其余结果均按支付失败处理
			PayPlatformSdk.getInstance().updatePageStatus(null, 20);
		}

	}


}
