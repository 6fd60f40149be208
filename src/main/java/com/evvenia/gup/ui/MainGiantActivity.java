/*
 * Drives the login landing screen: it picks a layout from resourceConfigList, restores and saves
 * the privacy-agreement flag, and builds the tappable service and privacy links. initData loads
 * the dial-code list from a language-specific asset and the saved accounts from DBManager. onClick
 * is the single click hub: it lets only the one-key row and the dial-code picker through before
 * privacy is agreed, and routes every other button by its view tag through router. The phone path
 * goes nextStep → presenter queryLoginAccount → onLoginQuerySuccess → gotoPage, which opens
 * GupMobileSmsActivity. Captcha callbacks show a GiantCaptchaDialog and repeat the guest login or
 * the phone query with the entered captcha.
 */
package com.evvenia.gup.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvenia.gup.api.GiantInvocation;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.mvpBean.AccountBean;
import com.evvenia.gup.mvpBean.NationCodeBean;
import com.evvenia.gup.mvpView.LoginConvertView;
import com.evvenia.gup.mvpView.MainGiantView;
import com.evvenia.gup.presenter.MainGiantPresenter;
import com.evvenia.gup.sqlDb.DBManager;
import com.evvenia.gup.view.GiantCaptchaDialog;
import com.evvenia.gup.view.GupTitleViewUtils;
import com.evvenia.gup.view.layout.AccountLayoutService;
import com.evvenia.gup.widget.PopwinNationCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTException;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录首页
 */

public class MainGiantActivity extends IndexCommonActivity<MainGiantView, MainGiantPresenter> implements MainGiantView, LoginConvertView {

    private static final String TAG = "MainGiantActivity";

    /**
     * Accounts parsed from the last successful phone query; gotoPage(1) reads its first element,
     * and it is reset to an empty list in initData.
     */
    private List<AccountBean> accountList;
    private LinearLayout evvenia_gup_id_phonelist_ll;
    private TextView evvenia_gup_id_phonelist_tv;
    private EditText evvenia_gup_id_phonelist_et;
    private LinearLayout evvenia_gup_id_phone_ll;
    /**
     * Saved accounts from DBManager, in the reverse of queryAll's order; onDestroy clears it and
     * sets it to null.
     */
    private List<AccountBean> beanList;
    private LinearLayout evvenia_gup_id_ll_phonelist_onekeylogin;
    private CheckBox privacyCheckBox;
    private TextView privacyTextView;
    /**
     * Mirrors the privacy checkbox; while false, onClick blocks every action except the one-key
     * row and the dial-code picker.
     */
    private boolean agreePrivacy = false;
    /**
     * Read from the launching intent, defaulting to false, and passed to the title setup in
     * initView.
     */
    private boolean isPhoneLogin = false;

    @NonNull
    @Override
    public MainGiantPresenter createPresenter() {
        return new MainGiantPresenter();
    }

    @Override
    protected int setLayout() {
        // initConfig runs before the layout id is resolved from resourceConfigList with index 0.
        initConfig();
        return new AccountLayoutService().getLayoutId(this, 0, resourceConfigList);

    }

    @Override
    protected void initView() {
        try {
            // If reading the extra throws, the exception is swallowed and isPhoneLogin keeps its
            // false default.
            isPhoneLogin = getIntent().getBooleanExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_ISPHONELOGIN, false);
        } catch (Exception ex) {
        }
        GupTitleViewUtils.setViewIndexTitle(this, isPhoneLogin, "11038");
        ZTBuriedPoint.sdkBuriedPoint("10002", "");
        initLoginView();
        // Views are looked up by resource name and may come back null, so most of the uses below
        // are guarded.
        evvenia_gup_id_phonelist_ll = (LinearLayout) findCastViewById("evvenia_gup_id_phonelist_ll");
        evvenia_gup_id_phonelist_tv = (TextView) findCastViewById("evvenia_gup_id_phonelist_tv");
        evvenia_gup_id_phonelist_et = (EditText) findCastViewById("evvenia_gup_id_phonelist_et");
        evvenia_gup_id_phone_ll = (LinearLayout) findCastViewById("evvenia_gup_id_phone_ll");
        evvenia_gup_id_ll_phonelist_onekeylogin = (LinearLayout) findCastViewById("evvenia_gup_id_ll_phonelist_onekeylogin");
        if (evvenia_gup_id_ll_phonelist_onekeylogin != null) {
            evvenia_gup_id_ll_phonelist_onekeylogin.setOnClickListener(this);
            // TextUtils.isEmpty treats both null and "" as empty, so the one-key row is hidden in
            // either case and shown for any other status.
            if (TextUtils.isEmpty(GAOneKeyLoginManager.getPhoneInfoStatus())) {
                evvenia_gup_id_ll_phonelist_onekeylogin.setVisibility(View.GONE);
            } else {
                evvenia_gup_id_ll_phonelist_onekeylogin.setVisibility(View.VISIBLE);
            }
        }
        if (evvenia_gup_id_phonelist_et != null) {
            // Only digits can be typed, and the IME Next action runs nextStep through
            // editorActionListener.
            evvenia_gup_id_phonelist_et.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
            evvenia_gup_id_phonelist_et.setOnEditorActionListener(editorActionListener);
        }

        if (evvenia_gup_id_phonelist_ll != null) {
            evvenia_gup_id_phonelist_ll.setOnClickListener(this);
        }

        privacyCheckBox = (CheckBox) findCastViewById("evvenia_gup_id_privacy_check_box");
        privacyTextView = (TextView) findCastViewById("evvenia_gup_id_privacy_check_text");
        // The agreement is kept in user info under "gup_privacy_checked" as "1" or "0"; any other
        // value, including a missing key, starts the box unchecked.
        String isPrivacyChecked = IZTLibBase.getUserInfo().get("gup_privacy_checked");
        if ("1".equals(isPrivacyChecked)) {
            privacyCheckBox.setChecked(true);
            agreePrivacy = true;
        } else {
            privacyCheckBox.setChecked(false);
            agreePrivacy = false;
        }
        if (privacyCheckBox != null) {
            privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The tracking call sits in its own try block, so a failure there never stops
                    // the flag update and the save that follow.
                    try {
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("ga_select", isChecked ? "1" : "0");
                        ZTBuriedPoint.sdkBuriedPoint("11007", jsonData.toString());
                    } catch (Throwable ex) {
                        //do nothing
                    }
                    // Updating both the field and user info means the current click handling and
                    // the next launch see the same choice.
                    MainGiantActivity.this.agreePrivacy = isChecked;
                    if (isChecked) {
                        IZTLibBase.getUserInfo().set("gup_privacy_checked", "1");
                    } else {
                        IZTLibBase.getUserInfo().set("gup_privacy_checked", "0");
                    }
                }
            });
        }
        if (privacyTextView != null) {
            // The sentence is assembled from four string resources so that each rule's text can be
            // located and linked separately.
            String agreeRead = ResourceUtil.getStringForResName(this, "evvenia_gup_string_please_login_read");
            String serviceRule = ResourceUtil.getStringForResName(this, "evvenia_gup_string_service_rule");
            String and = ResourceUtil.getStringForResName(this, "evvenia_gup_string_and");
            String privacyRule = ResourceUtil.getStringForResName(this, "evvenia_gup_string_privacy_rule");
            String totalAgreePrivacy = agreeRead + serviceRule + and + privacyRule;
            // The full text is built by joining these parts, so each index is never -1. Each
            // points at the first match, so if agreeRead already contains a rule's text, that
            // earlier copy gets the link. Example: parts of length 4, 6, 1 and 6 put serviceRule
            // at 4..10 and privacyRule at 11..17.
            int serviceRuleIndex = totalAgreePrivacy.indexOf(serviceRule);
            int privacyRuleIndex = totalAgreePrivacy.indexOf(privacyRule);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(totalAgreePrivacy);
            // The service-rule link opens GupPrivacyActivity with a final argument of 1, and the
            // privacy-rule link below passes 2; both record tracking event 11009 first.
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ZTBuriedPoint.sdkBuriedPoint("11009", "");
                    GiantUtil.startIntentBase(MainGiantActivity.this, GupPrivacyActivity.class,
                            null, null, false, 1);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Drawn without an underline and in the blue_f3 colour resource instead of the
                    // default link style.
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(ResourceUtil.getColorId(MainGiantActivity.this, "evvenia_gup_color_font_content_blue_f3")));
                }
           } , serviceRuleIndex, serviceRuleIndex + serviceRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    ZTBuriedPoint.sdkBuriedPoint("11009", "");
                    GiantUtil.startIntentBase(MainGiantActivity.this, GupPrivacyActivity.class,
                            null, null, false, 2);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(getResources().getColor(ResourceUtil.getColorId(MainGiantActivity.this, "evvenia_gup_color_font_content_blue_f3")));
                }
            } , privacyRuleIndex, privacyRuleIndex + privacyRule.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Without LinkMovementMethod the ClickableSpans would get no taps; the transparent
            // highlight stops the tapped link from showing a coloured background.
            privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            privacyTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
            privacyTextView.setText(spannableStringBuilder);
        }
    }

    @Override
    protected void initData() {

        // Starts empty, so gotoPage only sees accounts from a query that completed on this screen.
        accountList = new ArrayList<>();
        //此界面为首页
        hasIndex = true;

        // 初始化国家地区电话区号
        initNationCode();

        // 查询已保存的账号列表
        beanList = DBManager.getInstance(this).queryAll();
        // Reverses in place the list that queryAll returned.
        Collections.reverse(beanList);

        // 初始化其它登录方式的icon
        initLoginTypeSmallData();

        // When the mobile layout is configured, the bottom icons come from
        // initBottomViewImageDefault(3); otherwise initBottomViewImage sets them up.
        if (AccountLayoutService.checkIsConfigMobile(resourceConfigList)) {
            initBottomViewImageDefault(3);
        } else {
            //初始化底部图标并显示
            initBottomViewImage();
        }


    }

    /**
     * Dial codes in asset order; a popup selection's position indexes straight into this list.
     */
    private ArrayList<NationCodeBean> nationCodeArray;

    private void initNationCode() {
        try {
            // An empty language or the Chinese constant selects the Chinese asset, and every other
            // language uses the English file.
            String language = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), "evvenia_base_Language");
            String nationCode = "";
            if (TextUtils.isEmpty(language) || ZTConsts.SharePreferenceParams.EVVENIA_LANGUAGE_ZH.equals(language)) {
                //zh
                nationCode = getAssetsFileString("evvenia_gup_string_nationcode.txt", this);
            } else {
                //以下语言使用英文体系
                nationCode = getAssetsFileString("evvenia_gup_string_nationcode_en.txt", this);
            }

            // The asset must be a JSON array of objects, each with "code" and "name"; any parse
            // error or missing key falls to the catch, which leaves an empty list, and the picker
            // then does nothing.
            JSONArray jsonArray = new JSONArray(nationCode);

            nationCodeArray = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                NationCodeBean mNationCodeBean = new NationCodeBean();
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                mNationCodeBean.setCode(jsonObject.getString("code"));
                mNationCodeBean.setName(jsonObject.getString("name"));
                nationCodeArray.add(mNationCodeBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            nationCodeArray = new ArrayList<>();
        }
    }

    /**
     * 用于读取Assets中的文件
     */
    public static String getAssetsFileString(String fileName, Context context) {
        // Reads the asset line by line and joins the lines with no separator, so line breaks are
        // dropped, which is harmless for JSON. Any failure is swallowed and whatever was read so
        // far is returned, possibly "". Both readers are closed in finally.
        BufferedReader bf = null;
        InputStreamReader inputReader = null;
        String line = "";
        StringBuilder Result = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            inputReader = new InputStreamReader(assetManager.open(fileName), "utf-8");
            bf = new BufferedReader(inputReader);
            while ((line = bf.readLine()) != null) {
                Result.append(line);
            }
        } catch (Exception e) {
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                }
            }
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                }
            }
        }
        return Result.toString();
    }

    // 控件点击
    @Override
    public void onClick(View v) {
        // checkDoubleClick may drop a repeated click on the same id before any branch runs.
        int id = v.getId();
        if (checkDoubleClick(id)) {
            return;
        }

        /**
         * 点击一键登录
         */
        if (id == ResourceUtil.getId(this, "evvenia_gup_id_ll_phonelist_onekeylogin")) {
            // Tested before the privacy gate, so one-key login can be opened without agreeing; the
            // activity is started with FLAG_ACTIVITY_NEW_TASK.
            ZTBuriedPoint.sdkBuriedPoint("11040", "");
            Intent intent = new Intent(MainGiantActivity.this, OneKeyLoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainGiantActivity.this.startActivity(intent);
        } else if (!agreePrivacy && (id != ResourceUtil.getId(this, "evvenia_gup_id_phonelist_ll"))) {
            ToastUtils.showToast(this,
                    ResourceUtil.getStringId(this, "evvenia_gup_string_need_login_read"),
                    Toast.LENGTH_SHORT);
        }

        /**
         * 点击登录、下一步按钮
         */
        else if (id == ResourceUtil.getId(this, "evvenia_gup_login_btn")) {
            // Without the mobile config, the button routes by its tag like the other login
            // entries; with it, the button submits the typed phone number through nextStep.
            if (!AccountLayoutService.checkIsConfigMobile(resourceConfigList)) {
                String type = "";
                // A missing tag becomes "", and that is what gets recorded and passed to router.
                if(v.getTag() == null){
                    type = "";
                }else{
                    type = v.getTag().toString();
                }

                //埋点
                try {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("ga_type", type);
                    ZTBuriedPoint.sdkBuriedPoint("11005", jsonData.toString());
                } catch (Throwable ex) {
                    //do nothing
                }
                //埋点end

                router(type);

            } else {
                nextStep();
            }
        } else if (id == ResourceUtil.getId(this, "evvenia_gup_login_btn2")) {
            // The second login button always routes by its tag, whatever the layout config.
            String type = "";
            if(v.getTag() == null){
                type = "";
            }else{
                type = v.getTag().toString();
            }

            //埋点
            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("ga_type", type);
                ZTBuriedPoint.sdkBuriedPoint("11005", jsonData.toString());
            } catch (Throwable ex) {
                //do nothing
            }
            //埋点end

            router(type);
        }
        // 底部配置图标1
        else if (id == ResourceUtil.getId(this, "evvenia_gup_login_type_iv_position1") || id == ResourceUtil.getId(this, "evvenia_gup_login_type_tv_position1")) {

            // The tag is read from the icon view even when its text label was tapped, so only the
            // image's tag decides the route.
            String type = "";
            if(evvenia_gup_login_type_iv_position1.getTag() == null){
                type = "";
            }else{
                type = evvenia_gup_login_type_iv_position1.getTag().toString();
            }

            //埋点
            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("ga_type", type);
                ZTBuriedPoint.sdkBuriedPoint("11005", jsonData.toString());
            } catch (Throwable ex) {
                //do nothing
            }
            //埋点end

            router(type);
        }
        // 底部配置图标2
        else if (id == ResourceUtil.getId(this, "evvenia_gup_login_type_iv_position2") || id == ResourceUtil.getId(this, "evvenia_gup_login_type_tv_position2")) {

            String type = "";
            if(evvenia_gup_login_type_iv_position2.getTag() == null){
                type = "";
            }else{
                type = evvenia_gup_login_type_iv_position2.getTag().toString();
            }

            //埋点
            try {
                JSONObject jsonData = new JSONObject();
                jsonData.put("ga_type", type);
                ZTBuriedPoint.sdkBuriedPoint("11005", jsonData.toString());
            } catch (Throwable ex) {
                //do nothing
            }
            //埋点end

            router(type);
        }
        // 底部配置图标3
        else if (id == ResourceUtil.getId(this, "evvenia_gup_login_type_iv_position3") || id == ResourceUtil.getId(this, "evvenia_gup_login_type_tv_position3")) {


            String type = "";
            if(evvenia_gup_login_type_iv_position3.getTag() == null){
                type = "";
            }else{
                type = evvenia_gup_login_type_iv_position3.getTag().toString();
            }

            //埋点
            try {
                // Tag "-1" records event 11008 instead of 11005, then routes the same way through
                // router.
                if("-1".equals(type)){
                    //游客
                    ZTBuriedPoint.sdkBuriedPoint("11008", "");
                }else {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("ga_type", type);
                    ZTBuriedPoint.sdkBuriedPoint("11005", jsonData.toString());
                }
            } catch (Throwable ex) {
                //do nothing
            }
            //埋点end

            router(type);
        }
        // 点击国家地区电话区号按钮
        else if (id == ResourceUtil.getId(this, "evvenia_gup_id_phonelist_ll")) {
            // Records event 11039 before opening the dial-code popup.
            ZTBuriedPoint.sdkBuriedPoint("11039", "");
            //弹出列表供选择
            nationCodePopShow();
        }
    }

    /**
     * 游客登录需要图形验证码
     *
     * @param code
     * @param response
     */
    @Override
    public void onGuestVerificationImage(int code, JSONObject response) {
        // Hides the progress dialog, shows the server's "detail" text if present, and then always
        // shows a captcha dialog. Submitting it retries guestLogin with the stored client id plus
        // the captcha id and text.
        dismissDialog();
        if (response != null && response.has("detail")) {
            try {
                String message = response.getString("detail");
                showToast(ZTException.ServerFail(message, code));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GiantCaptchaDialog mGiantcaptchaDialog = new GiantCaptchaDialog(this);
        mGiantcaptchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String captchaId, String captcha) {
                showDialog();
                //游客登录
                String clientId = ZTSharedPrefs.getString(MainGiantActivity.this, "giant_visitor_login_info");
                getPresenter().guestLogin(MainGiantActivity.this, clientId, captchaId, captcha);

            }
        });
        mGiantcaptchaDialog.show();
    }

    @Override
    public void onGuestFailure(int statusCode, String failureContent) {
        // Guest failures and network errors use the shared handlers from the base class.
        onCommonFailure(statusCode, failureContent);
    }

    @Override
    public void onGuestNetError(Throwable error) {
        onCommonNetError(error);
    }

    @Override
    public void onGuestSuccess(JSONObject response, String logintype) {
        // Completes guest login only when the response's string form is non-empty.
        if (!TextUtils.isEmpty(response.toString())) {
            GiantUtil.vistorLoginOK(GiantInvocation.UI, this, response, logintype);
        }
    }

    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    @Override
    public void loginConvertFailure(int code) {
        dismissDialog();
        // The toast message is built from the status code alone, with no server text.
        showToast(ZTException.ServerFail(null, code));
    }

    /**
     * Starts guest login once permission is granted, first with no captcha; if the server asks for
     * one, onGuestVerificationImage repeats the call with it.
     */
    @Override
    protected void permissionGranted() {
        //游客登录
        showDialog();
        String clientId = ZTSharedPrefs.getString(MainGiantActivity.this, "giant_visitor_login_info");
        getPresenter().guestLogin(MainGiantActivity.this, clientId, null, null);
    }

    @NonNull
    @Override
    public MainGiantPresenter getPresenter() {
        // Overridden only to add the @NonNull annotation; it returns the base class's presenter.
        return super.getPresenter();
    }

    @Override
    protected void onDestroy() {
        // Releases the dial-code popup and the saved-account list after the base teardown.
        super.onDestroy();
        if (popwinNationCode != null) {
            popwinNationCode.destory();
            popwinNationCode = null;
        }
        if (beanList != null) {
            beanList.clear();
            beanList = null;
        }
    }

    /**
     * Returning false leaves the action unconsumed, so the IME still does its default handling
     * after nextStep runs.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            switch (actionId) {
                case EditorInfo.IME_ACTION_NEXT:
                    nextStep();
                    break;
            }
            return false;
        }
    };


    //国内版账号登录下一步
    private void nextStep() {
        // Reads the trimmed number and records it under tracking event 11006 before validating. An
        // empty number shows a toast and stops; otherwise a progress dialog is shown and the query
        // starts with the area code currently shown in the picker text.
        if (evvenia_gup_id_phonelist_et == null) {
            return;
        }
        String phoneNum = evvenia_gup_id_phonelist_et.getText().toString().trim();
        //埋点
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("ga_mobile", phoneNum);
            ZTBuriedPoint.sdkBuriedPoint("11006", jsonData.toString());
        } catch (Throwable ex) {
            //do nothing
        }
        //埋点end

        if (TextUtils.isEmpty(phoneNum)) {
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_input_phone_empty")));
            return;
        }
        if (TextUtils.isEmpty(phoneNum)) {
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "evvenia_gup_toast_input_phone_error")));
            return;
        }
        showDialog();
        // The area code is whatever text the picker view holds, as set by a popup selection.
        getPresenter().queryLoginAccount(phoneNum, null, null, evvenia_gup_id_phonelist_tv.getText().toString());
    }

    //查询手机号是否已经注册过账号接口回调
    @Override
    public void onLoginQuerySuccess(JSONObject response, JSONArray responseArray) {
        // A JSON object response is used if present, otherwise the array; if both are null, only
        // the progress dialog is dismissed.
        Object result = null;
        if (response != null) {
            result = response;
        } else {
            result = responseArray;
        }

        dismissDialog();
        if (result != null) {

            Gson gson = new Gson();

            // Gson parses the result's string form into a list of AccountBean.
            accountList = gson.fromJson(result.toString(), new TypeToken<List<AccountBean>>() {
            }.getType());
            //数组长度不为空，说明有旧账号可用于转换,数组长度为空说明为新账号，不需要走转换操作
            if (accountList != null && accountList.size() > 0) {
                gotoPage(1);
            } else {
                //新账号，走短信验证
                gotoPage(0);
            }
        }
    }

    @Override
    public void onLoginQueryFailure(int statusCode, String failureContent) {
        dismissDialog();
        // 412错误码单独处理
        if (412 == statusCode) {
            // Any status other than 412 just shows the failure text as a toast.
            onCheckSupport(statusCode, failureContent);
        } else {
            showToast(failureContent);
        }
    }

    @Override
    public void onLoginQueryVerificationImage(int code, JSONObject response) {
        // The captcha retry reads the phone field and the area code again when the user submits,
        // so edits made in between are used.
        dismissDialog();
        if (response != null && response.has("detail")) {
            try {
                String message = response.getString("detail");
                showToast(ZTException.ServerFail(message, code));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GiantCaptchaDialog mGiantcaptchaDialog = new GiantCaptchaDialog(this);
        // The dialog is wired and shown only when both phone views exist; otherwise nothing is
        // shown after the progress dialog closes.
        if (evvenia_gup_id_phonelist_et != null && evvenia_gup_id_phonelist_tv != null) {
            mGiantcaptchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
                @Override
                public void onBack(String captchaId, String captcha) {
                    showDialog();
                    getPresenter().queryLoginAccount(evvenia_gup_id_phonelist_et.getText().toString().trim(), captchaId, captcha, evvenia_gup_id_phonelist_tv.getText().toString());
                }
            });
            mGiantcaptchaDialog.show();
        }
    }

    @Override
    public void onLoginQueryNetError(Throwable error) {
        onCommonNetError(error);
    }

    /**
     * Both branches open GupMobileSmsActivity with the area code. Index 0 passes the typed number
     * and false; index 1 passes the first queried account's value and true.
     */
    private void gotoPage(int index) {
        // 0 为新账号，1 为已有账号
        if (evvenia_gup_id_phonelist_tv == null) {
            return;
        }
        String areaCode = evvenia_gup_id_phonelist_tv.getText().toString();
        if (evvenia_gup_id_phonelist_et == null) {
            return;
        }
        if (index == 0) {
            GiantUtil.startIntentBase(this, GupMobileSmsActivity.class,
                    evvenia_gup_id_phonelist_et.getText().toString().trim(), areaCode, false);
        } else {
            GiantUtil.startIntentBase(this, GupMobileSmsActivity.class,
                    accountList.get(0).getAccount(), areaCode, true);
        }
    }

    /**
     * Created lazily on the first picker tap and destroyed in onDestroy.
     */
    private PopwinNationCode popwinNationCode;

    private void nationCodePopShow() {
        // 如果为空，则创建对象
        if (popwinNationCode == null && nationCodeArray != null && nationCodeArray.size() > 0) {
            popwinNationCode = new PopwinNationCode(this, nationCodeArray, evvenia_gup_id_phone_ll.getWidth(),
                    evvenia_gup_id_phone_ll.getHeight());
            popwinNationCode.setOnPopItemClickListener(new PopwinNationCode.OnPopItemClicklListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //点击国家地区电话区号，接口回调
                    try {
                        // The tapped position indexes nationCodeArray, and its code becomes the
                        // picker text; any error is ignored and the popup is dismissed either way.
                        NationCodeBean nationCodeBean = nationCodeArray.get(position);
                        evvenia_gup_id_phonelist_tv.setText(nationCodeBean.getCode());
                    } catch (Exception e) {

                    }
                    popwinNationCode.dismiss();
                }
            });
        }
        // 显示区号列表PopupWindow
        if (popwinNationCode != null && nationCodeArray != null && nationCodeArray.size() > 0) {
            // The y offset of minus the row's height shifts the popup up by one row; for a row 120
            // px tall the offset is -120.
            popwinNationCode.showPop(evvenia_gup_id_phone_ll, 0, -evvenia_gup_id_phone_ll.getHeight());
        }
    }

}
