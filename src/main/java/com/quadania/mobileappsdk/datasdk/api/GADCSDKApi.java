/*
 * Collects analytics events, stamps them with device and user data, signs them, and either appends
 * them to a local file or uploads them at once. A single shared instance holds the app id, the
 * write configuration and user fields that later events update. Callers first obtain the instance
 * with a Context, then call registerSDK or startTracking to set the app id; every event overload
 * funnels into doEvent on a background executor. doEvent drops the event when no app id is set,
 * otherwise wraps base data, adds a signature, writes or uploads, and finally notifies a callback
 * hook.
 */
package com.quadania.mobileappsdk.datasdk.api;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.datasdk.data.GADCApp;
import com.quadania.mobileappsdk.datasdk.data.GADCMCPTool;
import com.quadania.mobileappsdk.datasdk.data.GADCWrappedData;
import com.quadania.mobileappsdk.datasdk.internal.GADCFile;
import com.quadania.mobileappsdk.datasdk.internal.GADCLog;
import com.quadania.mobileappsdk.datasdk.internal.GADCMap2Json;
import com.quadania.mobileappsdk.datasdk.internal.GADCMd5;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;
import com.quadania.mobileappsdk.datasdk.internal.GADCThreadPool;
import com.quadania.mobileappsdk.datasdk.internal.GADCUploader;
import com.quadania.mobileappsdk.datasdk.internal.scheduler.Job;
import com.quadania.mobileappsdk.datasdk.internal.scheduler.JobScheduledCallback;
import com.quadania.mobileappsdk.datasdk.internal.scheduler.WrapScheduler;
import com.quadania.mobileappsdk.datasdk.other.IGADCBase;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class GADCSDKApi implements GADCSDKApiInterface {

    private static GADCSDKApi api;
    public static final String TAG = "GiantSdkDC";
    public  volatile  String buriedPointSwitch="";
    public Context context;
    public GADCSDKConfig config;
    public volatile String appId = null;
    public volatile String openid = null;
    public volatile String account = null;
    public volatile String charid = null;
    public volatile String zoneid = null;
    public volatile String openidtype = null;
    public volatile String SysLanguage = null;
    public volatile String page = null;
    public volatile String level = null;
    
    /**
     * The first call builds the instance; later calls return it unchanged and ignore the passed
     * context.
     */
    public static GADCSDKApi instance(Context context) {
        if (api == null) {
            api  = new GADCSDKApi(context);
        }
        return api;
    }


    @Deprecated
    public static GADCSDKApi instance(){
        if(api == null){
            throw  new RuntimeException("GADCSDKApi is not init");
        }
        return api;
    }

    private GADCSDKApi(Context context){
        // Keeps the application context so the long-lived instance does not hold on to an Activity
        // passed in by the caller.
        this.context = context.getApplicationContext();
        GADCWrappedData.instance(context);
        GADCLog.tag(TAG);
    }

   public void logDeactivateApp(Activity activity){
       Log.i(TAG, "GADCSDKApi:doEvent-"+"logDeactivateApp");
       CompatibleApplicationHandles.onActivityStop(activity,true);
    }

    /**
     * hook activity life cycle
     * @param context
     */
    public void hookApplicationCallbacks(Context context){
        GADCLog.i("hookApplicationLifecycleCallbacks in init process...");
        // The Activity is passed through only when the given context is one; any other context
        // yields null.
        CompatibleApplicationHandles.hookApplicationLifecycleCallbacks(context.getApplicationContext(), context instanceof Activity ? (Activity) context : null);
    }

    /**
     * 开始track
     * @param gameId
     */
    public void startTracking(String gameId){
        // The game id fills appId only when it is still empty, so a value set earlier by
        // registerSDK is kept.
        if(TextUtils.isEmpty(appId)){
            appId = gameId;
        }
        // Reads the ad marker from the APK signing block first and falls back to readApk when that
        // yields nothing.
        String s = GADCMCPTool.getApkSigningBlock(new File(GADCMCPTool.getPackageCodePath(this.context)));
        if (TextUtils.isEmpty(s)) {
            s = GADCMCPTool.readApk(new File(GADCMCPTool.getPackageCodePath(this.context)));
        }
        if (!TextUtils.isEmpty(s)) {
            try {


                // With the marker present the string is split on "__" and the second part kept,
                // e.g. "giantadid__abc123" gives "abc123"; a string without "__" makes arr[1]
                // throw, which the catch below absorbs.
                if (s.contains("giantadid")) {
                    String[] arr = s.split("__");
                    s = arr[1];
                }
                // Values over 30 characters are only logged and never stored.
                if (s.length() > 30) {
                    Log.e("giant", "adid太长超过30");
                } else {

                    // Looks up the user-info object by reflection, calling getUserInfo with no
                    // instance, then stores the value under "config.ad_id" through its set(String,
                    // String) method; any reflection failure is printed and skipped.
                    Class<?> iZTLibBase = Class.forName("com.quadania.mobileappsdk.common.IZTLibBase");
                    Method  userInfo = iZTLibBase.getMethod("getUserInfo");
                    Object userInfoObj = userInfo.invoke(iZTLibBase);
                    Class<?> cUserInfo = userInfoObj.getClass();
                    Method set = cUserInfo.getMethod("set",String.class,String.class);
                    set.invoke(userInfoObj,"config.ad_id",s);


                }

            }catch(Exception e){
                e.printStackTrace();
            }
        }

        // Runs whether or not an ad id was found or stored.
        CompatibleApplicationHandles.initEvent(context);


    }

    /**
     * @param appId server appId
     */
    @Override
    public void registerSDK(@NonNull String appId) {
        registerSDK(appId, new GADCSDKConfig());
    }

    /**
     * @param appId server appId
     * @param config sdk config of data policy, or writedata policy
     */
    @Override
    public void registerSDK(@NonNull String appId, @Nullable GADCSDKConfig config) {
        registerSDK(appId,null,null,config);
    }

    /**
     * @param appId
     * @param adId
     * @param channelId
     */
    @Override
    public void registerSDK(@NonNull String appId, @Nullable String adId, @Nullable String channelId){
        registerSDK(appId, adId, channelId, new GADCSDKConfig());
    }


    /**
     *
     * @param appId
     * @param adId
     * @param channelId
     * @param config sdk config of data policy, or writedata policy
     */
    @Override
    public void registerSDK(@NonNull String appId, @Nullable String adId,
            @Nullable String channelId, @Nullable GADCSDKConfig config) {
        // An empty or null id is rejected before anything is saved.
        if(TextUtils.isEmpty(appId)){
            throw  new RuntimeException("appId cannot be null");
        }
        this.appId = appId;
        // Persists the app id, ad id and channel id; null ad and channel ids are passed on as
        // given.
        GADCPreferences.saveAppId(context, appId);
        GADCPreferences.saveAdId(context, adId);
        GADCPreferences.saveChannelId(context, channelId);

        this.config = config;
        // A null config is replaced by a default one, so doEvent can always read this.config after
        // registration.
        if(this.config == null){
            this.config = new GADCSDKConfig();
        }
        // Scheduling checks the argument, not this.config, so passing a null config never
        // schedules a job even though a default is stored. It also needs the time-trigger policy
        // and a positive trigger time.
        if(config!=null && instance(this.context).config!=null && instance(this.context).config.isContainPolicy(GADCUploadPolicy.GADC_UploadDataPolicyTimeTrigger) &&  config.getTriggerTime() >0){
            int triggerTime = config.getTriggerTime();
            // Trigger time is in seconds with a floor of 10, e.g. 5 becomes 10 and gives a 10000
            // ms interval, while 60 gives 60000 ms.
            if(triggerTime < 10){
                triggerTime = 10;
            }
            Job job = new Job();
            job.setJobType(Job.TYPE_REPEATING);
            job.setIntervalMillis(triggerTime * 1000);
            job.setScheduledCallback(new JobScheduledCallback() {
                @Override
                public void onJobScheduled(Context context, Job job) {
                    // Each repetition zips the stored event files and uploads them.
                    GADCFile.traverseToZipAndUpload(context);
                }
            });
            WrapScheduler.getInstance(context).addJob(job);
        }


    }

    /**
     * open the debug log level
     *
     * @param isEnable
     */
    @Override
    public void isEnableDebug(boolean isEnable) {
        if (isEnable)
            GADCLog.open(true);
        else
            GADCLog.open(false);
    }

    @Override
    public String sdkVersion() {
        return GADCApp.SDK_VERSION_NAME;
    }

    /**
     * @param eventId 事件码
     */
    @Override
    public void event(@NonNull String eventId) {
        // An empty string as event data means no extra_data field is added later.
        event(eventId, "");
    }


    /**
     * @param eventId   事件码
     * @param eventData 事件数据，JSONObject格式
     */
    @Override
    public void event(@NonNull String eventId, @Nullable String eventData) {
        event(eventId, eventData, null);

    }

    /**
     * @param eventId      事件码
     * @param eventData    事件数据，JSONObject格式
     * @param writePolicy  确定数据写入的策略（即：网络发送或者本地写文件）
     */
    @Override
    public void event(@NonNull String eventId, @Nullable String eventData, @Nullable GADCWritePolicy writePolicy) {
        event(eventId, eventData, writePolicy, true);
    }

    /**
     * @param eventId              事件码
     * @param eventData            事件数据，JSONObject格式
     * @param writePolicy          确定数据写入的策略（即：网络发送或者本地写文件）
     * @param isCollectBaseData   决定事件是否携带基础字段（除事件码，时间戳，事件数据，sign字段外的其他字段）
     */
    @Override
    public void event(@NonNull final String eventId, @Nullable final String eventData, @Nullable int writePolicy,
            @Nullable boolean isCollectBaseData) {
        GADCWritePolicy wPolicy = GADCWritePolicy.GADC_WriteDataPolicyNetwork;
        // Zero selects network upload and any other value selects file writing, e.g. 0 gives
        // network while 1 or -1 gives file.
        if(writePolicy!=0){
            wPolicy = GADCWritePolicy.GADC_WriteDataPolicyFile;
        }
        event(eventId, eventData, wPolicy, isCollectBaseData);
    }

    /**
     * write the event data to the Giant server
     */
    @Override
    public void event(@NonNull final String eventId, @Nullable final String eventData, @Nullable final GADCWritePolicy writePolicy, @Nullable final boolean isCollectBaseData) {
        // Validation happens on the caller's thread, so a bad event id throws to the caller
        // instead of failing silently in the background.
        if(TextUtils.isEmpty(eventId)){
            throw new RuntimeException("eventId cannot be null");
        }
        // The installed-app handling for this id runs right away on the caller's thread, before
        // the event itself is queued.
        if ("1010".equals(eventId)) {
            CompatibleApplicationHandles.installedAppListEvent(context,eventData);
        }
        // The event is built and written on GADCThreadPool.SERIAL_EXECUTOR so the caller returns
        // at once; errors are logged and dropped.
        GADCThreadPool.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doEvent(eventId, eventData, writePolicy, isCollectBaseData,false);
                } catch (Throwable e) {
                    e.printStackTrace();
                    Log.e(TAG,"GADCSDKApi:doEvent"+"- error");
                }
            }
        });
    }

    @Override
    public void installedAppListEvent(@NonNull final String eventId, @Nullable final String eventData, @Nullable final GADCWritePolicy writePolicy, @Nullable final boolean isCollectBaseData) {
        if (TextUtils.isEmpty(eventId)) {
            throw new RuntimeException("eventId cannot be null");
        }
        GADCThreadPool.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The true flag makes doEvent merge the installed-app data into the base data;
                    // any error here is swallowed without a log.
                    doEvent(eventId, eventData, writePolicy, isCollectBaseData,true);
                } catch (Throwable e) {
                }
            }
        });
    }


    /**
     * write the event data to the Giant server
     * @deprecated use {@link #event(String, String, GADCWritePolicy, boolean)}
     */
    @Override
    @Deprecated
    public void onGAEvent(final String gameId, final String eventId, final String eventData,
            int policyType, final boolean isCollectBasedata) {
        if (TextUtils.isEmpty(gameId)) {
            throw new RuntimeException("appId cannot be null");
        }
        if (TextUtils.isEmpty(eventId)) {
            throw new RuntimeException("eventId cannot be null");
        }

        // Unlike startTracking, each call overwrites appId with the given game id.
        appId = gameId;
        if ("1010".equals(eventId)) {
            CompatibleApplicationHandles.installedAppListEvent(context, eventData);
        }
        GADCWritePolicy tempWritePolicy = GADCWritePolicy.GADC_WriteDataPolicyFile;
        // Uses the same mapping as the int event overload: 0 means network, anything else means
        // file.
        if (policyType == 0) {
            tempWritePolicy = GADCWritePolicy.GADC_WriteDataPolicyNetwork;
        }
        final GADCWritePolicy writePolicy = tempWritePolicy;
        GADCThreadPool.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    doEvent(eventId, eventData, writePolicy, isCollectBasedata,false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //建议使用线程池来运行代码，而不是放在UI线程中运行
    private void doEvent(String eventId, String eventData, final GADCWritePolicy writePolicy,
            boolean isCollectBaseData,boolean isAppInstalledList) {
        // Only used for logging, so a null policy still prints.
        String policyName = writePolicy == null ? "null" : writePolicy.name();
        // Events queued before any app id is set are logged and dropped.
        if(TextUtils.isEmpty(appId)){
            Log.i(TAG, "GADCSDKApi:doEvent-"+eventId+"---"+policyName+"appId is null");
            return;
        }
        Log.i(TAG, "GADCSDKApi:doEvent-"+eventId+"---"+policyName);
        //关闭数据采集
        try{
           String value =  GADCPreferences.getDataUploadSwitch();
            // For overseas installs the event is dropped unless the upload switch is exactly "1";
            // an exception while checking is logged and the event continues.
            if(GADCPreferences.isOverseas()){
                if(TextUtils.isEmpty(value) || !"1".equals(value)){
                    Log.i(TAG, "GADCSDKApi:doEvent-"+" isOverseas");
                    return;
                }
            }
        }catch (Throwable e){
            Log.e(TAG, "GADCSDKApi:doEvent- "+e.getMessage());
        }
        //解析参数 charid ,openid
        try{
            // Keys found in the event JSON update the shared user fields, which stay set for later
            // events. The page value goes to preferences rather than the page field, and event
            // data that is not JSON is logged while the event still proceeds.
            if(!TextUtils.isEmpty(eventData)){
                JSONObject jsonObject = new JSONObject(eventData);
                if(jsonObject.has("openid")){
                    openid = jsonObject.getString("openid");
                }

                if(jsonObject.has("account")){
                    account = jsonObject.getString("account");
                }
                if(jsonObject.has("charid")){
                    charid = jsonObject.getString("charid");
                }
                if(jsonObject.has("zoneid")){
                    zoneid = jsonObject.getString("zoneid");
                }
                if(jsonObject.has("openidtype")){
                    openidtype = jsonObject.getString("openidtype");
                }
                if(jsonObject.has("SysLanguage")){
                    SysLanguage = jsonObject.getString("SysLanguage");
                }
                if(jsonObject.has("page")){
                    GADCPreferences.savePage(context,jsonObject.getString("page"));
                }
                if(jsonObject.has("level")){
                    level = jsonObject.getString("level");
                }

            }
        }catch (Throwable e){
            Log.e(TAG, "GADCSDKApi:doEvent- "+e.getMessage());
        }

        Map<String, String> value = new HashMap<>();
        //1.wrap the base date
        GADCWrappedData wrappedData = GADCWrappedData.instance(context);
        // Starts empty so that, if building base data throws, the event still goes out with empty
        // base data.
        Map<String, Object> basedata = new HashMap<>();
        try{
            if (isCollectBaseData) {
                //1.1 add base data
                basedata = wrappedData.buildAllData();
            } else {
                //1.2 add simple base data
                basedata = wrappedData.buildSimpleData();
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        // 已安装应用
        if(isAppInstalledList){
            // Added after the full or simple base data is built, so these entries replace any with
            // the same key.
            basedata.putAll(wrappedData.appInstalledData());
        }
        // SDK module data for event 1010
        if ("1010".equals(eventId)) {
                basedata.putAll(wrappedData.buildSdkModuleData());
        }
        // The base data is stored as a JSON string, so the signature below covers its serialized
        // form.
        value.put("base_data", GADCMap2Json.mapO2Json(basedata));

        //2.add event type and event data
        value.put("event_type", eventId);
        if (!TextUtils.isEmpty(eventData)) {
            value.put("extra_data", eventData);
        }
        //3.add md5 base data
        String eventSign = GADCMd5.md5(value);
        value.put("sign", eventSign);

        GADCLog.d("GADCSDKApi:doEvent-"+value.toString());

        try {
            //增加事件回调
            if ("pt_2007".equals(eventId)) {
                // Events with this id go to the callback with the built base data and return here,
                // so they are neither written nor uploaded, and the final callback below does not
                // run.
                CompatibleApplicationHandles.beforePayEvent(context, eventData,basedata);
                return;
            }
        } catch (Throwable e) {

        }
        //4.write data

        boolean isWriteFile = true;
        //explicit write policy first, then the config's policy
        if ((writePolicy != null && writePolicy == GADCWritePolicy.GADC_WriteDataPolicyNetwork)
                || (writePolicy == null && config != null && config.getWriteDataPolicy() == GADCWritePolicy.GADC_WriteDataPolicyNetwork)) {
            isWriteFile = false;
        }

        if (isWriteFile) {
            //write into file, wait for connection
            try {
                // Appends one JSON line to the local store; the timed job or a later upload sends
                // it. A write failure is logged and the event is lost.
                GADCFile.write(context, GADCMap2Json.mapS2Json(value));
            } catch (IOException e) {
                GADCLog.e(e, "write new line into file error");
            }
        } else {
            //upload to the server
            GADCUploader.uploadSingleContent(context, value);
        }
        // 回调
        try {
            //增加事件回调
            if ("1010".equals(eventId)) {
                // The callback runs only after the write or upload has been attempted. Id "1010"
                // goes to the login hook with the base data and all others go to IGADCBase;
                // callback failures are ignored.
                CompatibleApplicationHandles.beforeLoginEvent(context, eventData,basedata);
            } else {
                IGADCBase.getInstance().onGAEvent(eventId, eventData);
            }
        } catch (Throwable e) {

        }
    }

}
