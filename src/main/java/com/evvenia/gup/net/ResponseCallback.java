package com.evvenia.gup.net;

import android.text.TextUtils;
import android.util.Log;

import com.evvenia.gup.utils.GLog;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 自定义返回数据的Callback
 */
public abstract class ResponseCallback<T extends ZTHttpBaseBean> extends
		ZTDefaultAsynCallback {

	/**
	 * Routes the raw response by HTTP code. 200/201 bodies go to the object or array callback, 204
	 * gets an empty object and a null auth, and any other code is parsed as an error object. Any
	 * exception on the way, including a non-JSON body, ends in a single onFailure with
	 * ZTException.JSONException, unless it is thrown by a success callback that already ran.
	 */
	@Override
	public void onSuccess(ZTHttpBaseBean entity) {
		int statueCode = entity.errorCode;
		String response = entity.rawResponse;
		String errorMsg = entity.errorMsg;
		boolean delivered = false;
		try {
			if (statueCode == 200 || statueCode == 201) {
				JSONTokener jsonTokener = new JSONTokener(response);
				Object json = jsonTokener.nextValue();
				// The header lookup is an exact-key map get, so the mixed-case name is tried first
				// and then the lower-case one.
				String auth = entity.rawHeaders.get("Set-Authentication");
				if (TextUtils.isEmpty(auth)) {
					//http2.0的头为小写，再按小写取一次
					Log.d("giant", "onSuccess: response callbace http2.0");
					auth = entity.rawHeaders.get("set-authentication");
				}
				delivered = true;
				if (json instanceof JSONObject) {
					onSuccess(statueCode, (JSONObject) json, auth);
				} else if (json instanceof JSONArray) {
					onSuccessJsonArray(statueCode, (JSONArray) json, auth);
				} else {
					// A top-level JSON value that is neither an object nor an array, such as a
					// string or a number, is reported as a failure even with a 2xx code.
					onFailure(statueCode, ZTException.SuccessJSONException);
				}
			} else if (statueCode == 204) {
				delivered = true;
				onSuccess(statueCode, new JSONObject(), null);
			} else {//出错
				// Error bodies must be JSON objects; otherwise the catch below reports
				// JSONException instead of the server code.
				JSONObject jsonObject = new JSONObject(response);
				// Order matters: a 403 that asks for a captcha goes to onVerification before the
				// lock-time check is tried.
				if (statueCode == 403 && jsonObject.has("captcha_required") &&
						jsonObject.optBoolean("captcha_required")) {
					//需要验证
					onVerification(statueCode, jsonObject);
				} else if (statueCode == 403 && jsonObject.has("lock_time") && jsonObject.has("detail")) {
					//需要锁定
					onFailure(statueCode,ZTException.ServerFail(jsonObject.getString("detail"), statueCode) ,jsonObject);
				} else if (statueCode == 401 && jsonObject.has("detail") && jsonObject.has("extra")) {
					onFailure(statueCode, ZTException.ServerFail(jsonObject.getString("detail"), statueCode), jsonObject.getJSONObject("extra"));
				} else if (statueCode == 412) {
					// 412 is the only branch that accepts a missing "detail" and passes null.
					String detail = null;
					if (jsonObject.has("detail")) {
						detail = jsonObject.getString("detail");
					}
					onFailure(statueCode, ZTException.ServerFail(detail, statueCode));
				} else if (jsonObject.has("detail")) {
					//正常情况
					onFailure(statueCode,ZTException.ServerFail(jsonObject.getString("detail"), statueCode));
				} else  {
					onFailure(statueCode,ZTException.ServerFail(null, statueCode));
				}

				// This is logged after the failure callback has already run.
				GLog.e("callback_failure", "errorMsg = " + errorMsg + ", errorJson = " + jsonObject.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!delivered) {
				onFailure(statueCode, ZTException.JSONException);
			}
			GLog.e("callback_success_exception", "exception = " + e.toString());
		}
	}

	@Override
	public void onServerFailure(int statusCode, String content) {
		super.onServerFailure(statusCode, content);
		onFailure(statusCode, content);
	}

	@Override
	public void onNetFailure(Throwable throwable) {
		super.onNetFailure(throwable);
		onNetErrorResponse(throwable);
	}

	public void onNetErrorResponse(Throwable e) {
	}

	public abstract void onSuccess(int statusCode, JSONObject mJsonObject, String auth);

	public void onSuccessJsonArray(int statusCode, JSONArray jsonArray, String auth) {
	}

	public void onVerification(int code, JSONObject jsonObject) {
		//需要验证时回调
	}

	// 接口出现异常时会回调这个方法
	public abstract void onFailure(int statusCode, String errorMsg);

	/**
	 * The default passes the failure on to the two-argument onFailure; only subclasses that
	 * override it see the extra JSON sent with 401 and lock responses.
	 */
	public void onFailure(int statusCode, String errorMsg, JSONObject extra) {
		onFailure(statusCode, errorMsg);
	}

}
