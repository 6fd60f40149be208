/*
 * Drives the one-key phone login screen. initView wires the login and "other login" buttons and
 * restores the privacy checkbox from stored user info. initData reads the phone number and carrier
 * protocol from a JSON status string and builds clickable agreement links. Pressing login, with
 * privacy agreed, asks the one-key SDK for a carrier token and passes it to the presenter. The
 * presenter answers through the view callbacks below, each of which (except onSuccess) dismisses
 * the progress dialog opened in oneKeyLogin.
 */
package com.evvenia.gup.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;
import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.baseAc.EVVENIABaseActivity;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.mvpView.OneKeyLoginView;
import com.evvenia.gup.presenter.OneKeyLoginPresenter;
import com.evvenia.gup.view.GupTitleViewUtils;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ManifestMetaData;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLoginActivity extends EVVENIABaseActivity<OneKeyLoginView, OneKeyLoginPresenter> implements View.OnClickListener,
        OneKeyLoginView, LoginConvertView {

    private static final String TAG = "OneKeyLoginActivity";

    private TextView evvenia_gup_id_tv_phone;
    private Button evvenia_gup_login_btn;

    private TextView evvenia_gup_id_tv_other_login;

    private CheckBox privacyCheckBox;
    private TextView privacyTextView;

    private String phoneNumber;
    private String protocolName;
    private String protocolUrl;

    /**
     * Gate for both buttons in onClick; kept equal to the checkbox state, which also persists it
     * as "1"/"0" under gup_privacy_checked.
     */
    private boolean agreePrivacy = false;


    @Override
    @NonNull
    public OneKeyLoginPresenter createPresenter() {
        return new OneKeyLoginPresenter();
    }


    @Override
    protected int setLayout() {
        return ResourceUtil.getLayoutId(this, "evvenia_gup_layout_main_login_onekey");
    }

    @Override
    protected void initView() {

        GupTitleViewUtils.setViewIndexTitle(this, false, "11050");

        ZTBuriedPoint.sdkBuriedPoint("10011", "");

        evvenia_gup_id_tv_phone = findCastViewById("evvenia_gup_id_tv_phone");
        evvenia_gup_login_btn = findCastViewById("evvenia_gup_login_btn");
        evvenia_gup_id_tv_other_login = findCastViewById("evvenia_gup_id_tv_other_login");

        // Only the login button is null-checked before wiring; the other-login view is assumed to
        // exist in the layout.
        if (null != evvenia_gup_login_btn) {
            evvenia_gup_login_btn.setOnClickListener(this);
        }
        evvenia_gup_id_tv_other_login.setOnClickListener(this);

        privacyCheckBox = findCastViewById("evvenia_gup_id_privacy_check_box");
        privacyTextView = findCastViewById("evvenia_gup_id_privacy_check_text");

        // Any stored value other than "1", including a missing key, starts the screen unchecked
        // and unagreed.
        String gup_privacy_checked = IZTLibBase.getUserInfo().get("gup_privacy_checked");
        if("1".equals(gup_privacy_checked)){
            privacyCheckBox.setChecked(true);
            agreePrivacy = true;
        }else{
            privacyCheckBox.setChecked(false);
            agreePrivacy = false;
        }
        if (null != privacyCheckBox) {
            privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    //埋点，协议勾选/不勾选
                    try {
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("ga_select", isChecked ? "1" : "0");
                        ZTBuriedPoint.sdkBuriedPoint("11049", jsonData.toString());
                    } catch (Throwable t) {
                    }

                    // Updates the in-memory flag first and then the stored value, so the choice
                    // survives a later visit to this screen.
                    agreePrivacy = isChecked;
                    if (isChecked) {
                        IZTLibBase.getUserInfo().set("gup_privacy_checked", "1");
                    } else {
                        IZTLibBase.getUserInfo().set("gup_privacy_checked", "0");

                    }
                }
            });
        }

    }

    @Override
    protected void initData() {
        try {
            // Any failure while reading or parsing the status leaves the three fields null.
            // setText(null) then shows an empty phone, and the protocol name becomes the text
            // "null".
            String phoneInfo = GAOneKeyLoginManager.getPhoneInfoStatus();
            JSONObject jsonObject = new JSONObject(phoneInfo);
            this.phoneNumber = jsonObject.optString("number");
            this.protocolName = jsonObject.optString("protocolName");
            this.protocolUrl = jsonObject.optString("protocolUrl");
        } catch (Throwable t) {
        }

        evvenia_gup_id_tv_phone.setText(phoneNumber);

        if(null != privacyTextView){

            String agreeRead = ResourceUtil.getStringForResName(this, "evvenia_gup_string_please_login_read");
            String userAgreement = ResourceUtil.getStringForResName(this, "evvenia_gup_string_service_rule");
            String and = ResourceUtil.getStringForResName(this, "evvenia_gup_string_and");
            String privacyText = ResourceUtil.getStringForResName(this, "evvenia_gup_string_privacy_rule");


            //运营商协议名
            String phoneProtocolText = "《" + protocolName + "》";
            String evvenia_gup_string_giantphone = ResourceUtil.getStringForResName(this, "evvenia_gup_string_giantphone");

            // The agreement sentence is joined in a fixed order: lead-in, carrier protocol,
            // service rule, "and", privacy rule, closing text.
            String totalAgreePrivacy = agreeRead + phoneProtocolText + userAgreement + and + privacyText + evvenia_gup_string_giantphone;

            // Start offsets for the three links come from indexOf, so each span covers the first
            // occurrence of its text. For example, if the service-rule text also appeared inside
            // the lead-in, its link would land there.
            int[] highLightStartIndex = {totalAgreePrivacy.indexOf(phoneProtocolText), totalAgreePrivacy.indexOf(userAgreement), totalAgreePrivacy.indexOf(privacyText)};

            SpannableStringBuilder colorText = new SpannableStringBuilder(totalAgreePrivacy);

            // Carrier protocol link: privacy type 0 with the carrier's URL.
            colorText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                    ZTBuriedPoint.sdkBuriedPoint("11009", "");

                    Intent intent = new Intent(OneKeyLoginActivity.this, GupPrivacyActivity.class);
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_PRIVACY_TYPE, 0);
                    // Type 0 with an explicit URL opens the carrier's own protocol; the other two
                    // links pass type 1 and 2 and no URL.
                    intent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_PROTOCOL_URL, protocolUrl);
                    startActivity(intent);

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    // All three links drop the default underline and use the same blue from the
                    // colour resources.
                    ds.setColor(getResources().getColor(ResourceUtil.getColorId(OneKeyLoginActivity.this, "evvenia_gup_color_font_content_blue_f3")));
                }

            }, highLightStartIndex[0], highLightStartIndex[0] + phoneProtocolText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            colorText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    ZTBuriedPoint.sdkBuriedPoint("11009", "");

                    // Type 1 opens the service-rule page through the shared start helper.
                    GiantUtil.startIntentBase(OneKeyLoginActivity.this, GupPrivacyActivity.class, null, null, false,
                            1);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(ResourceUtil.getColorId(OneKeyLoginActivity.this, "evvenia_gup_color_font_content_blue_f3")));

                }
            }, highLightStartIndex[1], highLightStartIndex[1] + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            colorText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {

                    ZTBuriedPoint.sdkBuriedPoint("11009", "");

                    // Type 2 opens the privacy-rule page.
                    GiantUtil.startIntentBase(OneKeyLoginActivity.this, GupPrivacyActivity.class, null, null, false,
                            2);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(ResourceUtil.getColorId(OneKeyLoginActivity.this, "evvenia_gup_color_font_content_blue_f3")));

                }
            }, highLightStartIndex[2], highLightStartIndex[2] + privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Without LinkMovementMethod the ClickableSpans would never receive taps. The
            // transparent highlight hides the tap background.
            privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            privacyTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));

            privacyTextView.setText(colorText);
        }


    }


    /**
     * Asks the one-key SDK for a carrier token. Only result code 1000 is treated as success.
     */
    public void loginAuth() {
        OneKeyLoginManager.getInstance().loginAuth(new LoginAuthListener() {

            @Override
            public void getLoginTokenStatus(int code, String result) {
                if (1000 == code) {
                    GiantSDKLog.getInstance().i(TAG + ":loginAuth-success");
                    try {
                        // A result without parsable JSON throws here and is dropped silently, with
                        // no toast or dialog.
                        String isp_token = new JSONObject(result).optString("token");
                        oneKeyLogin(isp_token);

                    } catch (Throwable t) {

                    }
                } else {
                    String msg = result;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // On failure the toast reads innerDesc followed by innerCode in full-width
                        // brackets, e.g. "x（y）". If result is not JSON, the raw result is shown
                        // instead.
                        msg = jsonObject.optString("innerDesc") + "（" + jsonObject.optString("innerCode") + "）";

                    } catch (Throwable t) {
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        showToast(msg);

                    }
                    GiantSDKLog.getInstance().i(TAG + ":loginAuth-failed" + code);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Repeated taps on the same view are ignored by the base class check.
        if (checkDoubleClick(id)) return;

        // Clicks only act once privacy is agreed, except for the phone-list id, which bypasses the
        // check but matches neither branch below.
        if (agreePrivacy || id == ResourceUtil.getId(this, "evvenia_gup_id_phonelist_ll")) {
            if (id == ResourceUtil.getId(this, "evvenia_gup_login_btn")) {

                ZTBuriedPoint.sdkBuriedPoint("11047", "");

                loginAuth();

            } else if (id == ResourceUtil.getId(this, "evvenia_gup_id_tv_other_login")) {

                ZTBuriedPoint.sdkBuriedPoint("11048", "");

                Intent intent = new Intent(this, MainGiantActivity.class);
                startActivity(intent);
            }

        } else {

            // Both the login and other-login buttons show this prompt while the checkbox is
            // unchecked.
            ToastUtils.showToast(this, ResourceUtil.getStringId(this, "evvenia_gup_string_need_login_read"), Toast.LENGTH_SHORT);
        }

    }

    @NonNull
    @Override
    public OneKeyLoginPresenter getPresenter() {
        return super.getPresenter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Sends the carrier token to the server; the displayed phone number is only logged, not sent.
     */
    private void oneKeyLogin(String isp_token) {

        if (null != evvenia_gup_id_tv_phone) {
            // The one-key app id comes from the manifest meta-data key EVVENIA_ONEKEY_LOGIN_APPID.
            String appId = ManifestMetaData.getMetadata(this, "EVVENIA_ONEKEY_LOGIN_APPID");
            String account = evvenia_gup_id_tv_phone.getText().toString().trim();

            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("ga_mobile", account);

                ZTBuriedPoint.sdkBuriedPoint("11006", jsonData.toString());
            } catch (Throwable t) {
            }


            // The dialog opened here is closed by the failure, verification and network-error
            // callbacks and by loginConvertSuccess.
            showDialog();

            // The "1001" login type is passed unchanged along with the app id and token.
            getPresenter().oneKeyLogin("1001", appId, isp_token);
        }
    }


    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int code) {
        dismissDialog();
        // A null detail leaves ZTException to build the message from the code alone.
        showToast(ZTException.ServerFail(null, code));
    }


    @Override
    public void onVerificationImage(int code, JSONObject jsonObject) {
        dismissDialog();

        // A toast appears only when the response carries a "detail" field; otherwise the dialog
        // just closes.
        if (null != jsonObject && jsonObject.has("detail")) {
            try {
                String detail = jsonObject.getString("detail");
                showToast(ZTException.ServerFail(detail, code));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {
        // Login data is handed to the shared success handler only when the JSON's string form is
        // non-empty.
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            GiantUtil.loginSuccessData(GiantInvocation.UI, this, jsonObject, auth);
        }
    }


    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();
        // Status 412 goes to the base class support check instead of a toast.
        if (412 == statusCode) {
            onCheckSupport(statusCode, content);
        } else {
            showToast(content);
            // Other failures report LOGIN_FAILE to the SDK caller with an empty AccountBean.
            GiantSdkApi.getInstance().onLoginComplete(GiantInvocation.UI, this, GiantSdkApi.GiantApiStatus.LOGIN_FAILE, new AccountBean());
        }
    }


    @Override
    public void onNetError(Throwable t) {
        dismissDialog();
        showNetError(t);
    }
}
