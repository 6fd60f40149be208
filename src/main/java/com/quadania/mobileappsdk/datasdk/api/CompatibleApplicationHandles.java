/*
 * Tracks when the app moves between foreground and background, and measures sessions, through an
 * Android activity lifecycle hook; it also queues several one-off report tasks.
 * hookApplicationLifecycleCallbacks registers callbacks that count started activities. The first
 * start logs 12002 and the last stop logs 12001, and either can trigger a zip-and-upload of stored
 * files, depending on the configured upload policy. currentSession is read and replaced inside
 * tasks on the single-thread session executor, where a gap of more than 45 seconds, or the last
 * stop, closes the session and reports 2008. The other public entry points each submit one task to
 * a named sub executor: login and pay lookups, init event 1001, and the installed-app list event
 * 8001.
 */
package com.quadania.mobileappsdk.datasdk.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.datasdk.data.GADCApp;
import com.quadania.mobileappsdk.datasdk.internal.GADCFile;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;
import com.quadania.mobileappsdk.datasdk.internal.GADCMd5;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.quadania.mobileappsdk.datasdk.internal.GADCThreadHandler;
import com.quadania.mobileappsdk.datasdk.internal.GADCUploader;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class CompatibleApplicationHandles {
    private static final String TAG = "GiantSdkDC";
    // 处理会话的单线程池
    private static final ScheduledExecutorService singleThreadExecutor = Executors.newSingleThreadScheduledExecutor();
    // 客户端是否正在跟踪Application
    private static AtomicBoolean tracking = new AtomicBoolean(false);
    // Session类
    private static volatile GADCSessionInfo currentSession;
    // 当前已经开启的Activity数目
    private static int activityCount = 0;
    // Activities counted in activityCount; one started before the hook is not in it, and its stop is ignored
    private static final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>());
    // 会话超时时间
    private static final long SESSIONTIME_SECONDS = 45; // seconds


    /**
     * Builds and signs the parameter map for the login lookup, then hands it to GADCUploader
     * together with the raw jsonData. Any failure, including a null customMap or a non-String
     * "appid", is swallowed by the outer catch, and nothing is sent.
     */
    private static void dologinSearch(final Context context, final String jsonData, final Map<String,Object> customMap) {

        try {
            Map<String, String> params = new HashMap<>();
            // The SDK-wide openid is the default. An "openid" field in jsonData overrides it, and
            // a malformed jsonData throws and aborts the whole call.
            String openID = GADCSDKApi.instance(context).openid;
            String appid = "";
            if (customMap.containsKey("appid"))
                appid = (String) customMap.get("appid");
            if(!TextUtils.isEmpty(jsonData)){
                JSONObject jsonObject = new JSONObject(jsonData);
                if (jsonObject.has("openid")) {
                    openID = jsonObject.getString("openid");
                }
            }
            // 添加公共参数
            //游戏id
            if (TextUtils.isEmpty(appid))
                appid = GADCPreferences.getAppId(context);
            // An empty or missing "appid" in customMap falls back to the stored app id.
            params.put("gameid", appid);
            if (TextUtils.isEmpty(openID))
                openID = "";
            params.put("openid", openID);
            //系统
            params.put("os", "2");
            //sim_operate_id
            try {
                // Each optional field has its own try, so a key that is present with a null value
                // (NPE on toString) drops only that field and the rest are still built.
                String sim_operate_id = customMap.containsKey("sim_operate_id") ? customMap.get("sim_operate_id").toString() : "";
                params.put("sim_operate_id", sim_operate_id);
            } catch (Throwable e) {
            }
            //gaid
            try {
                String gaid = customMap.containsKey("gaid") ? customMap.get("gaid").toString() : "";
                params.put("gaid", gaid);
            } catch (Throwable e) {
                GADCLog.d(e, "cannot get gaid");
            }
            try {
                String imei = customMap.containsKey("imei") ? customMap.get("imei").toString() : "";
                // The hash is taken over the upper-cased value. An absent imei still yields an md5
                // entry, computed over the empty string.
                params.put("imeimd5", GADCMd5.md5(imei.toUpperCase()));
                params.put("imei", imei);
            } catch (Throwable e) {
            }
            try {
                // appunid and mac share one try, so a failure on appunid also leaves out mac.
                String appunid = customMap.containsKey("appunid") ? customMap.get("appunid").toString() : "";
                params.put("appunid", appunid);
                String mac = customMap.containsKey("mac") ? customMap.get("mac").toString() : "";
                params.put("mac", mac);
            } catch (Throwable e) {
            }
            try {
                String oaid = customMap.containsKey("oaid") ? customMap.get("oaid").toString() : "";
                params.put("oaid", oaid);
            } catch (Throwable e) {
            }
            try {
                String android_id = customMap.containsKey("android_id") ? customMap.get("android_id").toString() : "";
                params.put("android_id", android_id);
            } catch (Throwable e) {
            }
            //上报时间
            params.put("logtime", "" + (System.currentTimeMillis() / 1000));

            // 获取签名
            String sign = GADCMd5.sign(params);
            // The signature is computed over the map before "sign" is added. Any parameter put
            // after this line would be sent without being signed.
            params.put("sign", sign);


            GADCUploader.dologinSearch(context,params,jsonData);
        } catch (Throwable e) {

        }
    }

    /**
     * Sends the payment recommendation request, but only when the stored "config.payment.method"
     * equals "0". If reading that preference throws, the check is skipped and the request still
     * goes ahead.
     */
    private static void mpayRecomm(final Context context, final String jsonData, final Map<String,Object> customMap) {
        try {
            String lastWindowPayment = GADCPreferences.getUserInfo("config.payment.method");
            // A null or missing stored value is not equal to "0", so it also returns here.
            if(!"0".equals(lastWindowPayment)){
                GADCLog.i("mpayRecomm payment!=0");
                return;
            }
        }catch (Throwable e){

        }

        try {
            Map<String,String> params = new HashMap<>();
            // The same openid and appid resolution as in dologinSearch. Unlike the login map, this
            // one has no os, imeimd5 or logtime, and it carries sdk_version instead.
            String openID = GADCSDKApi.instance(context).openid;
            String appid = "";
            if (customMap.containsKey("appid"))
                appid = (String) customMap.get("appid");
            if(!TextUtils.isEmpty(jsonData)){
                JSONObject jsonObject = new JSONObject(jsonData);
                if (jsonObject.has("openid")) {
                    openID = jsonObject.getString("openid");
                }
            }
            // 添加公共参数
            //游戏id
            if (TextUtils.isEmpty(appid))
                appid = GADCPreferences.getAppId(context);
            params.put("gameid", appid);
            if (TextUtils.isEmpty(openID))
                openID = "";
            params.put("openid", openID);

            //gaid
            try {
                String gaid = customMap.containsKey("gaid") ? customMap.get("gaid").toString() : "";
                params.put("gaid", gaid);
            } catch (Throwable e) {
                GADCLog.d(e, "cannot get gaid");
            }
            try {
                String imei = customMap.containsKey("imei") ? customMap.get("imei").toString() : "";
                params.put("imei", imei);
            } catch (Throwable e) {
            }
            try {
                String appunid = customMap.containsKey("appunid") ? customMap.get("appunid").toString() : "";
                params.put("appunid", appunid);
                String mac = customMap.containsKey("mac") ? customMap.get("mac").toString() : "";
                params.put("mac", mac);
            } catch (Throwable e) {
            }
            try {
                String oaid = customMap.containsKey("oaid") ? customMap.get("oaid").toString() : "";
                params.put("oaid", oaid);
            } catch (Throwable e) {
            }
            try {
                String android_id = customMap.containsKey("android_id") ? customMap.get("android_id").toString() : "";
                params.put("android_id", android_id);
            } catch (Throwable e) {
            }
            // 添加公共参数
            params.put("sdk_version", GADCApp.SDK_VERSION_NAME);
            // 获取签名
            String sign = GADCMd5.sign(params);
            // As in the login path, the signature covers every field above and "sign" itself is
            // added last.
            params.put("sign", sign);
            GADCUploader.doMpayRecomm(context,params);
        } catch (Throwable e) {

        }
    }

    /**
     * Runs mpayRecomm off the caller's thread. jsonData is not passed on, so the openid always
     * comes from the SDK instance.
     */
    public static void beforePayEvent(final Context context, final String jsonData, final Map<String,Object> customMap){
        ScheduledExecutorService subThreadExe = GADCThreadHandler.getSub("_sub_in_applicaton_thread_");
        subThreadExe.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    GADCLog.d("beforPayEvent mpayRecomm ");
                    mpayRecomm(context,null,customMap);
                }catch (Throwable e){

                }
            }
        });
    }

    /**
     * Runs the login lookup, records page_type 2 for the current openid when needed, then waits
     * and runs the payment recommendation. All three steps run in order on one worker task, and
     * each step's failure is swallowed without stopping the next.
     */
    public static void beforeLoginEvent(final Context context, final String jsonData, final Map<String,Object> customMap){
        ScheduledExecutorService subThreadExe = GADCThreadHandler.getSub("_sub_in_applicaton_thread_");
        subThreadExe.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    dologinSearch(context,jsonData,customMap);
                    GADCLog.d("beforLoginEvent dologinSearch ");
                }catch (Throwable e){

                }
                try{
                    // pay_page_type为2时，为当前openid记录page_type=2
                    String page_type = GADCPreferences.getZTSharedPrefs(context, "pay_page_type");
                    // The per-openid record is only written when the stored "pay_page_type" is
                    // exactly "2".
                    if(!TextUtils.isEmpty(page_type)&&TextUtils.equals(page_type, "2")){
                        String openid = GADCSDKApi.instance(context).openid;
                        if(!TextUtils.isEmpty(openid)) {
                            String old = GADCPreferences.getZTSharedPrefs(context, "mpayrecomm_page_result");
                            JSONObject json ;
                            // A missing or unparsable previous value starts a fresh object, so one
                            // bad stored string cannot block the write.
                            try{
                                json = new JSONObject(old);
                            }catch (Throwable w){
                                json = new JSONObject();
                            }
                            JSONObject jsonObject = new JSONObject("{\"page_type\":" + 2 + "}");
                            // This keys by openid and replaces any earlier entry for the same
                            // openid, keeping those of other users. The result looks like
                            // {"<openid>":{"page_type":2}}.
                            json.put(openid,jsonObject);
                            GADCPreferences.setZTSharedPrefs(context, "mpayrecomm_page_result", json.toString());
                        }
                    }
                }catch (Throwable e){

                }

                try{
                    // Holds this worker thread for 6 seconds before the payment request, so the
                    // login lookup started above gets a head start.
                    Thread.sleep(6000);
                    GADCLog.d("beforLoginEvent mpayRecomm ");
                    mpayRecomm(context,jsonData,customMap);
                }catch (Throwable e){

                }
            }
        });
    }

    /**
     * 日志8001,安卓获取已安装列表功能
     * @param context
     */
    public static void installedAppListEvent(final Context context, final String jsonData) {

        // Sends the installed-app list (event 8001) at most once every 7 days, with the last send
        // time kept in preferences.
        ScheduledExecutorService subThreadExe = GADCThreadHandler.getSub("_sub_in_applicaton_thread_");
        subThreadExe.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 获取最后时间
                    long lastTime = GADCPreferences.getAppListTimeInternal(context);
                    // A stored time of 0 means it has never been sent. Otherwise it waits until at
                    // least 7 whole days have passed.
                    if (lastTime == 0 || isLatestWeek(lastTime)){
                        GADCLog.i("log 8001 event task, it is installed app list task....");
                        // The timestamp is saved only after this call returns. If it throws, the
                        // catch logs the error and the next call tries again.
                        GADCSDKApi.instance(context).installedAppListEvent("8001", jsonData, GADCWritePolicy.GADC_WriteDataPolicyFile, true);
                        // 保存本次时间
                        GADCPreferences.saveAppListTimeInternal(context, new Date().getTime());
                    }
                }catch (Exception ex){
                    Log.e(TAG, "CompatibleApplicationHandles:installedAppListEvent: "+ex.getMessage());
                }
            }
        });
    }

    /**
     * 通过Application的registerActivityLifecycleCallbacks注册回调检测Activity的生命周期
     * @param context
     */
    public static void hookApplicationLifecycleCallbacks(final Context context, final Activity current){
        // Only an Application context can register lifecycle callbacks. Any other context just
        // logs an error and installs nothing.
        if(!(context instanceof Application)){
            Log.e(TAG,"CompatibleApplicationHandles-hookApplicationLifecycleCallbacks必须传Application的context");
            return;
        }
        // compareAndSet makes a second call, even from another thread, return without registering
        // the callbacks twice.
        if(!tracking.compareAndSet(false, true)){
            Log.e(TAG,"CompatibleApplicationHandles-hookApplicationLifecycleCallbacks多次调用");
            return;
        }

        Application  application = (Application)context;
        final Application.ActivityLifecycleCallbacks callbacks = new android.app.Application.ActivityLifecycleCallbacks(){
            @Override
            public void onActivityCreated(final Activity activity, Bundle savedInstanceState) {
                // The counting logic relies on main-thread callbacks, so a call from another
                // thread is only logged, not blocked.
                if (Looper.myLooper() != Looper.getMainLooper())
                    Log.e(TAG,"CompatibleApplicationHandles:onActivityCreated-没有在主线程调用");
                GADCLog.d("CompatibleApplicationHandles:onActivityCreated-" + getActivityName(activity) + "---" + activityCount);
                // This restores a session saved on disk, but only if no session is in memory yet.
                // Because it is queued on the session executor, it runs before the start task
                // queued right after it.
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (currentSession == null) {
                            currentSession = GADCSessionInfo.getStoredSessionInfo(activity);
                        }
                    }
                });
                try {
                    IGADCBase.getInstance().onCreate(activity);
                }catch (Throwable e) {
                }
            }
            @Override
            public void onActivityStarted(Activity activity) {
                // A duplicate start, such as the main-thread replay racing the real callback,
                // returns before anything is counted.
                if (!startedActivities.add(activity)) return; // already counted when the hook came late
                try {
                    // This is called before the increment, so onActivityStart sees 0 for the first
                    // visible activity and logs 12002.
                    onActivityStart(activity);
                } catch (Throwable e) {}

                // 进入前台判定逻辑
                if(activityCount==0 && ( GADCSDKApi.instance(context).config == null || (GADCSDKApi.instance(context).config!=null && GADCSDKApi.instance(context).config.isContainPolicy(GADCUploadPolicy.GADC_UploadDataPolicyEnterForground)) )){
                    GADCLog.i("background to frontground, uploading data..." + getActivityName(activity));
                    GADCFile.traverseToZipAndUpload(context);
                }
                activityCount++;
                GADCLog.d("CompatibleApplicationHandles:onActivityStarted-" + getActivityName(activity) + "---" + activityCount);
                try {
                    IGADCBase.getInstance().onStart(activity);
                }catch (Throwable e){
                    Log.d(TAG, "CompatibleApplicationHandles:onActivityStarted-" + e.getMessage());
                }
            }
            @Override
            public void onActivityStopped(Activity activity) {
                // A stop for an activity that was never counted returns here, so the count cannot
                // go below the starts it has seen.
                if (!startedActivities.remove(activity)) return; // started before the hook: never counted
                // The count is decremented before onActivityStop, so a value of 0 there means that
                // the last visible activity has just stopped.
                activityCount --;
                GADCLog.d("CompatibleApplicationHandles:onActivityStopped-"+ getActivityName(activity)+"---"+activityCount);
                try {
                    onActivityStop(activity,false);
                } catch (Throwable e) {}
                // 进入后台判定逻辑
                if(activityCount==0 && ( GADCSDKApi.instance(context).config == null || (GADCSDKApi.instance(context).config!=null && GADCSDKApi.instance(context).config.isContainPolicy(GADCUploadPolicy.GADC_UploadDataPolicyEnterBackground)) ) ){
                    GADCLog.i("frontground to background, uploading data..." + getActivityName(activity));
                    GADCFile.traverseToZipAndUpload(context);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                try {
                    IGADCBase.getInstance().onResume(activity);
                }catch (Throwable e){
                    Log.d(TAG, "CompatibleApplicationHandles:onActivityResumed-" + e.getMessage());
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                try {
                    IGADCBase.getInstance().onPause(activity);
                }catch (Throwable e){
                    Log.d(TAG, "CompatibleApplicationHandles:onActivityPaused-" + e.getMessage());
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                GADCLog.d("CompatibleApplicationHandles:onActivityDestroyed-" + getActivityName(activity) + "---" + activityCount);
                try {
                    IGADCBase.getInstance().onDestroy(activity);
                }catch (Throwable e){
                    Log.d(TAG, "CompatibleApplicationHandles:onActivityDestroyed-" + e.getMessage());
                }
            }
        };
        // Callbacks only fire for lifecycle events after registration. An activity that is already
        // visible is handled by the replay below.
        application.registerActivityLifecycleCallbacks(callbacks);
        // Hooked while the current activity was already started (init runs late): replay its create
        // and start on the main thread, so it is counted and 12002, the session and the upload begin.
        if (current != null) {
            // Posting defers the replay until after the current main-thread work. The contains
            // check then skips it if the real onActivityStarted has already counted the activity.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!startedActivities.contains(current)) {
                        callbacks.onActivityCreated(current, null);
                        callbacks.onActivityStarted(current);
                    }
                }
            });
        }
    }

    /**
     * Queues event 1001 with the network write policy on the sub executor and returns at once.
     */
    public static void initEvent(final Context context){

        ScheduledExecutorService subThreadExe = GADCThreadHandler.getSub("_sub_in_applicaton_thread_");
        subThreadExe.execute(new Runnable() {
            @Override
            public void run() {
                GADCLog.i("log 1001 event task, it is not first start task....");
                GADCSDKApi.instance(context).event("1001", "", GADCWritePolicy.GADC_WriteDataPolicyNetwork, true);
            }
        });
    }

    /**
     * 根据pid获取进程名
     */
    private static String getProcessName(Context context, int pid) {
        // Returns the name of the running process with this pid, or "" when the pid is not
        // positive, the service is missing, or no process matches.
        if (pid <= 0) {
            return "";
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null || am.getRunningAppProcesses().isEmpty()) {
            return "";
        }
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = am.getRunningAppProcesses().iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo rapInfo = iterator.next();
            if (rapInfo.pid == pid) {
                return rapInfo.processName;
            }
        }
        return "";
    }

    private static boolean isLatestWeek(long lastTime){

        // Counts whole days, truncating. For example, 6.9 days elapsed gives 6, which is false,
        // and exactly 7 days gives 7, which is true. A lastTime in the future gives a negative
        // value, which is false.
        return (int) (((new Date().getTime())-lastTime)/(1000*60*60*24)) >= 7;
    }

    private static boolean isM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Returns "null" for a null context and "unknown" when it is the application context itself;
     * otherwise it returns the class's simple name.
     */
    public static String getActivityName(Context context) {
        return context == null ? "null" : (context == context.getApplicationContext() ? "unknown" : context.getClass().getSimpleName());
    }
    /**
     * The 12002 log runs on the caller's thread, before the session task. Both the time and the
     * name are captured now, so the queued task uses the moment of the start, not the moment it
     * runs.
     */
    public static void onActivityStart(final Activity activity) {

        final long currentTime = System.currentTimeMillis();
        final String activityName = getActivityName(activity);
        if (activityCount == 0) {
            logAppSwitch(activity, "12002", activityName);
        }
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (currentSession == null) {
                    // With no session, a new one starts at this time. A session with no last event
                    // time is kept and simply gets one below.
                    currentSession = new GADCSessionInfo(currentTime, null);
                } else if (currentSession.getSessionLastEventTime() != null) {
                    // For example, with a last event at 100000 ms and a start now at 150000 ms,
                    // the gap is 50000, which is over 45000. The old session is reported as 2008
                    // and a new one begins.
                    long timeSinceLastEventMillis = currentTime - currentSession.getSessionLastEventTime();
                    if (timeSinceLastEventMillis > SESSIONTIME_SECONDS * 1000) {
                        GADCLog.d("CompatibleApplicationHandles:onActivityStart-  More than 60 seconds to upload");
                        logDeactivateApp(activity, activityName, currentSession);
                        currentSession = new GADCSessionInfo(currentTime, null);
                    }
                }
                currentSession.setSessionLastEventTime(currentTime);
                // The session is saved after every start, so a later onActivityCreated in a new
                // process can restore it.
                currentSession.writeSessionToDisk(activity);
            }
        });
    }
    /**
     * Updates the session on stop and closes it when the app has gone to the background or
     * isUploadNow is true. The lifecycle hook always passes false.
     */
    public static void onActivityStop(final Activity activity,final boolean isUploadNow) {
        final long currentTime = System.currentTimeMillis();
        final String activityName = getActivityName(activity);
        // This is called after the count is decremented, so 0 here means the last visible activity
        // has stopped and 12001 is logged.
        // the count as it stands now: the task below runs later on the session thread
        final int count = activityCount;
        if (count == 0) {
            // The 12001 log is written right away, on the caller's thread.
            logAppSwitch(activity, "12001", activityName);
        }
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {

                GADCLog.d("CompatibleApplicationHandles:onActivityStop-" + currentTime + "-----" + activityName + "----"+isUploadNow);
                if (currentSession == null) {
                    currentSession = new GADCSessionInfo(currentTime, null);
                }
                currentSession.setSessionLastEventTime(currentTime);
                // Closing reports 2008, deletes the saved copy and clears the field, so the next
                // start always begins a new session.
                if (count == 0 || isUploadNow) {
                    logDeactivateApp(activity, activityName, currentSession);
                    GADCSessionInfo.clearSavedSessionFromDisk(activity);
                    currentSession = null;
                }
                // 会话已结束并清除时不再写回磁盘
                if (currentSession != null) {
                    currentSession.writeSessionToDisk(activity);
                }
            }
        });
    }
    /**
     * 当检测到是否是真的应用消失逻辑
     *
     * @param context 上下文
     * @param shortClassName 类名
     */
    private static void logDeactivateApp(Context context, String shortClassName, GADCSessionInfo session) {

        // activityCount is read here from the session thread, so the logged value may already
        // reflect later main-thread changes.
        Log.i(TAG, "CompatibleApplicationHandles:logDeactivateApp-"+activityCount);

        try {
            // Without an openid, nothing is reported and the session is simply discarded by the
            // caller.
            if (TextUtils.isEmpty(GADCSDKApi.instance(context).openid))
                return;
            String buriedPointSwitch = GADCSDKApi.instance(context).buriedPointSwitch;
            // When the switch string has more than 23 characters and its character at index 23 is
            // '0', event 2008 is suppressed. A shorter or empty switch leaves it on.
            if (!TextUtils.isEmpty(buriedPointSwitch))
                if (23 < buriedPointSwitch.length() && "0".equals(String.valueOf(buriedPointSwitch.charAt(23)))) {
                    Log.i(TAG, "CompatibleApplicationHandles:logDeactivateApp- 2008 Log switch off");
                    return;
                }
            // This value is only logged and does not affect what is sent.
            Long interruptionDurationMillis = session.getDiskRestoreTime();

            Log.i(TAG, "CompatibleApplicationHandles:logDeactivateApp-interruptionDurationMillis "+ interruptionDurationMillis);

            Long sessionLength = session.getSessionLength();

            // A session shorter than 45000 ms is only logged, not reported. A null length throws
            // on unboxing, which the catch below turns into an error log.
            if (sessionLength < SESSIONTIME_SECONDS * 1000) {
                Log.i(TAG, "CompatibleApplicationHandles:logDeactivateApp-sessionLength Clock skew detected--" + sessionLength);
            } else {
                JSONObject eventData = new JSONObject();
                // Both bounds are sent in seconds, e.g. a start at 1700000000000 ms becomes
                // 1700000000.
                eventData.put("starttime", session.getSessionStartTime() / 1000);
                eventData.put("endtime", session.getSessionLastEventTime() / 1000);
                eventData.put("ga_name", "" + shortClassName);
                GADCSDKApi.instance(context).event("2008", eventData.toString(), GADCWritePolicy.GADC_WriteDataPolicyNetwork, true);
            }
        } catch (Throwable e) {
            Log.e(TAG, "CompatibleApplicationHandles:logDeactivateApp-error");
        }
    }

    /**
     * 记录应用切换事件
     *
     * @param context 上下文
     * @param shortClassName 类名
     */
    private static void logAppSwitch(Context context, String key, String shortClassName) {
        // Sends the given key (12001 or 12002) with the activity name, using the network write
        // policy. Unlike 2008, it passes false as the last argument, and failures are only logged.
        try {
            JSONObject eventData = new JSONObject();
            eventData.put("ga_name", "" + shortClassName);
            GADCSDKApi.instance(context).event(key, eventData.toString(), GADCWritePolicy.GADC_WriteDataPolicyNetwork, false);
        } catch (Throwable e) {
            Log.e(TAG, "CompatibleApplicationHandles:logAppSwitch-error");
        }
    }
}
