/*
 * Pays an Alipay order natively. doPay decodes the Base64 order string, runs PayTask.payV2 on a
 * new thread, and posts the result map to a Handler. The Handler reads the result status and
 * passes it to AliPayInterceptor.notifyUI, the same status mapping used for web payments.
 */
package com.evvenia.gup.payment.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.evvenia.gup.payment.base.BasePayStrategy;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.evvenia.gup.payment.bean.PayResult;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.Map;

/**
 * 支付宝的SDK直接支付
 */
public class AliPaySdk extends BasePayStrategy {
	private String order;
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_PAY_EMPTY = 2;

	public AliPaySdk(Map<String, String> payMap, Activity activity) {
		super(payMap, activity);
		// Base64-encoded order string. It is null when the map lacks "alipaystr"; doPay then reports
		// a failed pay.
		order = payMap.get("alipaystr");
	}

	/**
	 * Built during construction without an explicit Looper, so messages are handled on the thread
	 * that created this object; returning false lets Handler's own handleMessage run as well.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					try {
						PayResult payResult = new PayResult((Map<String, String>) msg.obj);
						String resultStatus = payResult.getResultStatus();
						// 判断resultStatus 为9000则代表支付成功
						GiantSDKLog.getInstance().d("GiantSdkPayBase", "AliPaySdk:mHandler-resultStatus" + resultStatus);
						AliPayInterceptor.notifyUI(activity.getApplicationContext(),resultStatus);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				default:
					break;
			}
			return false;
		}
	});

	@Override
	public void doPay(GiantPayReq req) {
		GiantSDKLog.getInstance().i("GiantSdkPayExtend", "AliPaySdk:doPay-alipay dopay");
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// payV2 runs on this worker thread rather than the caller's, and its result is
				// handed back only through mHandler.
				PayTask alipay = new PayTask(activity);
				Map<String, String> result = null;
				try {
					result = alipay.payV2(new String(Base64.decode(order, Base64.DEFAULT)), true);
				} catch (RuntimeException e) {
					// A missing or malformed order string: the null result tells the page "failed".
					GiantSDKLog.getInstance().e("GiantSdkPayExtend", "AliPaySdk:doPay-" + e.getMessage());
				}
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}


}
