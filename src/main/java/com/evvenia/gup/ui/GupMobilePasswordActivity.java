/*
 * Password login screen for a mobile number supplied through intent extras. initView binds the
 * views, hides the forget-password link and wires the listeners, and initData reads the mobile
 * account and nation code and shows the number. The login button and the keyboard Done action both
 * go through loginAccountSwitch to loginAccount. loginAccount validates the trimmed password and
 * calls the presenter's passportLogin. Presenter results arrive through onRegisterSuccess, the
 * onFailure overloads and onNetError. The eye toggle switches password masking, and the SMS link
 * finishes this screen.
 */
package com.evvenia.gup.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.mvpView.LoginRegisterView;
import com.evvenia.gup.presenter.LoginRegisterPresenter;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.GLog;
import com.evvenia.gup.view.GupTitleViewUtils;
import com.evvenia.gup.widget.CleanEditText;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;

import org.json.JSONObject;

/***
 * 密码登录界面
 */
public class GupMobilePasswordActivity extends IndexCommonActivity<LoginRegisterView, LoginRegisterPresenter>
        implements View.OnClickListener,LoginRegisterView, LoginConvertView {
    private View evvenia_gup_id_fram_login;//登录按钮
    /**
     * Nothing in this class assigns loginType, so loginAccount takes the password branch.
     */
    private int loginType = 0;//登录方式 0:密码登录
    private String nationCode;
    private CleanEditText evvenia_gup_id_et_login_password;//密码输入框
    private TextView evvenia_gup_id_tv_exchange_smscode; //切换短信验证码登录
    private TextView evvenia_gup_id_tv_forget_passwd;
    private TextView evvenia_gup_id_tv_mobile_num;
    private String mobileAccount;
    private LinearLayout evvenia_gup_id_ac_eyes_lay;
    private ImageView evvenia_gup_id_ac_eyes_iv;
    /**
     * True while the password is shown as plain text, flipped on each eye tap.
     */
    private boolean eyeOpen = false;

    @NonNull
    @Override
    public LoginRegisterPresenter createPresenter() {
        return new LoginRegisterPresenter();
    }


    @Override
    protected int setLayout() {
        return ResourceUtil.getLayoutId(this,"evvenia_gup_layout_input_password_code");
    }
    /**
     * Relies on initView having already bound evvenia_gup_id_tv_mobile_num.
     */
    @Override
    protected void initData() {
        // Without extras, mobileAccount stays null and an empty number is shown. Later login or
        // forget-password taps then show the account-fetch failure toast.
        Bundle mbundle = getIntent().getExtras();
        if (mbundle != null) {
            mobileAccount = mbundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT);
            nationCode = mbundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_NATIONCODE);
        } else {
            showToast(getResources().getString(ResourceUtil.getStringId(GupMobilePasswordActivity.this,"evvenia_gup_mobile_account_get_fail")));
        }
        evvenia_gup_id_tv_mobile_num.setText(mobileAccount);
    }

    @Override
    protected void initView() {

        GupTitleViewUtils.setViewTitle(GupMobilePasswordActivity.this,
                getString(ResourceUtil.getStringId(GupMobilePasswordActivity.this,"evvenia_gup_string_password_login_title")),true, new GupTitleViewUtils.GupButtonBack() {
                    @Override
                    public void backSuccess() {
                        ZTBuriedPoint.sdkBuriedPoint("11030", "");
                        finish();
                    }
                }, new GupTitleViewUtils.GupCloseCallBack() {
                    @Override
                    public void success() {
                        ZTBuriedPoint.sdkBuriedPoint("11045", "");
                    }
                });
        evvenia_gup_id_tv_exchange_smscode = findCastViewById("evvenia_gup_id_tv_exchange_smscode");
        evvenia_gup_id_et_login_password = findCastViewById("evvenia_gup_id_et_login_password");
        evvenia_gup_id_fram_login = findCastViewById("evvenia_gup_id_fram_login");
        evvenia_gup_id_tv_mobile_num = findCastViewById("evvenia_gup_id_tv_mobile_num");
        evvenia_gup_id_tv_forget_passwd = findCastViewById("evvenia_gup_id_tv_forget_passwd");
        // The link is hidden, so its click branch runs only if the view is made visible again.
        evvenia_gup_id_tv_forget_passwd.setVisibility(View.GONE);
        evvenia_gup_id_tv_forget_passwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        evvenia_gup_id_tv_forget_passwd.getPaint().setAntiAlias(true);//抗锯齿
        evvenia_gup_id_ac_eyes_lay = findCastViewById("evvenia_gup_id_ac_eyes_lay");
        evvenia_gup_id_ac_eyes_iv = findCastViewById("evvenia_gup_id_ac_eyes_iv");
        evvenia_gup_id_ac_eyes_lay.setOnClickListener(this);
        evvenia_gup_id_fram_login.setOnClickListener(this);
        evvenia_gup_id_tv_exchange_smscode.setOnClickListener(this);
        evvenia_gup_id_tv_forget_passwd.setOnClickListener(this);
        evvenia_gup_id_et_login_password.setOnEditorActionListener(mEditorActionListener);
        evvenia_gup_id_et_login_password.setOnEditorActionListener(mEditorActionListener);
        ZTBuriedPoint.sdkBuriedPoint("10008", "");

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click that checkDoubleClick flags is ignored entirely.
        if (checkDoubleClick(id)) {
        } else {
            // Closing this screen reveals the one beneath it, which is how the switch to SMS login
            // happens.
            if (id == ResourceUtil.getId(this,"evvenia_gup_id_tv_exchange_smscode")) {
                ZTBuriedPoint.sdkBuriedPoint("11032", "");
                finish();
            }
            if (id == ResourceUtil.getId(this,"evvenia_gup_id_ac_eyes_lay")) {
                ZTBuriedPoint.sdkBuriedPoint("11033", "");
                // An open eye masks the text again and shows the sel icon; a closed eye reveals
                // the text and shows the nor icon.
                if(eyeOpen) {
                    evvenia_gup_id_et_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    evvenia_gup_id_ac_eyes_iv.setImageResource(ResourceUtil.getDrawableId(GupMobilePasswordActivity.this,"evvenia_gup_image_eye_sel"));
                    eyeOpen = false;
                } else {
                    evvenia_gup_id_et_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    evvenia_gup_id_ac_eyes_iv.setImageResource(ResourceUtil.getDrawableId(GupMobilePasswordActivity.this,"evvenia_gup_image_eye_nor"));
                    eyeOpen = true;
                }
                // Places the cursor at the end of the current text (0 when empty) after the
                // masking change.
                evvenia_gup_id_et_login_password.setSelection(TextUtils.isEmpty(evvenia_gup_id_et_login_password.getText()) ? 0 : evvenia_gup_id_et_login_password.length());
            }

            // The remaining branches compare against the bound views' own ids, while the first two
            // look ids up by resource name.
            if (id == evvenia_gup_id_fram_login.getId()) {

                loginAccountSwitch();

            }
            if (id == evvenia_gup_id_tv_forget_passwd.getId()) {
                if (TextUtils.isEmpty(mobileAccount)) {
                    showToast(getResources().getString(ResourceUtil.getStringId(GupMobilePasswordActivity.this,"evvenia_gup_mobile_account_get_fail")));
                } else {
                    // authCode stays empty if reading the stored UID or querying the database
                    // throws, and the web view is still opened.
                    String authCode = "";
                    try {
                        String userId = ZTSharedPrefs.getString(GupMobilePasswordActivity.this,GiantConsts.UserInfo.GIANT_USER_UID);
                        authCode = DBManager.getInstance(GupMobilePasswordActivity.this).queryAuthCode(userId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        GLog.e("gotoWebviewAc异常 : " + e.toString());
                    }
                    GiantUtil.gotoWebviewAc(mContext, mobileAccount, 1, authCode, GiantInvocation.UI);
                }
            }
        }
    }

/********************-----------------密码登录----------------********************/
    private void loginAccount() {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("ga_mobile",mobileAccount);
            // The tracking event records the mobile number before any validation.
            ZTBuriedPoint.sdkBuriedPoint("11031", jsonData.toString());
        } catch (Throwable e ) {

        }
        if (TextUtils.isEmpty(mobileAccount)) {
            showToast(getResources().getString(ResourceUtil.getStringId(GupMobilePasswordActivity.this,"evvenia_gup_mobile_account_get_fail")));
        } else {
            if (loginType == 0) {   //密码登录
                // Trimmed before checks. Example: "  abc12345 " becomes "abc12345", whose length
                // of 8 passes; "abc1234", at 7, gets the account-error toast.
                String password = evvenia_gup_id_et_login_password.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    ZTGiantCommonUtils.ZTToast.showShort(this,getString(ResourceUtil.getStringId(GupMobilePasswordActivity.this,"evvenia_gup_toast_input_password_empty")));
                } else {
                    if(password.length() < 8) {
                        ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(GupMobilePasswordActivity.this,"evvenia_gup_toast_account_error")));
                    } else {
                        // The progress dialog is shown before the request and is left to the
                        // callbacks to close. Captcha arguments are passed as null.
                        showDialog();
                        getPresenter().passportLogin(mobileAccount, password, null, null, nationCode, null);
                    }
                }
            }
        }
    }

    @Override
    public void onRegisterSuccess(JSONObject response, String auth) {
        // Login data is handed on only when the response's JSON text is non-empty.
        if (!TextUtils.isEmpty(response.toString())) {
            GiantUtil.loginSuccessData(GiantInvocation.UI, mContext, response, auth);
        }
    }

    @Override
    public void onSuccess(JSONObject response, String auth) {

    }

    @Override
    public void onFailure(int statusCode, String content) {
        onCommonFailure(statusCode,content);
    }

    /**
     * The response body is ignored, and both failure overloads end in the shared failure handler.
     */
    @Override
    public void onFailure(int statusCode, String content, JSONObject response) {
        onCommonFailure(statusCode,content);
    }

    @Override
    public void onNetError(Throwable throwable) {
        onCommonNetError(throwable);
    }


    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int statusCode) {
        dismissDialog();
        showToast(ZTException.ServerFail(null,statusCode));
    }
//    密码输入框确定事件
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            // Only IME_ACTION_DONE triggers login. Returning false leaves the event unconsumed, so
            // the keyboard's default Done handling still runs.
            switch (actionId) {
                case EditorInfo.IME_ACTION_DONE:
                    loginAccountSwitch();
                    break;

                default:
                    break;
            }
            return false;
        }
    };

//    登录方式的切换
    private void loginAccountSwitch() {
        loginAccount();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
