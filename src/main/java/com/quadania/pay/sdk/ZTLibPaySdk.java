/*
 * Adapts the PayPlatformSdk payment library to the IZTLibBase channel interface. The
 * config.payment.method setting chooses the payment mode passed to initSDK at init time and also
 * decides which pay path runs. Methods 2 and 3 are handled at once in payQuadaNia. All other
 * methods go to the base class, and postPayQuadaNia builds the request from the stored pay info.
 * Every pay result is turned into a QUADANIA_PAY message with a small errcode. Init and login
 * report success on the spot.
 */
package com.quadania.pay.sdk;

import com.evvenia.gup.payment.api.IPayCallback;
import com.evvenia.gup.payment.api.PayPlatformSdk;
import com.evvenia.gup.payment.base.BasePayResq;
import com.evvenia.gup.payment.bean.GiantPayReq;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.math.BigInteger;
import java.util.Map;

import org.json.JSONObject;

// !!! 该类存放各厂商支付的特殊处理
public class ZTLibPaySdk extends IZTLibBase {

	public ZTLibPaySdk() {

	}

	@SuppressWarnings("static-access")
	@Override
	public int getPlatform() {
		// Stays 1 when the channel id is absent, cannot be parsed, or is too large.
		int platform = 1;
		try{
			// Parsed as a BigInteger first so that ids too big for an int can be compared without
			// overflow.
			BigInteger cid = new BigInteger(getUserInfo().get("config.channel_id"));
			// compareTo gives 1 only when cid is larger. For example, 1500000000 returns 1, while
			// 1000000000 and below go on to parseInt.
			if(cid.compareTo(new BigInteger("1000000000"))==1){
				return 1;
			}else{
				// Values that reach this point are at most 1000000000, so they fit in an int. For
				// example, "42" yields platform 42.
				platform = Integer.parseInt(getUserInfo().get(
						"config.channel_id"));
			}
		}catch (Exception e){
			return platform;
		}

		return platform;
	}

	@Override
	public String getChannelSDKVersion() {
		return "2.3.0_2020031610";
	}

	@Override
	public String getAdapter() {
		return "quadania3";
	}

	@Override
	public void initQuadaNia(String gameId, String appName, boolean isLandScape,
			IZTListener listener) {
		super.initQuadaNia(gameId, appName, isLandScape, listener);
		GiantSDKLog.getInstance().i("GiantSdkPay", "ZTLibPaySdk:initQuadaNia-gameId=" + gameId + ",appName="
				+ appName + "isLandScape=" + isLandScape);
		try {
			// Method codes "1" to "4" are passed on as the init mode. Anything else, including a
			// missing value, falls back to mode 0.
			if ("1".equals(getUserInfo().get("config.payment.method"))) {
				PayPlatformSdk.getInstance().initSDK(mActivity, 1);
			} else if ("2".equals(getUserInfo().get("config.payment.method"))) {
				PayPlatformSdk.getInstance().initSDK(mActivity, 2);
			} else if ("3".equals(getUserInfo().get("config.payment.method"))) {
				PayPlatformSdk.getInstance().initSDK(mActivity, 3);
			} else if ("4".equals(getUserInfo().get("config.payment.method"))) {
				PayPlatformSdk.getInstance().initSDK(mActivity, 4);
			} else {
				PayPlatformSdk.getInstance().initSDK(mActivity, 0);
			}
		}catch (Exception e){
			// If reading the config throws, init still goes ahead, in mode 0.
			PayPlatformSdk.getInstance().initSDK(mActivity, 0);
		}
		// Success is reported to the listener without waiting on the payment library.
		ZTMessage ztMessageInit = new ZTMessage();
		ztMessageInit.errcode = 0;
		this.sendMessage(ZTConsts.QUADANIA_INIT, ztMessageInit);
	}

	@Override
	public void loginQuadaNia(String zoneId, String zoneName, boolean isAutoLogin) {
		super.loginQuadaNia(zoneId, zoneName, isAutoLogin);
		// Login needs no channel step, so success is sent right after the base class call.
		ZTMessage ztMessageLogin = new ZTMessage();
		ztMessageLogin.errcode = 0;
		this.sendMessage(ZTConsts.QUADANIA_LOGIN, ztMessageLogin);
	}

	@Override
	public boolean payQuadaNia(ZTPayInfo info) {
		// Payment methods 2 and 3 skip the base pay flow. The pay info is stored and then sent to
		// the library here.
		if ("2".equals(getUserInfo().get("config.payment.method"))||"3".equals(getUserInfo().get("config.payment.method"))){
			this.setPayInfo(info);
			covertPayParams(info);
			GiantPayReq giantPayReq = new GiantPayReq();
			PayPlatformSdk.getInstance().pay(giantPayReq, new IPayCallback() {
				@Override
				public void onPayResp(int errCode, BasePayResq resp) {
					// Library codes map to the errcode sent on: 10→0, 60→1, 70→2, 80→3, 50
					// (payment in progress)→4, and any other code→-1.
					if (10 == errCode) {
						ZTMessage ztMessagePay = new ZTMessage();
						ztMessagePay.errcode = 0;
						ZTLibPaySdk.this.sendMessage(ZTConsts.QUADANIA_PAY, ztMessagePay);
					} else if (60 == errCode) {
						ZTMessage ztMessagePay = new ZTMessage();
						ztMessagePay.errcode = 1;
						ZTLibPaySdk.this.sendMessage(ZTConsts.QUADANIA_PAY, ztMessagePay);
					} else if (70 == errCode) {
						ZTMessage ztMessagePay = new ZTMessage();
						ztMessagePay.errcode = 2;
						ZTLibPaySdk.this.sendMessage(ZTConsts.QUADANIA_PAY, ztMessagePay);
					} else if (80 == errCode) {
						ZTMessage ztMessagePay = new ZTMessage();
						ztMessagePay.errcode = 3;
						ZTLibPaySdk.this.sendMessage(ZTConsts.QUADANIA_PAY, ztMessagePay);
					}
					else if (50 == errCode){//支付中
						ZTMessage ztMessagePay = new ZTMessage();
						ztMessagePay.errcode = 4;
						ZTLibPaySdk.this.sendMessage(ZTConsts.QUADANIA_PAY, ztMessagePay);
					}else {
						ZTMessage ztMessagePay = new ZTMessage();
						ztMessagePay.errcode = -1;
						ZTLibPaySdk.this.sendMessage(ZTConsts.QUADANIA_PAY, ztMessagePay);
					}
				}
			});
			// Returning true tells the caller this adapter has taken the payment itself.
			return true;
		}
		return super.payQuadaNia(info);
	}

	@Override
	protected void postPayQuadaNia() {
		// Uses the pay info stored earlier, so a pay flow must have set it before this runs.
		final ZTPayInfo quadaNiaPayInfo = getPayInfo();
		try {

			GiantPayReq giantPayReq;
			// Methods 1 and 4 build the request from the fields of the pay info. Every other
			// method reads a signed parameter set from the JSON extra.
			if ("1".equals(getUserInfo().get("config.payment.method")) || "4".equals(getUserInfo().get("config.payment.method"))) {
				giantPayReq = new GiantPayReq();
				giantPayReq.setProductId(quadaNiaPayInfo.getProductId());
				giantPayReq.setProductName(quadaNiaPayInfo.getProductName());
				giantPayReq.setAppid(quadaNiaPayInfo.getGameId());
				giantPayReq.setOrder3rd(quadaNiaPayInfo.getOrderId());
			}else {
				JSONObject pJSONObject = quadaNiaPayInfo.getJsonExtra();
				// getString throws when a key is missing, so any absent field sends control to the
				// catch block and the result is errcode -1.
				String appid = pJSONObject.getString("appid");
				String pid = pJSONObject.getString("pid");
				String timestamp = pJSONObject.getString("timestamp");
				String notify = pJSONObject.getString("notify");
				String uid = pJSONObject.getString("uid");
				String fee = pJSONObject.getString("fee");
				String order3rd = pJSONObject.getString("order3rd");
				// viewtype is stored as a number in the JSON, so it is read as an int and turned
				// into a string for the request.
				String viewtype = "" + pJSONObject.getInt("viewtype");
				String v = pJSONObject.getString("v");
				String sign = pJSONObject.getString("sign");
				giantPayReq = new GiantPayReq(
						appid,
						pid,
						timestamp,
						null,notify,uid,fee,order3rd,viewtype,v,sign);
				// subject and paypeople are optional and are set only when present.
				if (pJSONObject.has("subject")){
					giantPayReq.setSubject(pJSONObject.getString("subject"));
				}
				if (pJSONObject.has("paypeople")){
					giantPayReq.setPaypeople(pJSONObject.getString("paypeople"));
				}
			}


			PayPlatformSdk.getInstance().pay(giantPayReq, new IPayCallback() {
				@Override
				public void onPayResp(int errCode, BasePayResq resp) {
					// The stored order id is replaced with the one from the response before any
					// result message goes out.
					ZTLibPaySdk.getPayInfo().setOrderId(resp.getOrder3rd());
					if (10 == errCode) {
						ZTMessage ztMessagePay = new ZTMessage();
						ztMessagePay.errcode = 0;
						ZTLibPaySdk.this.sendMessage(ZTConsts.QUADANIA_PAY, ztMessagePay);
					} else if (60 == errCode) {
						ZTMessage ztMessagePay = new ZTMessage();
						ztMessagePay.errcode = 1;
						ZTLibPaySdk.this.sendMessage(ZTConsts.QUADANIA_PAY, ztMessagePay);
					} else if (70 == errCode) {
						ZTMessage ztMessagePay = new ZTMessage();
						ztMessagePay.errcode = 2;
						ZTLibPaySdk.this.sendMessage(ZTConsts.QUADANIA_PAY, ztMessagePay);
					} else if (80 == errCode) {
						ZTMessage ztMessagePay = new ZTMessage();
						ztMessagePay.errcode = 3;
						ZTLibPaySdk.this.sendMessage(ZTConsts.QUADANIA_PAY, ztMessagePay);
					}
					else if (50 == errCode){//支付中
						ZTMessage ztMessagePay = new ZTMessage();
						ztMessagePay.errcode = 4;
						ZTLibPaySdk.this.sendMessage(ZTConsts.QUADANIA_PAY, ztMessagePay);
					}else {
						ZTMessage ztMessagePay = new ZTMessage();
						ztMessagePay.errcode = -1;
						ZTLibPaySdk.this.sendMessage(ZTConsts.QUADANIA_PAY, ztMessagePay);
					}

				}
			});

		} catch (Exception e) {
			// Any failure in building or starting the payment is reported as errcode -1, so the
			// caller still gets a QUADANIA_PAY reply.
			e.printStackTrace();
			ZTMessage ztMessagePay = new ZTMessage();
			ztMessagePay.errcode = -1;
			this.sendMessage(ZTConsts.QUADANIA_PAY, ztMessagePay);
		}
	}

	@Override
	public boolean isLogined() {
		// Always returns true, whatever the login state.
		return true;
	}

	/**
	 * Passes the ext map straight to PayPlatformSdk.getPaidList; this adapter keeps no state for
	 * it.
	 */
	public static void getPaidList(final Map<String, String> ext){
		PayPlatformSdk.getInstance().getPaidList(ext);
	}

}
