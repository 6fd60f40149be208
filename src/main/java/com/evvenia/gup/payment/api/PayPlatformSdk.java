/*
 * Serves as the single payment entry point. initSDK chooses a payment strategy, and each pay,
 * list, lifecycle and restore call is forwarded to it. The caller's IPayCallback is held from pay
 * until callback delivers a result, then cleared, so one pay gets one answer. Strategies report
 * either through callback, which can also close WebPayActivity, or through updatePageStatus, which
 * reopens WebPayActivity with a status code after a short delay. All of this state lives in the
 * one instance from getInstance.
 */
package com.evvenia.gup.payment.api;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.evvenia.gup.payment.base.BasePayResq;
import com.evvenia.gup.payment.base.BasePayStrategy;
import com.evvenia.gup.payment.base.DefaultPayStrategy;
import com.evvenia.gup.payment.base.OverseaPayStrategy;
import com.evvenia.gup.payment.base.ZTHTPayStrategy;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.evvenia.gup.payment.bean.GiantPayResp;
import com.evvenia.gup.payment.ui.WebPayActivity;
import com.evvenia.gup.payment.utils.ConstantsUtil;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ActivityUtils;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付主体
 */

public final class PayPlatformSdk {
	/**
	 * Volatile so a write from a payment thread is seen on other threads; only its getter and
	 * setter touch it here.
	 */
	private volatile int currentState = 50;
	/**
	 * Static and public; each pay call replaces it and callback nulls it after the first delivery.
	 */
	public static IPayCallback mIPayCallback;
	private Activity activity;
	private BasePayStrategy mCurrentPayStategy;
	private String order3rd;
	private String appid;
	/**
	 * Starts true and turns false once callback has delivered a result; setSendmessge can reset
	 * it.
	 */
	private boolean isSendmessge = true;
	private boolean mIsHorizontalScreen;
	private volatile String dcversion;

	public static PayPlatformSdk getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * payType 0–4 picks the strategy, and other values keep the previous one. A failed reflective
	 * load is only logged. Every later method but pay (which then reports 20) dereferences
	 * mCurrentPayStategy, so a successful initSDK must come first.
	 */
	public void initSDK(Activity activity, int payType) {

		this.activity = activity;

		GiantSDKLog.getInstance().i("GiantSdkPayBase", "PayPlatformSdk:initSDK-payType=" + payType);

		try {
			if (0 == payType) {
				mCurrentPayStategy = new DefaultPayStrategy(null, activity);
			} else if (1 == payType) {
				//谷歌
				mCurrentPayStategy = (BasePayStrategy) ReflectUtils.reflect("com.evvenia.gup.payment.gp.GpPaySdk")
						.newInstance(new HashMap<String, String>(), activity).get();
				// The Google strategy gets a makeUp call with a null map right after it is
				// created, so that step runs at init time.
				makeUp(null);
			} else if (2 == payType) {
				mCurrentPayStategy = new OverseaPayStrategy(null, activity);
			} else if (3 == payType) {
				mCurrentPayStategy = new ZTHTPayStrategy(null, activity);
			} else if (4 == payType) {
				// Loaded by class name like the Google strategy, so a build without that module
				// ends in the catch below.
				mCurrentPayStategy = (BasePayStrategy) ReflectUtils.reflect("com.evvenia.gup.payment.onestore.OneStorePaySdk")
						.newInstance(new HashMap<String, String>(), activity).get();
			}
		} catch (Throwable e) {
			GiantSDKLog.getInstance().e("GiantSdkPayBase", "PayPlatformSdk:initSDK-支付初始化异常，请检查对接步骤...");
			GiantSDKLog.getInstance().d("GiantSdkPayBase", "请检查\n1.对接了google支付没有配置google支付的gradle\n2.对接官方支付，config.payment.method配置的是google支付");
			GiantSDKLog.getInstance().e("GiantSdkPayBase", "Throwable:" + e.getMessage());
		}
	}

	public void pay(GiantPayReq req, IPayCallback iPayCallback) {
		GiantSDKLog.getInstance().d("GiantSdkPayBase", "PayPlatformSdk:pay-GiantPayReq=" + req.getProductId());

		// The callback and order id are stored before the null check, so the failure result below
		// still reaches this caller with its order id.
		mIPayCallback = iPayCallback;
		order3rd = req.getOrder3rd();
		if (mCurrentPayStategy == null) {
			callback("支付初始化失败", 20);
			return;
		}
		mCurrentPayStategy.doPay(req);
	}

	public void getPaidList(Map<String, String> paidListMap) {
		GiantSDKLog.getInstance().d("GiantSdkPayBase", "PayPlatformSdk:getPaidList-");
		mCurrentPayStategy.getPaidList(paidListMap);
	}

	public void getAlreadyPayList(Map<String, String> paidListMap) {
		GiantSDKLog.getInstance().d("GiantSdkPayBase", "PayPlatformSdk:getAlreadyPayList-");
		mCurrentPayStategy.getAlreadyPayList(paidListMap);
	}

	public void onDestroy() {
		mCurrentPayStategy.onDestroy();
	}

	public void onNewIntent(Intent intent) {
		mCurrentPayStategy.onNewIntent(intent);
	}

	public void onCreate(Activity activity) {
		mCurrentPayStategy.onCreate(activity);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mCurrentPayStategy.onActivityResult(requestCode, resultCode, data);
	}

	public void makeUp(Map<String, String> makeUpMap) {
		GiantSDKLog.getInstance().d("GiantSdkPayBase", "PayPlatformSdk:makeUp-");
		mCurrentPayStategy.makeUp(makeUpMap);
	}

	public void querySkuDetailsAsync(Map<String, String> map) {
		GiantSDKLog.getInstance().d("GiantSdkPayBase", "PayPlatformSdk:querySkuDetailsAsync-");
		mCurrentPayStategy.querySkuDetailsAsync(map);
	}

	public void callback(String msg, int state) {
		callback(msg, state, true);
	}

	/**
	 * Example: with a callback set, callback("x", 20) sends state 20 with the order id and clears
	 * the callback; a second call for the same pay only closes WebPayActivity. Passing isFinish
	 * false leaves that activity open.
	 */
	public void callback(String msg, int state, boolean isFinish) {
		GiantSDKLog.getInstance().i("GiantSdkPayBase", "PayPlatformSdk:callback-msg=" + msg + ",statue=" + state + ",isFinish" + "------" + isFinish);

		if (mIPayCallback != null) {
			BasePayResq resp = new GiantPayResp();
			resp.setOrder3rd(order3rd);
			// An empty message leaves the response's exception message unset.
			if (!TextUtils.isEmpty(msg)) {
				resp.setExceptionMsg(msg);
			}
			mIPayCallback.onPayResp(state, resp);
			isSendmessge = false;
			mIPayCallback = null;
		}
		try {
			if (isFinish && ActivityUtils.isActivityExistsInStack(WebPayActivity.class)) {
				ActivityUtils.finishActivity(WebPayActivity.class);
			}
		} catch (Throwable e) {
		}
	}


	/**
	 * Starts WebPayActivity from the activity stored by initSDK after a 500 ms pause on a new
	 * thread, passing state as the GIANT_PAY_STATUS extra; any failure inside that thread is
	 * discarded, so callers get no signal.
	 */
	public void updatePageStatus(final String msg, final int state) {
		GiantSDKLog.getInstance().d("GiantSdkPayBase", "PayPlatformSdk:updatePageStatus-resultStatus");
		try {
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {
						sleep(500);
						Intent intent = new Intent(activity, WebPayActivity.class);
						intent.putExtra(ConstantsUtil.GIANT_PAY_STATUS, state);
						activity.startActivity(intent);
						GiantSDKLog.getInstance().d("GiantSdkPayBase", "PayPlatformSdk:updatePageStatus-startActivity");
						// Zero enter and exit animations make the page switch with no transition.
						activity.overridePendingTransition(0, 0);
					} catch (Throwable e) {
					}
				}
			};
			thread.start();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public void setLog() {
	}

	public boolean ismIsHorizontalScreen() {
		return mIsHorizontalScreen;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getOrder3rd() {
		return order3rd;
	}

	public boolean isSendmessge() {
		return isSendmessge;
	}

	public void setSendmessge(boolean sendmessge) {
		isSendmessge = sendmessge;
	}

	public void setmIsHorizontalScreen(boolean mIsHorizontalScreen) {
		this.mIsHorizontalScreen = mIsHorizontalScreen;
	}

	public int getCurrentState() {
		return currentState;
	}

	public void setCurrentState(int currentState) {
		this.currentState = currentState;
	}

	public String getDcversion() {
		return dcversion;
	}

	public void setDcversion(String dcversion) {
		this.dcversion = dcversion;
	}

	/**
	 * 单例
	 */
	private static class Holder {
		/**
		 * The holder class is initialised only on the first getInstance call, and class
		 * initialisation makes that creation happen once across threads.
		 */
		private static final PayPlatformSdk INSTANCE = new PayPlatformSdk();
	}
}
