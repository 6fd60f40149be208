/*
 * Enforces server-driven play-time limits for the signed-in account. Login and payment responses
 * are parsed for a "realname" reject code, which rejectToView turns into either the channel's own
 * real-name flow or one of three dialogs. When the login response carries a nonzero "intval", a
 * main-thread Handler runs a heartbeat every intval minutes. Each heartbeat posts a signed report
 * and feeds the reject code it gets back into the same path. The static isShowing flag is shared
 * with the dialogs so that only one is opened at a time.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTDefaultAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class GAAntiAddictionApi {

    /**
     * Lazily created singleton; volatile makes the double-checked locking in getInstance publish a
     * fully built object.
     */
    private volatile static GAAntiAddictionApi instance = null;
    /**
     * Set when a dialog is opened and cleared by the dialogs' dismiss, for example
     * GAAntiAddictionForceDialog.dismiss; while it is true, further requests do not open a new
     * dialog.
     */
    public static boolean isShowing = false;
    private GAAntiAddictionDialog mGAAntiAddictionDialog;
    private GARealNameDialog mGARealNameDialog;
    private GAAntiAddictionForceDialog mGAAntiAddictionForceDialog;

    /**
     * Bound to the main looper, so activeRunnable and therefore active() always start on the UI
     * thread.
     */
    private Handler mGAAAMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Heartbeat period in minutes; 0 means no heartbeat is scheduled and late heartbeat responses
     * are ignored.
     */
    public static volatile  int intval = 0;
    /**
     * Start of the reported interval; reset at login and after every heartbeat answered with code
     * 0.
     */
    private long time_begin = 0;
    public static int duration = 0;
    private static final int delayMillis = 60*1000;
    /**
     * Runs one heartbeat and then reschedules itself while intval is nonzero, so clear() or a zero
     * intval ends the loop after the current run.
     */
    private Runnable activeRunnable = new Runnable() {
        @Override
        public void run() {
            active();
            if((0 != intval)){
                mGAAAMainHandler.postDelayed(this, intval*delayMillis);
            }
        }
    };

    public static GAAntiAddictionApi getInstance(){
        if (instance == null){
            synchronized (GAAntiAddictionApi.class){
                if (instance == null){
                    instance = new GAAntiAddictionApi();
                }
            }
        }
        return instance;
    }

    /**
     * Type 0 never opens anything. If a dialog is up, type 0 dismisses the first visible one,
     * checking force, then real-name, then plain. Unlisted types reset isShowing, because no
     * dialog will be there to clear it.
     */
    public synchronized void gotoAntiAddictionView(Context context, int type){
        if(isShowing){
            if(0 == type){
                if((null != mGAAntiAddictionForceDialog) && mGAAntiAddictionForceDialog.isShowing()){
                    mGAAntiAddictionForceDialog.dismiss();
                }else if((null != mGARealNameDialog) && mGARealNameDialog.isShowing()){
                    mGARealNameDialog.dismiss();
                }else if((null != mGAAntiAddictionDialog) && mGAAntiAddictionDialog.isShowing()){
                    mGAAntiAddictionDialog.dismiss();
                }
            }
            return;
        }
        isShowing = true;
        if(3 == type
                ||12 == type
                ||8 == type
                ||18 == type
                ||13 == type){
            if((null == mGAAntiAddictionForceDialog) || !(mGAAntiAddictionForceDialog.isShowing())){
                mGAAntiAddictionForceDialog = new GAAntiAddictionForceDialog(context);
                mGAAntiAddictionForceDialog.setType(type);
                mGAAntiAddictionForceDialog.show();
            }
        }else if(2 == type
                || 4 == type){
            if((null == mGARealNameDialog) || !(mGARealNameDialog.isShowing())){
                mGARealNameDialog = new GARealNameDialog(context);
                mGARealNameDialog.setType(type);
                mGARealNameDialog.show();
            }
        }else if(5 == type
                || 6 == type
                || 7 == type
                || 1 == type
                || 14 == type){
            if((null == mGAAntiAddictionDialog) || !(mGAAntiAddictionDialog.isShowing())){
                mGAAntiAddictionDialog = new GAAntiAddictionDialog(context);
                mGAAntiAddictionDialog.setType(type);
                mGAAntiAddictionDialog.show();
            }
        }else{
            isShowing = false;
        }
    }

    // Rejects 12 and 14 use the channel's own real-name auth when it offers one
    private void rejectToView(int reject){
        if(12 == reject){
            if((IZTLibBase.getInstance().isHasRealNameAuth())){
                clear();
                IZTLibBase.getInstance().realNameAuth();
            }else {
                gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), reject);
            }
        }else if(14 == reject){
            if((IZTLibBase.getInstance().isHasRealNameAuth())){
                clear();
                IZTLibBase.getInstance().realNameAuth();
            }else {
                gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), reject);
            }
        }else {
            gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), reject);
        }
    }

    /**
     * Only the reject code is read here. The heartbeat schedule is not touched.
     */
    public void payAntiAddictionResponse(JSONObject jsonObject){

        try {
            if(jsonObject.has("realname")){
                JSONObject obj = jsonObject.getJSONObject("realname");
                if(obj.has("reject")){
                    int reject = obj.optInt("reject");
                    rejectToView(reject);
                }
            }
        }catch (Throwable e){
            GiantSDKLog.getInstance().e(IZTLibBase.TAG, "GAAntiAddictionApi:payAntiAddictionResponse-"+e.getMessage());
        }
    }

    public void loginAntiAddictionResponse(JSONObject jsonObject){

        // Reset first so that a response without "intval" stops any heartbeat left from an earlier
        // login.
        intval = 0;
        try {
            if(jsonObject.has("entity")) {
                JSONObject obj = jsonObject.getJSONObject("entity");
                if(obj.has("openid")) {
                    String openid = obj.optString("openid");
                    // Openids without the "1-" prefix request type 0, which only dismisses a
                    // dialog that is already showing.
                    if (!openid.startsWith("1-")) {
                        gotoAntiAddictionView(IZTLibBase.getInstance().getContext(), 0);
                    }
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }


        try {
            if(jsonObject.has("realname")){
                JSONObject obj = jsonObject.getJSONObject("realname");
                if(obj.has("reject")) {
                    if (obj.has("duration")) {
                        duration = obj.optInt("duration");
                    }
                    if (obj.has("intval")) {
                        intval = obj.optInt("intval");
                    }
                    int reject = obj.optInt("reject");
                    rejectToView(reject);
                }
            }
        }catch (Throwable e){
            GiantSDKLog.getInstance().e(IZTLibBase.TAG, "GAAntiAddictionApi:loginAntiAddictionResponse-"+e.getMessage());
        }

        // Both branches restart time_begin at login time. postActive replaces any pending run, so
        // repeated logins never stack heartbeats.
        if(0 == intval){
            cancelActive();
            time_begin = System.currentTimeMillis();
        }else{
            time_begin = System.currentTimeMillis();
            postActive();
        }
    }

    /**
     * The openid is captured now so the response can be discarded if the account changes while the
     * request is in flight.
     */
    private void active(){

        final String openid = IZTLibBase.getUserInfo().get("accid");
        if(TextUtils.isEmpty(openid)){
            GiantSDKLog.getInstance().i(IZTLibBase.TAG, "GAAntiAddictionApi:active：openid is null");
        }else{
            RequestParams params = new RequestParams();
            params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
            params.put("channel_id", ""+IZTLibBase.getInstance().getPlatform());
            params.put("openid", openid);
            params.put("game_type", "2");
            params.put("timespan", ""+intval);
            params.put("time_begin", ""+time_begin);
            params.put("time_end", ""+System.currentTimeMillis());
            params.put("device_udid", ZTDeviceUtil.getDeviceUdid(IZTLibBase.getInstance().getContext()));
            // account_type is optional. A missing or unparsable stored entity simply leaves it out
            // of the request.
            String entity = IZTLibBase.getUserInfo().get("entity");
            try {
                JSONObject entityObj = new JSONObject(entity);
                if (entityObj.has("account_type")){
                    params.put("account_type", ""+entityObj.optInt("account_type"));
                }
            } catch (Throwable e) {

            }
            // Signed last, so "sign" itself is not part of the signed values.
            params.put("sign", sign(params));
            ZTHttpService.post().url("https://beacon.sdk-vendor.example/certification/active").addParams(params).enqueue(new ZTDefaultAsynCallback<ZTHttpBaseBean>() {
                @Override
                public void onSuccess(ZTHttpBaseBean ztHttpBaseBean) {
                    super.onSuccess(ztHttpBaseBean);
                    String content = ztHttpBaseBean.rawResponse;
                    try{
                        // intval may have been cleared by logout or a new login while the request
                        // was pending.
                        if(0 == intval){
                            GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GAAntiAddictionApi:active-onSuccess：intval==0");
                            return;
                        }
                        if(TextUtils.isEmpty(IZTLibBase.getUserInfo().get("accid"))
                                || !openid.equals(IZTLibBase.getUserInfo().get("accid"))){
                            GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GAAntiAddictionApi:active-onSuccess：openid change or is null");
                            return;
                        }
                        GiantSDKLog.getInstance().d(IZTLibBase.TAG, "GAAntiAddictionApi:active-onSuccess："+content);
                        JSONObject jsonObject = new JSONObject(content);
                        int code = -1;
                        if(jsonObject.has("code")){
                            code = jsonObject.getInt("code");
                        }
                        // Only a code of 0 is acted on. A missing code stays -1 and the response
                        // is ignored.
                        if(0 == code){
                            time_begin = System.currentTimeMillis();
                            if(jsonObject.has("data")){
                                int reject = 0;
                                JSONObject obj = jsonObject.getJSONObject("data");

                                int stop = 0;
                                if(obj.has("stop")){
                                    stop = obj.optInt("stop");
                                }
                                // stop=1 ends the heartbeat chain. Otherwise a missing reject
                                // defaults to 0, which only dismisses any dialog currently shown.
                                if(1 == stop){
                                    cancelActive();
                                }else{
                                    if(obj.has("reject")){
                                        reject = obj.optInt("reject");
                                    }
                                    GAAntiAddictionApi.this.rejectToView(reject);
                                }
                            }
                        }
                    }catch (Throwable e){

                    }
                }

                @Override
                public void onServerFailure(int status, String message) {
                    super.onServerFailure(status, message);
                }

                @Override
                public void onNetFailure(Throwable e) {
                    super.onNetFailure(e);
                    GiantSDKLog.getInstance().e(IZTLibBase.TAG, "GAAntiAddictionApi:active-onNetFailure："+e.getMessage());
                }
            });
        }
    }

    /**
     * Example: intval=5 gives a first run after 5*60000 = 300000 ms, and activeRunnable repeats at
     * that spacing.
     */
    private void postActive(){
        cancelActive();
        if(0 != intval){
            mGAAAMainHandler.postDelayed(activeRunnable, intval*delayMillis);
        }
    }

    public void cancelActive(){
        try {
            mGAAAMainHandler.removeCallbacks(activeRunnable);
        }catch (Throwable e){
            GiantSDKLog.getInstance().e(IZTLibBase.TAG, "GAAntiAddictionApi:cancelActive-"+e.getMessage());
        }
    }

    /**
     * Values are joined in ascending key order, and keys themselves are not included. For
     * {"a":"x","b":"y"} the joined text is "xy", and "xyxy" is hashed by Md5Util.strMD5. If
     * building fails, the empty string is hashed instead.
     */
    private String sign(Map<String,String> params){
        String sign = "";
        try {
            List<Map.Entry<String, String>> infoIds = new ArrayList<>(params.entrySet());
            Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
                @Override
                public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                    return (o1.getKey()).compareTo(o2.getKey());
                }
            });
            StringBuilder stringBuilder = new StringBuilder();
            for (Map.Entry<String, String> v : infoIds) {
                stringBuilder.append(v.getValue());
            }
            sign= stringBuilder.toString()+stringBuilder.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return Md5Util.strMD5(sign);
    }

    /**
     * Stops the heartbeat both now, by removing the pending run, and for any in-flight response,
     * which checks intval.
     */
    public void clear(){
        intval = 0;
        cancelActive();
    }
}
