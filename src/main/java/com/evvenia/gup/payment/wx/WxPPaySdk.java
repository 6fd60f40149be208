/*
 * Shares a webpage link to a WeChat chat session as this strategy's doPay. The link comes from
 * payMap Base64-decoded, and the text, title and icon come from payMap URL-decoded. The message
 * and its thumbnail are built on a new thread. Validation and sendReq are then posted back to the
 * activity's UI thread.
 */
package com.evvenia.gup.payment.wx;

import android.app.Activity;
import android.util.Base64;

import com.evvenia.gup.payment.base.BasePayStrategy;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.net.URLDecoder;
import java.util.Map;

public class WxPPaySdk extends BasePayStrategy {
    /**
     * Created on the worker thread in doPay and read by the UI-thread runnable, which is posted
     * only after this field has been assigned.
     */
    private IWXAPI api;

	public WxPPaySdk(Map<String, String> payMap, Activity activity) {
		super(payMap, activity);
	}

	@Override
	public void doPay(GiantPayReq mGiantPayReq) {
		GiantSDKLog.getInstance().i("GiantSdkPayExtend", "WxPPaySdk:doPay-wxpay dopay");
		try {
			new Thread() {
				@Override
				public void run() {
					try {
						final String appid = payMap.get("_appid");
						api = WXAPIFactory.createWXAPI(activity, appid);
						api.registerApp(appid);
						byte[] decoded = Base64.decode(payMap.get("wxAuth"), 0);
						String url = new String(decoded);
						String text = URLDecoder.decode(payMap.get("_sharetext"), "UTF-8");
						String title = URLDecoder.decode(payMap.get("_sharesubject"), "UTF-8");
						String shareicon = URLDecoder.decode(payMap.get("_shareicon"), "UTF-8");
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = url;
						final WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = title;
						msg.description = text;
						// Bitmap decoding and scaling stay on the worker thread; an empty array
						// here still passes checkMsgArgs for a webpage message.
						msg.thumbData = WXUtils.buildThumbData(shareicon);
						
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									 if (!WXUtils.checkMsgArgs(msg)) {						
										 GiantSDKLog.getInstance().i("GiantSdkPayExtend", "WxPPaySdk:doPay checkMsgArgs null");   
									 } else {
										 SendMessageToWX.Req req = new SendMessageToWX.Req();
										 // The current time makes the transaction string differ
										 // from one call to the next.
										 req.transaction = "webpage" + System.currentTimeMillis();
										 req.message = msg;
										 req.scene = SendMessageToWX.Req.WXSceneSession;
										 api.sendReq(req);
									 }
								} catch (Throwable ignored) {
								}
							}
						});
						
					} catch (Throwable e) {
						GiantSDKLog.getInstance().e("GiantSdkPayExtend", "WxPPaySdk:doPay-" + e.getMessage());
					}
				}
			}.start();
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
