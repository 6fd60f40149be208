/*
 * Runs the screen where the user types the SMS code sent to a mobile number handed in by the
 * launching intent, then either logs in or moves on to setting a password. initData reads the
 * extras, decides which links and whether the privacy agreement row show, and requests a code at
 * once. Input from the code view is stored in mSmsCode and sent on through checkLoginPermission.
 * permissionGranted checks the number and code and calls the presenter's mobileRegister. The
 * presenter answers through onSuccess, the two onFailure overloads, onRegisterSuccess and the
 * login convert callbacks, and the server's lock_time values drive the resend countdown.
 */
package com.evvenia.gup.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantCountTimer;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.mvpView.LoginRegisterView;
import com.evvenia.gup.presenter.LoginRegisterPresenter;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.utils.GLog;
import com.evvenia.gup.view.GupSmsCodeView;
import com.evvenia.gup.view.GupTitleViewUtils;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.utils.ToastUtils;

import org.json.JSONObject;

public class GupMobileSmsActivity extends IndexCommonActivity<LoginRegisterView,
        LoginRegisterPresenter> implements View.OnClickListener, LoginRegisterView, LoginConvertView {
    /**
     * Views for the shown number, the switch to password login, the agreement text, the help link
     * for a missing code, and the resend button that also shows the countdown.
     */
    private TextView evvenia_gup_id_tv_mobile, evvenia_gup_id_tv_exchange_pwd, evvenia_gup_id_tv_privacy, evvenia_gup_id_tv_no_msmcode,
            evvenia_gup_id_resend_smscode;
    private View evvenia_gup_id_view_rg_line;
    /**
     * mobileAccount and nationCode are set from intent extras in initData. mSmsCode holds the last
     * code the code view reported and stays null until the first report.
     */
    private String mobileAccount, nationCode, mSmsCode;
    private GupSmsCodeView evvenia_gup_id_et_smscode;
    /**
     * When false, the agreement row is shown and a verified code leads to
     * GupSettingPasswordActivity. When true, it leads to the login success handling.
     */
    private boolean isRegister;
    private RelativeLayout evvenia_gup_id_rel_privacy;
    private CheckBox privacyCheckBox;
    /**
     * Starts true, so when the agreement row is hidden no code is blocked. Only the checkbox
     * listener changes it.
     */
    private boolean agreePrivacy = true;
    /**
     * Stays -1 only if there are no extras, because Bundle.getInt returns 0 for a missing key. The
     * value 2 hides the password switch link and its divider.
     */
    private int loginType = -1;
    /**
     * The back handler only compares this against the intent key constant itself.
     */
    private String statue401;

    @Override
    protected int setLayout() {
        // The layout is looked up by name at runtime, so the name must exist in the packaged
        // resources.
        return ResourceUtil.getLayoutId(this, "evvenia_gup_layout_input_sms_code");
    }

    @Override
    protected void initView() {
        ZTBuriedPoint.sdkBuriedPoint("10007", "");
        evvenia_gup_id_tv_mobile = findCastViewById("evvenia_gup_id_tv_mobile");
        evvenia_gup_id_et_smscode = findCastViewById("evvenia_gup_id_et_smscode");
        evvenia_gup_id_tv_exchange_pwd = findCastViewById("evvenia_gup_id_tv_exchange_pwd");
        evvenia_gup_id_tv_privacy = findCastViewById("evvenia_gup_id_privacy_check_text");
        evvenia_gup_id_view_rg_line = findCastViewById("evvenia_gup_id_view_rg_line");
        evvenia_gup_id_tv_exchange_pwd.setOnClickListener(this);
        evvenia_gup_id_rel_privacy = findCastViewById("evvenia_gup_id_rel_privacy");
        evvenia_gup_id_tv_no_msmcode = findCastViewById("evvenia_gup_id_tv_no_msmcode");
        evvenia_gup_id_resend_smscode = findCastViewById("evvenia_gup_id_resend_smscode");
        evvenia_gup_id_tv_no_msmcode.setOnClickListener(this);
        evvenia_gup_id_resend_smscode.setOnClickListener(this);
        privacyCheckBox = findCastViewById("evvenia_gup_id_privacy_check_box");
        // The checkbox may be missing from the layout, and then agreePrivacy keeps its default.
        if (privacyCheckBox != null) {
            privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Set outside the try, so a tracking failure below cannot leave the flag
                    // stale.
                    agreePrivacy = isChecked;
                    try {
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("ga_select", isChecked ? "1" : "0");
                        ZTBuriedPoint.sdkBuriedPoint("11028", jsonData.toString());
                    } catch (Throwable ignored) {
                    }
                }
            });
        }

        evvenia_gup_id_et_smscode.setOnInputListener(new GupSmsCodeView.OnInputListener() {
            @Override
            public void onSucess(String code) {
                mSmsCode = code;
                GiantSDKLog.getInstance().d("mSmsCode received");
                // The code is already kept in mSmsCode when this gate blocks, so a later
                // nextSuccess after the box is checked can submit it without retyping.
                if (!agreePrivacy) {
                    ToastUtils.showToast(GupMobileSmsActivity.this, ResourceUtil.getStringId(GupMobileSmsActivity.this, "evvenia_gup_string_need_login_read"), Toast.LENGTH_SHORT);
                    return;
                }
                if (!TextUtils.isEmpty(mSmsCode) && mSmsCode.length() == 6 || mSmsCode.length() == 4) {
                    try {
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("ga_mobile", mobileAccount);
                        jsonData.put("ga_captcha", mSmsCode);
                        // Tracking sends the mobile number and the entered code. Any JSON or
                        // tracking error is swallowed, so submission always goes ahead.
                        ZTBuriedPoint.sdkBuriedPoint("11026", jsonData.toString());
                    } catch (Throwable ignored) {
                    }
                    checkLoginPermission();
                }
            }

            @Override
            public void onInput() {
                Log.e("base", "onInput  code =onInput ");
            }
        });

        evvenia_gup_id_et_smscode.setOnNextLinster(new GupSmsCodeView.OnNextLinster() {
            @Override
            public void nextSuccess() {
                // This path has no length check on mSmsCode; permissionGranted is what rejects a
                // null or empty code.
                if (!agreePrivacy) {
                    ToastUtils.showToast(GupMobileSmsActivity.this, ResourceUtil.getStringId(GupMobileSmsActivity.this, "evvenia_gup_string_need_login_read"), Toast.LENGTH_SHORT);
                    return;
                } else {
                    try {
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("ga_mobile", mobileAccount);
                        jsonData.put("ga_captcha", mSmsCode);
                        ZTBuriedPoint.sdkBuriedPoint("11026", jsonData.toString());
                    } catch (Throwable ignored) {
                    }
                    checkLoginPermission();
                }
            }
        });


    }

    @Override
    protected void initData() {
        // Extras can be null when the screen is started without them. Then the fields keep their
        // defaults, title stays null and the resend request below only shows a toast.
        Bundle bundle = getIntent().getExtras();
        String title = null;
        if (bundle != null) {
            mobileAccount = bundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT);
            isRegister = bundle.getBoolean(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_ISREGISTER);
            nationCode = bundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_NATIONCODE);
            loginType = bundle.getInt(GiantConsts.IntentKey.GIANT_INTENTKEY_LOGIN_TYPE);
            statue401 = bundle.getString(GiantConsts.IntentKey.GIANT_INTENTKEY_401);

            // Both branches set the same title; only the visibility of the password link and its
            // divider differs.
            if (loginType == 2) {
                evvenia_gup_id_tv_exchange_pwd.setVisibility(View.GONE);
                evvenia_gup_id_view_rg_line.setVisibility(View.GONE);
                title = getString(ResourceUtil.getStringId(this, "evvenia_gup_string_input_sms_title"));
            } else {
                evvenia_gup_id_tv_exchange_pwd.setVisibility(View.VISIBLE);
                evvenia_gup_id_view_rg_line.setVisibility(View.VISIBLE);
                title = getString(ResourceUtil.getStringId(this, "evvenia_gup_string_input_sms_title"));
            }
            evvenia_gup_id_tv_mobile.setText(mobileAccount);
        } else {
            showToast(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_get_fail")));
        }
        GupTitleViewUtils.setViewTitle(this,
                title,
                true,
                new GupTitleViewUtils.GupButtonBack() {
                    @Override
                    public void backSuccess() {
                        ZTBuriedPoint.sdkBuriedPoint("11027", "");
                        // When the 401 extra holds the key constant, AccountSwitchActivity is
                        // started before this screen finishes.
                        if (!TextUtils.isEmpty(statue401) && GiantConsts.IntentKey.GIANT_INTENTKEY_401.equals(statue401)) {
                            startActivity(new Intent(mContext, AccountSwitchActivity.class));
                        }
                        GupMobileSmsActivity.this.finish();
                    }
                },
                new GupTitleViewUtils.GupCloseCallBack() {
                    @Override
                    public void success() {
                        ZTBuriedPoint.sdkBuriedPoint("11044", "");
                    }
                }
        );

        // When not registering, the password link and divider are hidden whatever loginType is,
        // which overrides the visibility set above.
        if (!isRegister) {
            evvenia_gup_id_rel_privacy.setVisibility(View.VISIBLE);
            evvenia_gup_id_tv_exchange_pwd.setVisibility(View.GONE);
            evvenia_gup_id_view_rg_line.setVisibility(View.GONE);
            String text1 = ResourceUtil.getStringForResName(this, "evvenia_gup_string_please_register_read");
            String text2 = ResourceUtil.getStringForResName(this, "evvenia_gup_string_service_rule");
            String text3 = ResourceUtil.getStringForResName(this, "evvenia_gup_string_and");
            String text4 = ResourceUtil.getStringForResName(this, "evvenia_gup_string_privacy_rule");
            // Span ranges come from the running lengths of the joined strings. For example, with
            // lengths 10, 6, 1 and 6, the service link covers [10,16) and the privacy link covers
            // [17,23).
            SpannableStringBuilder spanStr = new SpannableStringBuilder();
            spanStr.append(text1).append(text2).append(text3).append(text4);
            ForegroundColorSpan c = new ForegroundColorSpan(ResourceUtil.getColorId(this, "evvenia_gup_color_font_content_blue_f3"));
            spanStr.setSpan(c, text1.length(), text1.length() + text2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(c, text1.length() + text2.length() + text3.length(), text1.length() + text2.length() + text3.length() + text4.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(serviceRule, text1.length(), text1.length() + text2.length()
                    , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr.setSpan(privacyRule, text1.length() + text2.length() + text3.length(), text1.length() + text2.length() + text3.length() + text4.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            evvenia_gup_id_tv_privacy.setText(spanStr);
            // LinkMovementMethod is what passes taps on to the ClickableSpan instances; without it
            // the links would not respond.
            evvenia_gup_id_tv_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            if (loginType == 2) {
                evvenia_gup_id_tv_exchange_pwd.setVisibility(View.GONE);
                evvenia_gup_id_view_rg_line.setVisibility(View.GONE);
            } else {
                evvenia_gup_id_tv_exchange_pwd.setVisibility(View.VISIBLE);
                evvenia_gup_id_view_rg_line.setVisibility(View.VISIBLE);
            }
            evvenia_gup_id_rel_privacy.setVisibility(View.GONE);
        }
        // A code is requested on every initData, so opening the screen sends an SMS straight away.
        sendCaptcha();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Returns early when checkDoubleClick reports true for this id, which drops a repeated
        // tap.
        if (checkDoubleClick(i)) {
            return;
        }
        // View ids are found by resource name at runtime rather than as constants, hence the
        // if/else chain.
        if (i == ResourceUtil.getId(this, "evvenia_gup_id_tv_no_msmcode")) {
            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("ga_mobile", mobileAccount);
                ZTBuriedPoint.sdkBuriedPoint("11024", jsonData.toString());
            } catch (Throwable ignored) {
            }
            Log.d("EVVENIABaseActivity", "smscode _problem");
            if (TextUtils.isEmpty(mobileAccount)) {
                showToast(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
                return;
            } else {
                // authCode stays an empty string if reading the uid or the database query throws,
                // and the web view still opens.
                String authCode = "";
                try {
                    String uid = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);
                    authCode = DBManager.getInstance(this).queryAuthCode(uid);
                } catch (Exception e) {
                    e.printStackTrace();
                    GLog.e("gotoWebviewAc异常 : " + e.toString());
                }
                // Opens the web view with an empty title, the fixed type 6, the auth code, the UI
                // invocation and the number.
                GiantUtil.gotoWebviewAc(mContext, "", 6, authCode, GiantInvocation.UI, mobileAccount);
            }
        } else if (i == ResourceUtil.getId(this, "evvenia_gup_id_resend_smscode")) {
            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("ga_mobile", mobileAccount);
                ZTBuriedPoint.sdkBuriedPoint("11025", jsonData.toString());
            } catch (Throwable ignored) {
            }
            sendCaptcha();
        } else if (i == ResourceUtil.getId(this, "evvenia_gup_id_tv_exchange_pwd")) {
            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("ga_mobile", mobileAccount);
                ZTBuriedPoint.sdkBuriedPoint("11023", jsonData.toString());
            } catch (Throwable ignored) {
            }
            Intent it = new Intent(this, GupMobilePasswordActivity.class);
            it.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT, mobileAccount);
            // The password screen is always started with the register flag false, whatever this
            // screen received.
            it.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_ISREGISTER, false);
            it.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_NATIONCODE, nationCode);
            startActivity(it);
        }
    }

    @Override
    protected void permissionGranted() {
        if (TextUtils.isEmpty(mobileAccount)) {
            showToast(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
            return;
        }
        // A null or empty code reaches neither the presenter nor the tracking call here.
        String captcha = this.mSmsCode;
        if (TextUtils.isEmpty(captcha)) {
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_sms_empty")));
            return;
        }
        // Success comes back through onRegisterSuccess, and errors come back through onFailure or
        // onNetError.
        getPresenter().mobileRegister(mobileAccount, captcha, nationCode, null);
    }

    /**
     * Opens GupPrivacyActivity with 1; privacyRule uses 2 and sends the same event id. Both redraw
     * without underline in the same blue.
     */
    private ClickableSpan serviceRule = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            ZTBuriedPoint.sdkBuriedPoint("11029", "");
            GiantUtil.startIntentBase(GupMobileSmsActivity.this, GupPrivacyActivity.class, null, null, false, 1);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(ResourceUtil.getColorId(GupMobileSmsActivity.this, "evvenia_gup_color_font_content_blue_f3")));
        }
    };

    private ClickableSpan privacyRule = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            ZTBuriedPoint.sdkBuriedPoint("11029", "");
            GiantUtil.startIntentBase(GupMobileSmsActivity.this, GupPrivacyActivity.class, null, null, false, 2);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(ResourceUtil.getColorId(GupMobileSmsActivity.this, "evvenia_gup_color_font_content_blue_f3")));
        }
    };


    /**
     * Always asks for the register SMS type, whatever isRegister holds. The reply arrives in
     * onSuccess or onFailure.
     */
    private void sendCaptcha() {
        if (TextUtils.isEmpty(mobileAccount)) {
            showToast(getResources().getString(ResourceUtil.getStringId(this, "evvenia_gup_mobile_account_get_fail")));
        } else {
            getPresenter().getVerifierCode(mobileAccount, GiantConsts.SmsType.GIANT_SMS_REGISTER, nationCode);
        }
    }

    @NonNull
    @Override
    public LoginRegisterPresenter createPresenter() {
        return new LoginRegisterPresenter();
    }

    @Override
    public void onRegisterSuccess(JSONObject jsonObject, String auth) {
        // The response JSON, auth and number are passed on so the password screen can finish the
        // sign-up.
        if (!isRegister) {
            // 第一步获取到信息后跳转到下一步
            Intent intent = new Intent(this, GupSettingPasswordActivity.class);
            intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_JSON, jsonObject.toString());
            intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILE_AUTH, auth);
            intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_MOBILEACCOUNT, mobileAccount);
            startActivity(intent);
        } else if (!TextUtils.isEmpty(jsonObject.toString())) {// 登陆逻辑
            GiantUtil.loginSuccessData(GiantInvocation.UI, this, jsonObject, auth);
            // The keyboard is hidden only on the login branch; the sign-up branch leaves it to the
            // next screen.
            keyBoardCancle();
        }
    }

    @Override
    public void onSuccess(JSONObject data, String auth) {
        // mDiff stays 0 when data is null or has no lock_time, and it is passed to sendCaptchaSucc
        // as the countdown value.
        long mDiff = 0;
        if (data != null) {
            if (data.has("lock_time")) {
                mDiff = data.optLong("lock_time");
            } else {
                mDiff = 0;
            }
        }
        // The resend text turns grey for the countdown, and the notify callback restores the
        // resend label and blue colour when it ends.
        evvenia_gup_id_resend_smscode.setTextColor(getResources().getColor(ResourceUtil.getColorId(mContext, "evvenia_gup_color_font_content_c5")));
        sendCaptchaSucc(mDiff, evvenia_gup_id_resend_smscode, new GiantCountTimer.TimeOverNotify() {
            @Override
            public void notify(long endTime) {
                evvenia_gup_id_resend_smscode.setText(ResourceUtil.getStringId(mContext, "evvenia_gup_string_sms_resend"));
                evvenia_gup_id_resend_smscode.setTextColor(getResources().getColor(ResourceUtil.getColorId(mContext, "evvenia_gup_color_font_content_blue_f3")));
            }
        });
        // The dialog is dismissed and a toast shown only after the countdown has been set up.
        dismissDialog();
        showToast(getString(ResourceUtil.getStringId(this, "evvenia_gup_verifi_code_send")));
    }

    @Override
    public void onFailure(int statusCode, String errorMsg) {
        // The code view is cleared after any failure, so the next full code entry triggers a new
        // submission.
        onCommonFailure(statusCode, errorMsg);
        if (evvenia_gup_id_et_smscode != null) {
            evvenia_gup_id_et_smscode.clearEditor();
        }
    }

    @Override
    public void onFailure(int statusCode, String errorMsg, JSONObject errorBody) {
        onCommonFailure(statusCode, errorMsg);
        if (evvenia_gup_id_et_smscode != null) {
            evvenia_gup_id_et_smscode.clearEditor();
        }
        try {
            // A 403 with lock_time starts the same grey countdown as onSuccess. A null errorBody
            // throws here and is caught silently.
            if (403 == statusCode) {
                if (errorBody.has("lock_time")) {
                    final int mDiff = errorBody.optInt("lock_time");
                    evvenia_gup_id_resend_smscode.setTextColor(getResources().getColor(ResourceUtil.getColorId(mContext, "evvenia_gup_color_font_content_c5")));

                    sendCaptchaSucc(mDiff, evvenia_gup_id_resend_smscode, new GiantCountTimer.TimeOverNotify() {
                        @Override
                        public void notify(long endTime) {
                            evvenia_gup_id_resend_smscode.setText(ResourceUtil.getStringId(mContext, "evvenia_gup_string_sms_resend"));
                            evvenia_gup_id_resend_smscode.setTextColor(getResources().getColor(ResourceUtil.getColorId(mContext, "evvenia_gup_color_font_content_blue_f3")));
                        }
                    });
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onNetError(Throwable e) {
        // Network errors go to the shared handler only, so the entered code is not cleared.
        onCommonNetError(e);
    }


    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int ret) {
        // The server's failure code is turned into a message through ZTException.ServerFail.
        dismissDialog();
        showToast(ZTException.ServerFail(null, ret));
        // After a conversion failure, later input in the code view no longer submits on its own;
        // the nextSuccess listener is kept.
        restoreViewState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on evvenia_gup_id_et_smscode having been found in initView, because
        // restoreViewState calls it without a null check.
        restoreViewState();
    }

    /**
     * 逻辑复位
     */
    private void restoreViewState() {
        // 清空输入监听
        evvenia_gup_id_et_smscode.setOnInputListener(null);
        // Hides the keyboard after the listener is removed; this is also reached from onDestroy.
        keyBoardCancle();
    }

    /**
     * 关闭键盘
     */
    private void keyBoardCancle() {
        // peekDecorView returns null before the window's decor exists, and then nothing is hidden.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputmanger != null) {
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

}
