/*
 * Lets a user who reached the app through a mobile login set a password for that account. initData
 * reads the login result JSON, auth token and mobile number from the intent and pulls stk and uid
 * out of the JSON's "account" object. The confirm button validates the password and sends uid,
 * auth, stk and password to the presenter, which reports back through settingPwdSuccess,
 * settingPwdFailure or settingPwdError. Cancel and close skip the step but still pass the stored
 * login JSON to GiantUtil.loginSuccessData, and close also calls clearActivity. Most taps also
 * send a ZTBuriedPoint event.
 */
package com.evvenia.gup.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.SettingPasswordView;
import com.evvenia.gup.presenter.SettingPasswordPresenter;
import com.evvenia.gup.widget.CleanEditText;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTBaseApplication;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码
 */
public class GupSettingPasswordActivity extends IndexCommonActivity<SettingPasswordView,SettingPasswordPresenter> implements View.OnClickListener ,SettingPasswordView{

    private CleanEditText evvenia_gup_id_et_login_password;
    private Button evvenia_gup_id_button_cancel;
    private View evvenia_gup_id_frame_ok;
    private TextView evvenia_gup_id_tv_mobile_hint;
    private LinearLayout evvenia_gup_id_ac_eyes_lay;
    private ImageView evvenia_gup_id_ac_eyes_iv;
    private ImageView evvenia_gup_id_close_windows;

    private String userStrJson;
    private String stk ;
    private String uid ;
    private String auth ;
    /**
     * Stays null when the intent lacks the JSON or parsing fails, and every loginSuccessData call
     * is skipped in that case.
     */
    private JSONObject userJSObejct;
    private String mobileAccount;

    /**
     * False means the password is masked; the eye toggle flips it together with the transformation
     * method and icon.
     */
    private boolean eyeOpen = false;

    @Override
    protected int setLayout() {
        return ResourceUtil.getLayoutId(this, "evvenia_gup_layout_setting_password");
    }

    @Override
    protected void initView() {
        this.evvenia_gup_id_et_login_password = findCastViewById("evvenia_gup_id_et_login_password");
        evvenia_gup_id_et_login_password.setHint(getString(ResourceUtil.getStringId(this,"evvenia_gup_string_hint_input_mobile_setting_password")));
        this.evvenia_gup_id_button_cancel = findCastViewById("evvenia_gup_id_button_cancel");
        this.evvenia_gup_id_frame_ok = findCastViewById("evvenia_gup_id_frame_ok");
        this.evvenia_gup_id_tv_mobile_hint = findCastViewById("evvenia_gup_id_tv_mobile_hint");
        this.evvenia_gup_id_ac_eyes_lay = findCastViewById("evvenia_gup_id_ac_eyes_lay");
        this.evvenia_gup_id_ac_eyes_iv = findCastViewById("evvenia_gup_id_ac_eyes_iv");
        this.evvenia_gup_id_close_windows = findCastViewById("evvenia_gup_id_close_windows");

        this.evvenia_gup_id_ac_eyes_lay.setOnClickListener(this);
        this.evvenia_gup_id_et_login_password.setOnClickListener(this);
        this.evvenia_gup_id_button_cancel.setOnClickListener(this);
        this.evvenia_gup_id_frame_ok.setOnClickListener(this);
        this.evvenia_gup_id_close_windows.setOnClickListener(this);
        ZTBuriedPoint.sdkBuriedPoint("10010","");
    }

    @Override
    protected void initData() {
        TextView title = findCastViewById("evvenia_gup_id_title_back");
        title.setText(ResourceUtil.getStringId(this, "evvenia_gup_string_set_password_title"));
        ImageView imageView = findCastViewById("evvenia_gup_id_image_back");
        imageView.setVisibility(View.INVISIBLE);

        Bundle mbundle = getIntent().getExtras();
        if(mbundle != null){
            userStrJson = mbundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_JSON);
            auth = mbundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_AUTH);
            mobileAccount = mbundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT);

            // stk and uid are only set when the JSON parses and has an "account" key; otherwise
            // they stay null and are still passed to settingPwd.
            if(userStrJson != null && !TextUtils.isEmpty(userStrJson)){
                try {
                    userJSObejct = new JSONObject(userStrJson);
                    AccountBean accountBean = new Gson().fromJson(userJSObejct.get("account").toString(),AccountBean.class);
                    stk = accountBean.stk;
                    uid = accountBean.uid;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The hint is built as prefix string, then the mobile number, then suffix string.
            evvenia_gup_id_tv_mobile_hint.setText(getString(ResourceUtil.getStringId(this,"evvenia_gup_string_please_for_account"))+mobileAccount+
                    getString(ResourceUtil.getStringId(this,"evvenia_gup_string_set_password")));
        }else{
            // Without extras the screen only shows and toasts a failure message, and no login data
            // is kept.
            evvenia_gup_id_tv_mobile_hint.setText(getResources().getString(ResourceUtil.getStringId(this,"evvenia_gup_mobile_account_get_fail")));
            showToast(getResources().getString(ResourceUtil.getStringId(this,"evvenia_gup_mobile_account_get_fail")));
        }
    }

    @NonNull
    @Override
    public SettingPasswordPresenter createPresenter() {
        return new SettingPasswordPresenter();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click is dropped when checkDoubleClick(id) returns true.
        if(checkDoubleClick(id)){
            return;
        }
        // View ids are resolved by name at runtime and are not compile-time constants, so an
        // if/else chain is used instead of a switch.
        if(id == ResourceUtil.getId(this,"evvenia_gup_id_button_cancel")){//收集数据
            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("ga_mobile",mobileAccount);
                ZTBuriedPoint.sdkBuriedPoint("11035",jsonData.toString());
            }catch (Throwable e){
            }

            // Cancel first completes the login with the original JSON and auth, then closes this
            // screen without setting a password.
            if(userJSObejct != null && !TextUtils.isEmpty(userJSObejct.toString())){
                GiantUtil.loginSuccessData(GiantInvocation.UI,mContext,userJSObejct,auth);
            }

            finish();
        }else if(id == ResourceUtil.getId(this,"evvenia_gup_id_ac_eyes_lay")){
            ZTBuriedPoint.sdkBuriedPoint("11037","");
            if(eyeOpen){//眼睛是睁开的
                evvenia_gup_id_et_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                evvenia_gup_id_ac_eyes_iv.setImageResource(ResourceUtil.getDrawableId(mContext,"evvenia_gup_image_eye_sel"));
                eyeOpen = false;
            }else{//眼睛是闭上的
                evvenia_gup_id_et_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                evvenia_gup_id_ac_eyes_iv.setImageResource(ResourceUtil.getDrawableId(mContext,"evvenia_gup_image_eye_nor"));
                eyeOpen = true;
            }
            // Changing the transformation method can move the caret, so it is put back at the end
            // of the text, or 0 when the field is empty.
            evvenia_gup_id_et_login_password.setSelection(!TextUtils.isEmpty(evvenia_gup_id_et_login_password.getText())?evvenia_gup_id_et_login_password.length():0);
        }else if(id == ResourceUtil.getId(this,"evvenia_gup_id_frame_ok")){
            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("ga_mobile",mobileAccount);
                ZTBuriedPoint.sdkBuriedPoint("11036",jsonData.toString());
            }catch (Throwable e){
            }
            String password = evvenia_gup_id_et_login_password.getText().toString();
            // An empty password and one shorter than 8 characters get different toasts; for
            // example "abc1234" (7 characters) is rejected and "abc12345" passes.
            if (TextUtils.isEmpty(password)) {
                showToast(getString(ResourceUtil.getStringId(this,"evvenia_gup_toast_input_password_empty")));
                return ;
            }
            if(password.length() < 8){
                showToast(getString(ResourceUtil.getStringId(this,"evvenia_gup_toast_account_error")));
                return ;
            }
            // The progress dialog stays up until one of the three presenter callbacks dismisses
            // it.
            showDialog();
            getPresenter().settingPwd(uid,auth,stk,password);
        }else if(id == ResourceUtil.getId(this,"evvenia_gup_id_close_windows")){
            ZTBuriedPoint.sdkBuriedPoint("11046","");
            if(userJSObejct != null && !TextUtils.isEmpty(userJSObejct.toString())){
                GiantUtil.loginSuccessData(GiantInvocation.UI,mContext,userJSObejct,auth);
            }
            // Unlike cancel, close does not call finish() and relies on clearActivity from the
            // application instance when one exists.
            if(ZTBaseApplication.getInstance() != null){
                ZTBaseApplication.getInstance().clearActivity();
            }
        }
    }

    @Override
    public void settingPwdSuccess(JSONObject pwdJson,String auth) {
        // The auth parameter shadows the field, so login is completed with the token from the
        // password response, not the one from the intent.
        dismissDialog();
        if(userJSObejct != null && !TextUtils.isEmpty(userJSObejct.toString())){
            GiantUtil.loginSuccessData(GiantInvocation.UI,mContext,userJSObejct,auth);
        }
    }

    @Override
    public void settingPwdFailure(int statusCode, String content) {
        dismissDialog();
        // Failure and network-error handling is delegated to the shared handlers after the dialog
        // is dismissed.
        onCommonFailure(statusCode, content);
    }

    @Override
    public void settingPwdError(Throwable t) {
        dismissDialog();
        onCommonNetError(t);
    }
}
