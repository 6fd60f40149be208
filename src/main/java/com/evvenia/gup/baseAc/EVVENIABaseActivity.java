/*
 * Serves as the abstract base for the SDK's full-screen MVP activities: it runs the shared
 * creation sequence, forwards each lifecycle step to a Mosby delegate, and leaves layout, views
 * and data to subclass hooks. The login button list and language string are written to the saved
 * state and read back in onCreate, and onRestoreInstanceState then finishes the activity. It also
 * provides helpers for loading dialogs, toasts, network error reporting, SMS resend countdowns,
 * background bitmaps and confirm dialogs. Third-party logins go through MShareSDK and come back
 * through one shared callback. New intents and activity results are passed on to IZTLibBase, and
 * onDestroy releases the dialog, bitmaps and timer.
 */
package com.evvenia.gup.baseAc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.common.GiantCountTimer;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.utils.UIUtils;
import com.evvenia.gup.widget.GiantToast;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.hannesdorfmann.mosby.mvp.delegate.ActivityMvpDelegate;
import com.hannesdorfmann.mosby.mvp.delegate.ActivityMvpDelegateCallback;
import com.hannesdorfmann.mosby.mvp.delegate.ActivityMvpDelegateImpl;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.view.ConfirmDialog;
import com.quadania.mobileappsdk.sdk.view.LoadingDialog;
import com.quadania.mobileappsdk.utils.ActivityUtils;
import com.quadania.mobileappsdk.utils.LanguageUtils;
import com.quadania.mobileappsdk.utils.RegexUtils;
import com.quadania.mobileappsdk.utils.StringUtils;
import com.quadania.mobileappsdk.utils.ToastUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONObject;

/**
 * V is the view type handed to the presenter; getMvpView casts this activity to V, so each
 * subclass must also implement V.
 */
public abstract class EVVENIABaseActivity<V extends MvpView, P extends MvpPresenter<V>> extends Activity
        implements ActivityMvpDelegateCallback<V, P>,MvpView {
    public View evvenia_gup_main_lay_bg;
    public View evvenia_gup_main_lay_top_bg;
    //记录最开始的点击view，一般是进入该界面的点击btn触发事件，之后都记录为0
    public int firstClickID = -1;
    protected static final String TAG = "EVVENIABaseActivity";
    /**
     * Bundle key under which onSaveInstanceState stores loginButtonNumber and onCreate reads it
     * back.
     */
    private static final String CONFIG_UI_BUTTON = "config_ui_button";
    /**
     * Bundle key for the saved localLanguage string.
     */
    private static final String CONFIG_LANGUAGE_SDK = "config_languae_sdk_giant";
    //该界面不能跳转到其他界面
    protected boolean nextPage = false;
    //资源列表数组，只显示按钮
    protected String[] resourceConfigList;
    protected static final int MAX_RESOUECE_LIST = 4;
    /**
     * Login-type codes kept as strings because they are entries of the same array as the pieces of
     * the "|" separated button config; initConfig uses three of them as its default list.
     */
    protected static final String GIANT_NORMAL = "1";
    protected static final String GIANT_MOBILE = "2";
    protected static final String GIANT_VISTORS = "0";
    protected static final String GIANT_QQ = "4";
    protected static final String GIANT_WECHAT = "3";
    protected static final String GIANT_FB = "6";
    protected static final String GIANT_TWITTER = "9";
    protected static final String GIANT_LINE = "10";
    protected static final String GIANT_INS = "11";
    protected static final String GIANT_WB = "7";
    protected static final String GIANT_GP = "5";
    protected static final String GIANT_QW = "17";
    protected static final String GIANT_TAPTAP = "20";
    protected static final String GIANT_DY = "12";
    protected static final String GIANT_FS = "19";


    protected static final int GIANT_SWITCH_UPDATE_UI = 128;
    /**
     * Static, so a value set here is shared by every instance; when non-empty it takes the place
     * of the user-info button config in initConfig.
     */
    public static String configSave = null;
    @NonNull
    protected ActivityMvpDelegate<V, P> mvpDelegate;
    @NonNull
    protected P presenter;
    /**
     * Read by shouldInstanceBeRetained together with isChangingConfigurations.
     */
    protected boolean retainInstance;
    protected Activity mContext;
    public Bitmap topBitmap,bottomBitmap,btnBitmap;
    /**
     * One dialog per activity, created on the first showDialog call and cancelled in onDestroy.
     */
    private LoadingDialog loadingDialog;//加载框,自定义
    /**
     * Replaced on each sendCaptchaSucc call and cancelled in onDestroy.
     */
    public GiantCountTimer mGiantCountTimer;
    private String localLanguage;
    //按钮配置字符串，以"|"分隔
    private String loginButtonNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the button config saved by onSaveInstanceState and splits it on "|" straight
        // away, so that initConfig finds the list already built and returns early.
        if(savedInstanceState!=null){
            GiantSDKLog.getInstance().d(" restore  data loginButtonNumber");
            loginButtonNumber = savedInstanceState.getString(CONFIG_UI_BUTTON);
            if(!TextUtils.isEmpty(loginButtonNumber)){
                resourceConfigList = RegexUtils.getSplits(loginButtonNumber,"\\|");
            }

            localLanguage = savedInstanceState.getString(CONFIG_LANGUAGE_SDK);
            // The restored language is only pushed to the library when its singleton exists;
            // otherwise the failure is just logged.
            if(IZTLibBase.getInstance()!=null){
                IZTLibBase.getInstance().setLocalLanguage(localLanguage);
            }
            else {
                GiantSDKLog.getInstance().e(" restore  language   instance  null ");

            }
        }

        // Registers the activity with the application's list so the SDK can reach it; without a
        // configured application only an error is logged.
        if (ZTBaseApplication.getInstance() != null) {
            ZTBaseApplication.getInstance().addActivity(this);
        }else{
            Log.e("EVVENIA_ERROR","请检查Application是否配置正确");
        }

        // Replaces whatever language was restored above with the value stored in shared
        // preferences.
        localLanguage = ZTSharedPrefs.getString(this,"evvenia_base_Language");

        // 点击外部时不关闭界面
        this.setFinishOnTouchOutside(false);


        //mvp
        //1.onCreate 设置是否有保存
        getMvpDelegate().onCreate(savedInstanceState);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // With the library present, orientation follows its isLandscape flag. Without it, API 26
        // (which the comment calls 8.0) leaves orientation untouched and every other level follows
        // the activity behind.
        if (IZTLibBase.getInstance()!= null) {
            ActivityUtils.setRequestedOrientation(this, IZTLibBase.getInstance().isLandscape());
        } else if (Build.VERSION.SDK_INT == 26) {
            //8.0
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        }

        // mContext is assigned before the subclass hooks run, so initView and initData can use it.
        mContext = this;
        int layID = setLayout();
        // A layout id of 0 skips setContentView, and the lookups in initBottomBg then find no
        // view.
        if (layID != 0) {
            setContentView(layID);
        }
        // Fixed order: views are bound first, then data is loaded, then the shared background is
        // applied to the inflated layout.
        initView();
        initData();
        initBottomBg();
    }

    protected abstract int setLayout();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is swapped for the one LanguageUtils returns before the activity uses
        // it, so resources resolved here come from that context.
        super.attachBaseContext(LanguageUtils.updateLanguage(newBase));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //只有该Delegate复用之前的保存信息
        getMvpDelegate().onSaveInstanceState(outState);
        // Both values may be null; putString stores null, and onCreate then sees an empty config
        // and skips the split.
        if(null!=outState)
        {
            GiantSDKLog.getInstance().d("onSaveInstanceState save =" +loginButtonNumber);
            GiantSDKLog.getInstance().d("onSaveInstanceState localLanguae =" +localLanguage);

            outState.putString(CONFIG_UI_BUTTON,loginButtonNumber);
            outState.putString(CONFIG_LANGUAGE_SDK,localLanguage);

        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        GiantSDKLog.getInstance().d("onRestoreInstanceState finish ");
        // After any restore from saved state the activity closes itself, once onCreate has already
        // rebuilt its fields.
        finish();
    }
    public void initConfig() {

        try {

            // Any non-null list, including an empty one, makes initConfig return at once, so the
            // list is built at most once per instance.
            if (resourceConfigList != null && resourceConfigList.length >= 0) {
                GiantSDKLog.getInstance().e("resourceConfigList  has exist ");

                return;
            }
            // Source order: the static configSave when non-empty, otherwise the
            // "config.login_button_list" user-info entry.
            if(StringUtils.isEmpty(configSave)) {
                loginButtonNumber = IZTLibBase.getUserInfo().get("config.login_button_list");
            }
            else {
                loginButtonNumber = configSave;

            }
            //按钮配置由一个字段表示；resourceConfigList 一旦创建便不再更新，若需要动态变化，单独处理
            if (TextUtils.isEmpty(loginButtonNumber)) {
                Log.e(TAG, "button config null ");
                //当配置获取到按钮条数为0时候，设置默认值
                resourceConfigList = new String[]{GIANT_VISTORS, GIANT_NORMAL, GIANT_MOBILE};
            } else {
                // For example "0|1|6" becomes {"0","1","6"}, that is visitor, normal and Facebook.
                resourceConfigList = RegexUtils.getSplits(loginButtonNumber, "\\|");
            }

        } catch (Exception e) {
            // Any exception is only logged, and resourceConfigList keeps whatever value it had,
            // possibly null.
            Log.e(TAG, "" + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getMvpDelegate().onDestroy();
        // Each resource is released and its field nulled, so a repeated check elsewhere sees null
        // and not a recycled bitmap or dead timer.
        if(loadingDialog!=null){
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if(bottomBitmap!=null){
            bottomBitmap.recycle();
            bottomBitmap = null;
        }
        if(topBitmap!=null){
            topBitmap.recycle();
            topBitmap = null;
        }
        if(btnBitmap!=null){
            btnBitmap.recycle();
            btnBitmap = null;
        }
        if(mGiantCountTimer!=null){
            mGiantCountTimer.cancelTime();
            mGiantCountTimer = null;
        }
        GiantToast.getInstance().clearToastImg();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // These delegate forwards swallow every Throwable so a presenter error cannot break the
        // lifecycle callback; onPostCreate below does not catch.
        try {
            getMvpDelegate().onPause();
        } catch (Throwable e) {
            // ignored
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            getMvpDelegate().onResume();
        } catch (Throwable e) {
            // ignored
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            getMvpDelegate().onStart();
        } catch (Throwable e) {
            // ignored
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            getMvpDelegate().onStop();
        } catch (Throwable e) {
            // ignored
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        try {
            getMvpDelegate().onRestart();
        } catch (Throwable e) {
            // ignored
        }

    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        try {
            getMvpDelegate().onContentChanged();
        } catch (Throwable e) {
            // ignored
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getMvpDelegate().onPostCreate(savedInstanceState);
    }


    @NonNull
    protected ActivityMvpDelegate<V, P> getMvpDelegate() {

        // Lazy creation lets any lifecycle method, including onCreate, be first to touch the
        // delegate; the delegate calls back into this activity for createPresenter and the other
        // callbacks.
        if (mvpDelegate == null) {
            mvpDelegate = new ActivityMvpDelegateImpl<>(this);
        }

        return mvpDelegate;
    }

    @NonNull
    @Override
    public abstract P createPresenter() ;

    @NonNull
    @Override
    public P getPresenter() {
        return presenter;
    }

    @Override
    public void setPresenter(@NonNull P presenter) {
        this.presenter = presenter;
    }

    @NonNull
    @Override
    public V getMvpView() {
        // Unchecked cast; it fails only when the result is used as V and the subclass does not
        // implement V.
        return (V) this;
    }

    @Override
    public boolean isRetainInstance() {
        return this.retainInstance;
    }

    @Override
    public boolean shouldInstanceBeRetained() {
        // Return true if the instance needs to be
        // retained (e.g. mosby presenter)
        return retainInstance && isChangingConfigurations();
    }

    @Override
    public void setRetainInstance(boolean retainingInstance) {
        retainInstance = retainingInstance;
    }

    //直接去调用mvp便好，若是非mvp，就使用下面方法
    @Override
    public Object onRetainNonMosbyCustomNonConfigurationInstance() {
        // Returning null means no extra non-Mosby object is kept across configuration changes.
        return null;
    }

    @Override
    public final Object getNonMosbyLastCustomNonConfigurationInstance() {
        return getMvpDelegate().getNonMosbyLastCustomNonConfigurationInstance();
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        return null;
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {
    }

    public <T> T findCastViewById(String idStr) {
        // Resolves the id from its resource name at runtime; the unchecked cast means a wrong
        // target type shows up as a ClassCastException at the caller's assignment.
        return (T) findViewById(ResourceUtil.getId(this, idStr));
    }


    protected void showDialog() {
        showDialog(null, true);
    }

    protected void showDialog(boolean cancelable) {
        showDialog(null, cancelable);
    }

    protected void showDialog(String text, boolean cancelable) {
        // The dialog and its title are fixed on first creation; text passed on later calls is
        // ignored while the same dialog is reused.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            if(TextUtils.isEmpty(text)){
                loadingDialog.setTitle(ResourceUtil.getStringForResName(this,"evvenia_base_webview_data_loading"));
            }
            else {
                loadingDialog.setTitle(text+"");
            }
        }
        // Passing false turns off both outside-touch and back-key cancel; passing true later does
        // not switch them back on.
        if (!cancelable) {
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        try {
            // Showing is skipped when already visible or finishing, and any window error from show
            // is swallowed.
            if (!loadingDialog.isShowing() && !isFinishing()) {
                loadingDialog.show();
            }
        } catch (Throwable e) {
            // ignored
        }
    }

    protected void dismissDialog() {
        if (loadingDialog != null) {

            loadingDialog.dismiss();
        }
    }

    /**
     * 打印信息，默认短时显示
     *
     * @param msg
     */
    public void showToast(String msg) {
        ToastUtils.showToast(this, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 网络错误异常处理
     *
     * @param t 错误原因
     */

    public void showNetError(Throwable t) {
        try {
            String msg = ZTException.RuntimeException;
            // Checks run from the most specific class down: SocketTimeoutException and
            // ConnectException come before their parents SocketException and IOException, so a
            // timeout gets its own message. A null or unmatched Throwable keeps the
            // RuntimeException text.
            if (t != null) {
                if (t instanceof SocketTimeoutException) {
                    msg = ZTException.SocketTimeoutException;
                } else if (t instanceof ConnectException) {
                    msg = ZTException.ConnectException;
                } else if (t instanceof SocketException) {
                    msg = ZTException.SocketException;
                } else if (t instanceof UnknownHostException) {
                    msg = ZTException.UnknownHostException;
                } else if (t instanceof IOException) {
                    msg = ZTException.IOException;
                } else if (t instanceof NullPointerException) {
                    msg = ZTException.NullPointerException;
                } else if (t instanceof ClassCastException) {
                    msg = ZTException.ClassCastException;
                } else if (t instanceof IllegalArgumentException) {
                    msg = ZTException.IllegalArgumentException;
                } else if (t instanceof SecurityException) {
                    msg = ZTException.SecurityException;
                } else if (t instanceof UnsupportedOperationException) {
                    msg = ZTException.UnsupportedOperationException;
                }

            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            Log.e("giant", "base net exception reason ：" + t);
            Log.e("giant", "base net exception presenter ：" + getPresenter());
            Log.e("giant", "base net exception class name ：" + getLocalClassName());

            // Reports the failure as event "pt.2001" with the throwable, presenter and class name
            // in a JSON string; if building or sending it throws, the JSONException message is
            // toasted after the first toast.
            String game_id = IZTLibBase.getUserInfo().get("game_id");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("base_net_exception", String.valueOf(t));
            jsonObject.put("base_presenter", getPresenter());
            jsonObject.put("base_class_name", getLocalClassName());

            IZTLibBase.getInstance().onGAEvent(game_id, "pt.2001", jsonObject.toString(), 0, true);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(ZTException.JSONException);
        }
    }

    public void sendCaptchaSucc(long millisInFuture, TextView captchaView, GiantCountTimer.TimeOverNotify call) {
        mGiantCountTimer = null;
        // millisInFuture is taken as seconds: 60 becomes a 60000 ms countdown. Zero or less uses
        // the timer's own default length.
        if (millisInFuture > 0) {
            mGiantCountTimer = new GiantCountTimer(millisInFuture * 1000, captchaView, call);
        } else {
            mGiantCountTimer = new GiantCountTimer(captchaView, call);
        }

        mGiantCountTimer.setEndStr(getString(ResourceUtil.getStringId(this, "evvenia_gup_string_sms_resend")));
        mGiantCountTimer.setStartStr(getString(ResourceUtil.getStringId(this, "evvenia_gup_string_sms_after_resend")));
        mGiantCountTimer.start();

    }

    /**
     * Every result first tears down the current platform. Success hands the data to
     * thirdLoginBase, error sends message -3, and cancel sends -2.
     */
    protected MShareSDKCallback mMShareSDKCallback = new MShareSDKCallback() {
        @Override
        public void onSuccess(int actionType, String data) {
            mShareSDKDestroy();
            thirdLoginBase(actionType, data);
        }

        @Override
        public void onError(int actionType, String data) {
            mShareSDKDestroy();
            GiantSDKLog.getInstance().i("EVVENIABaseActivity mMShareSDKCallback onError, login failed，activity = "
                    + getActivityName(mContext));
            GiantSDKLog.getInstance().i("activity is displaying,no -1 errorCode sent");
            ZTLibGiant.sendGiantMessage(-3, data);
        }

        @Override
        public void onCancel(int actionType, String data) {
            mShareSDKDestroy();
            GiantSDKLog.getInstance().i("EVVENIABaseActivity mMShareSDKCallback onCancel, login failed，activity = "
                    + getActivityName(mContext));
            GiantSDKLog.getInstance().i("activity is displaying,no -1 errorCode sent");
            ZTLibGiant.sendGiantMessage(-2, data);
        }
    };

    public void initBottomBg() {
        evvenia_gup_main_lay_bg = findCastViewById("evvenia_gup_main_lay_bg");
        try {
            // The background is decoded at 480 by 480 only when both the view and the drawable
            // exist; decoding errors are swallowed, leaving the layout's own background.
            if (null != evvenia_gup_main_lay_bg) {
                int id_bg = ResourceUtil.getDrawableId(this, "evvenia_base_main_ui_bg");
                if (id_bg != 0) {
                    bottomBitmap = UIUtils.setViewBackground(getResources(), id_bg, 480, 480);
                    evvenia_gup_main_lay_bg.setBackground(new BitmapDrawable(getResources(),bottomBitmap));
                }
            }
        } catch (Throwable e) {
            // ignored
        }
    }
    public void initTopBg(){
        evvenia_gup_main_lay_top_bg = findCastViewById("evvenia_gup_main_lay_top_bg");
        // Unlike initBottomBg, there is no try block and no zero check on the drawable id; the
        // decode size comes from the evvenia_gup_width and evvenia_gup_height dimens.
        if(null != evvenia_gup_main_lay_top_bg){
            int id_bg = ResourceUtil.getDrawableId(this,"evvenia_base_main_ui_bg3");
            topBitmap = UIUtils.setViewBackground(getResources(),id_bg,getResources().getDimensionPixelSize(getDimensId("evvenia_gup_width")),getResources().getDimensionPixelSize(getDimensId("evvenia_gup_height")));
            evvenia_gup_main_lay_top_bg.setBackground(new BitmapDrawable(getResources(),topBitmap));
        }
    }
    public void initFinishBtn(View view){
        initFinishBtn(view,null);
    }
    public void initFinishBtn(View view,String drawableName){
        // With no name given, the default drawable "evvenia_gup_btn_all" is used.
        if(TextUtils.isEmpty(drawableName)){
            drawableName = "evvenia_gup_btn_all";
        }
        // The bitmap is decoded at 200 by 80 and kept in btnBitmap, so a later call replaces the
        // reference held for recycling in onDestroy.
        btnBitmap = UIUtils.setViewBackground(getResources(),
                ResourceUtil.getDrawableId(this, drawableName),
                200,80
                );
        view.setBackground(new BitmapDrawable(getResources(),btnBitmap));
    }
    private int getDimensId(String dimenName){
        // Returns 0 when no dimen of that name exists in the app package, and
        // getDimensionPixelSize then throws Resources.NotFoundException.
        return getResources().getIdentifier(dimenName,"dimen",getPackageName());
    }


    public void onCheckSupport(int errorCode, String msg, boolean isFinish) {

        ZTGiantCommonUtils.ZTLog.d("onCheckSupport", "设备支持检测中.......");

        String releaseMsg;
        // An empty msg falls back to the "evvenia_gup_check_support_tips" string.
        if (TextUtils.isEmpty(msg)) {
            int id = ResourceUtil.getStringId(this, "evvenia_gup_check_support_tips");
            releaseMsg = getString(id);
        } else {
            releaseMsg = msg;
        }

        ConfirmDialog confirmDialog = new ConfirmDialog(this, releaseMsg);
        confirmDialog.setDialogCallback(new ConfirmDialog.ConfirmDialogCallback() {
            @Override
            public void onClick(View v) {
                // With isFinish set, the click closes this screen and opens AccountSwitchActivity
                // by class name in the same package; otherwise the click only lets the dialog
                // react.
                if (isFinish) {
                    finish();
                    Intent intent = new Intent();
                    intent.setClassName(getPackageName(), "com.evvenia.gup.ui.AccountSwitchActivity");
                    startActivity(intent);

                }
            }
        });
        confirmDialog.show();
    }

    public void onCheckSupport(int errorCode, String msg) {
        // Defaults to keeping the current screen open after the dialog.
        onCheckSupport(errorCode, msg, false);
    }
    public boolean checkDoubleClick(int id){
        //防止快速点击，因为创角色和选择角色多项操作
        boolean isFastClick  = ((firstClickID == id) && GiantUtil.isFastDoubleClick());
        firstClickID = id;
        return isFastClick;
    }

    private void mShareSDKDestroy() {
        // Null-guarded at both levels, so it is a no-op when no SDK instance or platform exists.
        MShareSDK mShareSDK = MShareSDK.getInstance();
        if (mShareSDK != null) {
            MPlatform mPlatform = mShareSDK.getmPlatform();
            if (mPlatform != null) {
                mPlatform.onDestroy();
            }
        }
    }
    /**
     * Empty hook; subclasses override it to finish a third-party login with the data from the
     * success callback.
     */
    protected void thirdLoginBase(int actionType, String data){}
    protected void wechatAndQQPermissionLogin(String platform){
        // Results come back through mMShareSDKCallback above.
        MShareSDK.getInstance().doLogin(EVVENIABaseActivity.this, platform, mMShareSDKCallback);
    }
    protected void checkLoginPermission() {
        // No check is made here; permissionGranted runs directly, and subclasses can override
        // either step.
        permissionGranted();
    }
    protected void permissionGranted() {}
    //回调部分，直接写到Base里面，省略每个界面都需要的添加代码
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            GiantSDKLog.getInstance().i("onNewIntent");
            // Passes the intent to the library for its own handling; any exception, including a
            // missing instance, is printed and ignored.
            IZTLibBase.getInstance().onNewIntentQuadaNia(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            GiantSDKLog.getInstance().i("onActivityResult---requestCode--"+requestCode+"---"+resultCode);
            // Forwards every result to the library so its login flows get their callbacks;
            // failures are only printed.
            IZTLibBase.getInstance().onActivityResultQuadaNia(requestCode, resultCode, data);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private String getActivityName(Activity activity) {
        // Returns the string "Null" when no activity is given, so the log lines above never throw.
        return (null == activity) ? "Null" : activity.getLocalClassName();
    }

}
