/*
 * Builds the HTTP headers for SDK API calls and writes the same values into a WebView's
 * CookieManager as cookies. requestHeader(invocation, auth) does the work; the one-argument
 * overload and requestConvertHeader call it and add or override entries. The header values come
 * from the SDK's user info, shared preferences, device info and the overseas flag. The private
 * helpers build device fields for the deprecated cookie path.
 */
package com.evvenia.gup.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantInvocation;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GiantRequest {
	
	public static int CHANNEL_LOGIN = 1;
	/**
	 * Read once when the class loads.
	 */
	private static String OS_VERSION = android.os.Build.VERSION.RELEASE;//手机系统版本

	/**
	 * requestHeader
	 * 
	 * @param invocation
	 *            接口调用来源
	 * @param auth
	 *            令牌信息
	 * @return Map<String, Object>
	 */
	public static Map<String, Object> requestHeader(GiantInvocation invocation, String auth) {
		Map<String, Object> headsMap = new HashMap<>();
		headsMap.put("X-Client-Info", getClientInfo());// X-Client-Info
		headsMap.put("Accept", "application/json");// Accept

		String gameId;
		// The game id from the in-memory user info is used when it is present and non-empty;
		// otherwise the value stored in shared preferences under the same key is used.
		if (IZTLibBase.getUserInfo() != null && !TextUtils.isEmpty(IZTLibBase.getUserInfo().get("game_id"))) {
			gameId = IZTLibBase.getUserInfo().get("game_id");
		} else {
			Log.e("giant","getUserinfo null or gameId null from share");
			gameId = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), "game_id");
		}
		Log.d("giant","gameId = "+gameId);

		headsMap.put("X-GAME-ID", gameId);// X-GAME-ID

		// requestConvertHeader overwrites this entry, so the API host only remains for the plain
		// requestHeader calls.
		headsMap.put("Host", GiantConsts.Url.GIANT_HOST_EVVENIA_LOGIN);
		// When auth is null or empty, the Authentication header is left out entirely rather than
		// sent empty.
		if (!TextUtils.isEmpty(auth)) {
			headsMap.put("Authentication", auth);// Authentication
		}

		// 标识接口调用还是UI调用
		if (invocation.equals(GiantInvocation.INTERFACE)) {
			headsMap.put("X-API", "1");
		}

		// X-Gp is always present: "1" for overseas builds, otherwise "0".
		if (ZTGiantTools.isOverseas()) {
			headsMap.put("X-Gp", "1");
		} else {
			Log.i("giant", " x-gp is not in the configFile. default x-gp = 0");
			headsMap.put("X-Gp", "0");
		}

		// If reading the user agent throws anything, X-UA is simply left out.
		try {
			headsMap.put("X-UA",ZTDeviceInfo.getInstance().getUa());
		} catch (Throwable e) {
		}

		try {
			String language = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), "evvenia_base_Language");
			// An empty stored language and the Chinese constant both map to "zh-CN"; any other
			// stored value is sent unchanged, and an exception also falls back to "zh-CN".
			if( TextUtils.isEmpty( language) || ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH.equals(language) ){
				headsMap.put("X-Lang", "zh-CN");
			} else {
				headsMap.put("X-Lang", language);
			}

		} catch ( Exception e ) {
			e.printStackTrace();
			headsMap.put("X-Lang", "zh-CN");
		}

		return headsMap;
	}

	public static Map<String, Object> requestHeader(String auth) {
		return requestHeader(GiantInvocation.UI, auth);
	}

	/**
	 * Sends the same headers as a UI call but sets Host to the login host; if reading that host
	 * throws, the API host from requestHeader is kept.
	 */
	public static Map<String, Object> requestConvertHeader(String auth) {
		Map<String, Object> headsMap = requestHeader(GiantInvocation.UI, auth);
		try {
			headsMap.put("Host", ZTConsts.Config.CONFIG_V4_LOGIN_HOST);
		} catch (Exception e) {
		}
		return headsMap;
	}

	@Deprecated
	public static void getWebRequestHeader(CookieManager cookieManager,
			String auth) {
		try {
			cookieManager.setAcceptCookie(true);
			// Clears all cookies in the manager, not just those for this host, before the three
			// cookies are set.
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			String sdkVersion = ZTLibGiant.getInstance().getChannelSDKVersion();
			String clientInfo = "{\"sdk_version\" : \"" + sdkVersion
					+ "\", \"device_udid\" : \"" + getDeviceUid()
					+ "\",  \"os_version\" : \"android/" + OS_VERSION
					+ "\",  \"device_type\" : \"" + getDeviceType()
					+ "\",\"mac\":\"" + ZTDeviceInfo.getInstance().getAppMac()+"\"}";

			cookieManager.setCookie("passport-api.sdkvendor.example",
					"X-Client-Info=" + clientInfo);
			cookieManager.setCookie("passport-api.sdkvendor.example",
					"X-GAME-ID=" + IZTLibBase.getUserInfo().get("game_id"));
			cookieManager.setCookie("passport-api.sdkvendor.example",
					"Authentication=" + auth);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setWebRequestHeader(Context context, CookieManager cookieManager,String clientInfo,String gameId,
										   String auth,String url) {
		try {
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			// Every cookie stored in this CookieManager is removed here, for all sites, before the
			// values below are set for url.
			cookieManager.removeAllCookie();

			cookieManager.setCookie(url,"X-Client-Info=" + clientInfo);
			cookieManager.setCookie(url,"X-GAME-ID=" + gameId);
			cookieManager.setCookie(url,"Authentication=" + auth);
			try {
				// If reading the language throws, only X-Lang=zh-CN is set and no X-Gp cookie is
				// written, because the X-Gp step sits in the same try block.
				String language = ZTSharedPrefs.getString( context, "evvenia_base_Language");
				if( TextUtils.isEmpty( language) || ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH.equals(language) ){
					cookieManager.setCookie(url,"X-Lang=zh-CN");
				} else {
					cookieManager.setCookie(url,"X-Lang=" + language);
				}

				if (ZTGiantTools.isOverseas()) {
					cookieManager.setCookie(url,"X-Gp=1");
				} else {
					cookieManager.setCookie(url,"X-Gp=0");
				}

			} catch ( Exception e ) {
				e.printStackTrace();
				cookieManager.setCookie(url,"X-Lang=zh-CN");
			}

			try {
				// X-Logo is "1" only when the resource text is exactly "true"; if the resource
				// lookup throws, no X-Logo cookie is set.
				String val = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_logo_hidden"));
				if( "true".equals(val)){
					cookieManager.setCookie(url,"X-Logo=1");
				} else {
					cookieManager.setCookie(url,"X-Logo=0");
				}
			} catch ( Throwable e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getClientInfo(){
		return ZTDeviceUtil.getClientInfo();
	}
	private static String getDeviceUid() {
		// The fixed default is returned when there is no context or when the udid lookup throws.
		String deviceUid = "000000000000000";
		try {
			Context context = IZTLibBase.getInstance().getContext();
			if (context != null) {
				deviceUid = ZTDeviceUtil.getDeviceUdid(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return deviceUid;
	}

//	get model
	private static String getDeviceType() {
		String mobileModel = Build.MODEL;//手机型号

		try {
			// strip unwanted characters, then escape anything outside printable ASCII
			if (TextUtils.isEmpty(mobileModel)) {
				mobileModel = "";
			} else {
				// Removes every character that is not an ASCII letter, digit, underscore, CJK
				// ideograph or whitespace, then trims; for example, "SM-G9500" becomes "SMG9500".
				String regEx = "[^a-zA-Z0-9_\\u4e00-\\u9fa5\\s]";
				Pattern p = Pattern.compile(regEx);
				Matcher m = p.matcher(mobileModel);
				mobileModel = m.replaceAll("").trim();

				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < mobileModel.length(); j++) {
					char cha = mobileModel.charAt(j);
					if ((cha > 0x1f) && (cha < 0x7f)) {
						sb.append(cha);
					} else {
						sb.append(String.format("\\u%04x", (int) cha));
					}

				}
				mobileModel = sb.toString();
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
				// Any failure during cleaning makes the method return an empty model string.
				mobileModel = "";
			} catch (Exception e1) {
			}
		}

		return mobileModel;
	}
	
}
