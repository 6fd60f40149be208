/*
 * Runs the account-and-password login screen, which also offers guest login, a forgot-password web
 * page and a toggle that shows or masks the password. initView binds the views and click
 * listeners. initData pre-fills the account from intent extras and sets up back navigation and
 * whether the guest button is shown. A password login is checked locally and then sent to the
 * presenter, which answers through onSuccess, onFailure, onNetError or onVerificationImage; a
 * captcha dialog resends the request with the image id and code. Guest login reads the stored
 * guest account from shared prefs under "giant_visitor_login_info" and writes it back on success.
 */
package com.evvenia.gup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.mvpView.LoginPassportView;
import com.evvenia.gup.presenter.LoginPassportPresenter;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.GLog;
import com.evvenia.gup.view.GiantCaptchaDialog;
import com.evvenia.gup.view.GupTitleViewUtils;
import com.evvenia.gup.widget.CleanEditText;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the view for its own presenter and also the login-convert view, so presenter
 * results come back through the callback methods below.
 */
public class LoginPassportActivity extends IndexCommonActivity<LoginPassportView, LoginPassportPresenter> implements View.OnClickListener, LoginPassportView, LoginConvertView {
    private CleanEditText evvenia_gup_et_passport;
    private ImageView evvenia_gup_iv_password;
    private EditText evvenia_gup_et_input_password;
    private Button evvenia_gup_id_btn_login_vistors;
    private Button evvenia_gup_tv_login;
    private TextView evvenia_gup_tv_forget_password;
    private LinearLayout evvenia_gup_et_input_password_eye;
    private ImageView evvenia_gup_ac_eyes_iv;

    /**
     * Filled only from intent extras; passportLogin and the captcha callback use local variables
     * of the same name, read from the text field.
     */
    private String account;//账号
    /**
     * Back navigation opens AccountSwitchActivity only when this holds exactly the 401 intent-key
     * constant itself.
     */
    private String statue401;//注销之后带过来

    private String nationCode;
    //title
    private TextView evvenia_gup_tv_login_title;
    /**
     * False means the password is masked; onClick flips it and swaps the eye icon to match.
     */
    private boolean eyeOpen = false;

    @Override
    protected int setLayout() {
        return ResourceUtil.getLayoutId(this, "evvenia_gup_layout_login_passport");
    }

    @Override
    protected void initView() {
        evvenia_gup_et_passport = findCastViewById("evvenia_gup_et_passport");
        evvenia_gup_iv_password = findCastViewById("evvenia_gup_iv_password");
        evvenia_gup_et_input_password = findCastViewById("evvenia_gup_et_input_password");
        evvenia_gup_tv_login = findCastViewById("evvenia_gup_tv_login");
        evvenia_gup_id_btn_login_vistors = findCastViewById("evvenia_gup_id_btn_login_vistors");
        evvenia_gup_tv_forget_password = findCastViewById("evvenia_gup_tv_forget_password");

        evvenia_gup_tv_login_title = findCastViewById("evvenia_gup_tv_login_title");

        evvenia_gup_et_input_password_eye = findCastViewById("evvenia_gup_et_input_password_eye");
        evvenia_gup_ac_eyes_iv = findCastViewById("evvenia_gup_ac_eyes_iv");


        //设置点击监听
        evvenia_gup_et_input_password_eye.setOnClickListener(this);
        evvenia_gup_id_btn_login_vistors.setOnClickListener(this);
        evvenia_gup_tv_login.setOnClickListener(this);
        evvenia_gup_tv_forget_password.setOnClickListener(this);

        // The button stays enabled whatever the fields hold; passportLogin catches empty input
        // with a toast instead.
        evvenia_gup_tv_login.setEnabled(true);
        ZTBuriedPoint.sdkBuriedPoint("10005", "");

    }

    @Override
    protected void initData() {
        Bundle arg = getIntent().getExtras();
        if (arg != null) {
            account = arg.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT);//账号
            statue401 = arg.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_401);
            nationCode = arg.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_NATIONCODE);
            if (!TextUtils.isEmpty(account)) {
                //注销重登   设置上次的账号为新的进入页面展示的账号
                evvenia_gup_et_passport.setText("" + account);
                // Puts the cursor after the pre-filled account, or at 0 if the text is empty.
                evvenia_gup_et_passport.setSelection(TextUtils.isEmpty(evvenia_gup_et_passport.getText()) ? 0 : evvenia_gup_et_passport.length());
            }
        }
        String title = getString(ResourceUtil.getStringId(this, "evvenia_gup_string_login_passport_title"));
        GupTitleViewUtils.setViewTitle(this,
                title, true, new GupTitleViewUtils.GupButtonBack() {
                    @Override
                    public void backSuccess() {
                        ZTBuriedPoint.sdkBuriedPoint("11022", "");
                        // Any other value, including null, just finishes this screen.
                        if (!TextUtils.isEmpty(statue401) && GiantConsts.IntentKey.GIANT_INTENTKEY_401.equals(statue401)) {
                            startActivity(new Intent(mContext, AccountSwitchActivity.class));
                        }
                        finish();
                    }
                }, null);

        //是否显示游客登录
        try {
            // A resource value of "true" hides the guest button and swaps the login button's
            // background; if the lookup throws, the exception is swallowed and the default layout
            // stays.
            String fastLoginTag = getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_fastlogin_hidden"));
            if ("true".equals(fastLoginTag)) {
                //隐藏快速游客登录按钮
                evvenia_gup_id_btn_login_vistors.setVisibility(View.GONE);
                evvenia_gup_tv_login.setBackgroundResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_login_selector"));
            }

        } catch (Throwable throwable) {
        }



    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A repeated click on the same id that the base class reports as a double click is
        // dropped.
        if (checkDoubleClick(id)) {
            return;
        }
        // View ids are looked up by name at runtime, so they are compared in an if-else chain.
        if (id == ResourceUtil.getId(this, "evvenia_gup_tv_login")) {
            //登录按钮
            try {
                // The tracking event carries the raw account text; any failure building it is
                // swallowed so login still goes ahead.
                JSONObject json = new JSONObject();
                json.put("ga_account", evvenia_gup_et_passport.getText().toString());
                ZTBuriedPoint.sdkBuriedPoint("11021", json.toString());
            } catch (Throwable t) {
            }

            passportLogin();
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_id_btn_login_vistors")) {
            //游客登录按钮
            ZTBuriedPoint.sdkBuriedPoint("11043", "");

            router("0");
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_tv_forget_password")) {
            //忘记密码
            ZTBuriedPoint.sdkBuriedPoint("11020", "");
            // Stays empty if the uid lookup or the database query throws, so the web page still
            // opens, just without an auth code.
            String authCode = "";
            try {
                String uid = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
                authCode = DBManager.getInstance(this).queryAuthCode(uid);
            } catch (Exception e) {
                e.printStackTrace();
                GLog.e("gotoWebviewAc异常 : " + e.toString());
            }
            // The trimmed account goes to the web page and may be empty.
            String loginAccount = evvenia_gup_et_passport.getText().toString().trim();
            GiantUtil.gotoWebviewAc(this, loginAccount, 1, authCode, GiantInvocation.UI);
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_et_input_password_eye")) {
            //密码显示
            if (eyeOpen) {
                // Going back to masked dots, with the "eye_sel" icon; the else branch shows plain
                // text with the "eye_nor" icon.
                evvenia_gup_et_input_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                evvenia_gup_ac_eyes_iv.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_eye_sel"));
                eyeOpen = false;
            } else {
                evvenia_gup_et_input_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                evvenia_gup_ac_eyes_iv.setImageResource(ResourceUtil.getDrawableId(this, "evvenia_gup_image_eye_nor"));
                eyeOpen = true;
            }
            // Moves the cursor back to the end of the password after the transformation change.
            evvenia_gup_et_input_password.setSelection(TextUtils.isEmpty(evvenia_gup_et_input_password.getText()) ? 0 : evvenia_gup_et_input_password.length());
        }
    }


    @NonNull
    @Override
    public LoginPassportPresenter createPresenter() {
        return new LoginPassportPresenter();
    }

    @Override
    public void onSuccess(JSONObject resultJson, String auth) {
        if (!TextUtils.isEmpty(resultJson.toString())) {
            GiantUtil.loginSuccessData(GiantInvocation.UI, this,resultJson, auth);
        }
    }

    @Override
    public void onFailure(int code, String content) {
        dismissDialog();
        // A 412 goes to onCheckSupport; any other code shows the message and reports LOGIN_FAILE
        // to the SDK with an empty AccountBean.
        if (412 == code) {
            onCheckSupport(code, content);
        } else {
            showToast(content);
            GiantSdkApi.getInstance().onLoginComplete(GiantInvocation.UI,this, GiantSdkApi.GiantApiStatus.LOGIN_FAILE, new AccountBean());
        }
    }

    @Override
    public void onNetError(Throwable t) {
        dismissDialog();
        showNetError(t);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child result of 1 is passed up and this screen closes; other result codes are ignored,
        // and requestCode is not checked.
        if (resultCode == 1) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onVerificationImage(int code, JSONObject response) {
        dismissDialog();
        // The server detail is toasted only if present and readable; the captcha dialog is shown
        // either way.
        if (response != null && response.has("detail")) {
            try {
                String detail = response.getString("detail");
                showToast(ZTException.ServerFail(detail, code));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        GiantCaptchaDialog mGiantcaptchaDialog = new GiantCaptchaDialog(this);
        mGiantcaptchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String imgId, String imgCode) {
                //接受验证码图
                String account = evvenia_gup_et_passport.getText().toString().trim();
                String password = evvenia_gup_et_input_password.getText().toString().trim();
                showDialog();
                getPresenter().passportLogin(account,password, imgId, imgCode, null, null);
            }
        });
        mGiantcaptchaDialog.show();
    }

    //手机账号转换完成
    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    //手机账号转换失败
    @Override
    public void loginConvertFailure(int code) {
        dismissDialog();
        showToast(ZTException.ServerFail(null, code));
    }


    //密码登录
    private void passportLogin() {
        // Both values are trimmed, so a whitespace-only password such as "  " becomes empty and
        // gets the empty-password toast.
        String account = evvenia_gup_et_passport.getText().toString().trim();
        String password = evvenia_gup_et_input_password.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_input_account_empty")));
        } else if (TextUtils.isEmpty(password)) {
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_input_password_empty")));
        } else {
            showDialog();
            // First attempt, with no captcha id or code; a captcha is added only after
            // onVerificationImage.
            getPresenter().passportLogin(account, password, null, null, null, null);
        }
    }

    @Override
    protected void permissionGranted() {
        showDialog();
        // The account saved by the last successful guest login; the presenter gets whatever is
        // stored, which may be nothing on first use.
        String savedGuestId = ZTSharedPrefs.getString(this, "giant_visitor_login_info");
        getPresenter().guestLogin(LoginPassportActivity.this, savedGuestId, null, null);
    }

    @Override
    public void onGuestSuccess(JSONObject response, String auth) {
        if (!TextUtils.isEmpty(response.toString())) {
            try {
                Gson gson = new Gson();
                // Gson maps the "account" object to an AccountBean. Its account is saved so the
                // next guest login reuses it. If "account" is missing, the JSONException skips
                // both the save and the success handling.
                AccountBean accountBean = gson.fromJson(response.get("account").toString(), AccountBean.class);
                ZTSharedPrefs.putPair(LoginPassportActivity.this, "giant_visitor_login_info", accountBean.getAccount());
                GiantUtil.loginSuccessData(GiantInvocation.UI,this, response, auth);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onGuestVerificationImage(int code, JSONObject response) {
        dismissDialog();
        if (response != null && response.has("detail")) {
            try {
                String detail = response.getString("detail");
                showToast(ZTException.ServerFail(detail, code));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GiantCaptchaDialog mGiantcaptchaDialog = new GiantCaptchaDialog(this);
        mGiantcaptchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String imgId, String imgCode) {
                //接受验证码图
                showDialog();
                // The stored guest id is read again at submit time, together with the captcha id
                // and code from the dialog.
                String savedGuestId = ZTSharedPrefs.getString(LoginPassportActivity.this, "giant_visitor_login_info");
                getPresenter().guestLogin(LoginPassportActivity.this, savedGuestId, imgId, imgCode);
            }
        });
        mGiantcaptchaDialog.show();
    }

    @Override
    public void onGuestFailure(int code, String content) {
        // Guest failures go to the shared base handler, without the 412 branch that onFailure has
        // for password login.
        onCommonFailure(code, content);
    }

    @Override
    public void onGuestNetError(Throwable t) {
        onCommonNetError(t);
    }
}
