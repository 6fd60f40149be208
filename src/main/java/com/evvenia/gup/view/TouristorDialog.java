/*
 * Shows a visitor-login dialog that lets the user continue as a visitor, close it, or switch to
 * one or two other login methods. The extra buttons come from two pipe-separated config values:
 * their shared codes are filtered into buttonList, and each shown button gets a platform tag via
 * checkLoginStyle. A click on a login button reports the code, then login() reads the tag to start
 * a phone, passport or Feishu flow, or an MShareSDK third-party login whose result returns through
 * mMShareSDKCallback. Continue, cancel and third-party success go to the caller's callback when
 * one is set, otherwise the dialog dismisses itself. dismiss() releases buttonList and the
 * background bitmap.
 */
package com.evvenia.gup.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenia.gup.ZTLibGiant;
import com.evvenia.gup.api.GiantSdkApi;
import com.evvenia.gup.common.GiantConsts;
import com.evvenia.gup.common.GiantUtil;
import com.evvenia.gup.sharesdk.MShareSDK;
import com.evvenia.gup.sharesdk.MShareSDKCallback;
import com.evvenia.gup.sharesdk.controller.MPlatform;
import com.evvenia.gup.ui.LoginPassportActivity;
import com.evvenia.gup.ui.MainGiantActivity;
import com.evvenia.gup.ui.OneKeyLoginActivity;
import com.evvenia.gup.utils.UIUtils;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.sdk.ZTBuriedPoint;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.utils.RegexUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * The dialog is the single click listener for all five clickable views and tells them apart in
 * onClick by resource id.
 */
public class TouristorDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private TextView bt_vistor_login;
    private TextView tv_vistor_content;
    private ImageView iv_vistor_close;
    private ImageView mediumButton;
    private ImageView leftButton;
    private ImageView rightButton;
    private LinearLayout loginExtra;
    /**
     * Holds the login codes left after filtering. Index 0 feeds the medium or left button and
     * index 1 the right button. It stays null when either config value is empty, and dismiss()
     * clears it and sets it back to null.
     */
    private LinkedList<String> buttonList;
    private String[] logins;
    private String[] types;
    /**
     * Owned by the dialog and recycled in dismiss(), so it must not be handed to views that
     * outlive the dialog.
     */
    Bitmap bottomBitmap = null;

    private TouristorDialogCallBack callBack;

    /**
     * When an instance is supplied, continue, cancel and third-party success are delegated to it
     * and the dialog does not dismiss itself; when it is null those paths close the dialog
     * directly.
     */
    public interface TouristorDialogCallBack {
        void onClickContinue();

        void onClickCancel();

        void onThirdSuccess(int status, String code);
    }

    public TouristorDialog(Context context, TouristorDialogCallBack callBack) {
        super(context, ResourceUtil.getStyleId(context, "evvenia_gup_main_dialog"));
        this.context = context;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "evvenia_gup_touristor_login_dialog"));
        // Reported each time onCreate runs, before any view is looked up.
        ZTBuriedPoint.sdkBuriedPoint("10003", "");
        initView();
    }

    private void initView() {

        // The background is set in its own try block so a failure here keeps the inflated
        // background and still lets the views below be wired.
        try {
            RelativeLayout mRelBottom = (RelativeLayout) findViewById(ResourceUtil.getId(context, "evvenia_gup_main_lay_bg"));
            if (mRelBottom != null) {
                int bgId = ResourceUtil.getDrawableId(getContext(), "evvenia_base_main_ui_bg");
                // The background is replaced only when the drawable lookup returns a non-zero id.
                if (bgId != 0) {
                    bottomBitmap = UIUtils.setViewBackground(getContext().getResources(), bgId, 480, 480);
                    mRelBottom.setBackground(new BitmapDrawable(getContext().getResources(), bottomBitmap));
                }
            }
        } catch (Throwable throwable) {

        }
        try {

            bt_vistor_login = (TextView) findViewById(ResourceUtil.getId(context, "evvenia_gup_id_visitor_dialog_login"));
            tv_vistor_content = (TextView) findViewById(ResourceUtil.getId(context, "evvenia_gup_id_visitor_dialog_tv"));
            iv_vistor_close = (ImageView) findViewById(ResourceUtil.getId(context, "evvenia_gup_id_close_windows"));
            mediumButton = (ImageView) findViewById(ResourceUtil.getId(context, "evvenia_visitor_medium_login"));
            leftButton = (ImageView) findViewById(ResourceUtil.getId(context, "evvenia_visitor_left_login"));
            rightButton = (ImageView) findViewById(ResourceUtil.getId(context, "evvenia_visitor_right_login"));
            loginExtra = (LinearLayout) findViewById(ResourceUtil.getId(context, "evvenia_visiter_logintype"));

            // If any of these views is missing from the layout, the NullPointerException is caught
            // at the bottom of initView, and every later step (tip text and extra buttons) is
            // skipped.
            bt_vistor_login.setOnClickListener(this);
            iv_vistor_close.setOnClickListener(this);
            leftButton.setOnClickListener(this);
            mediumButton.setOnClickListener(this);
            rightButton.setOnClickListener(this);

            String all = context.getResources()
                    .getString(ResourceUtil.getStringId(context, "evvenia_gup_geust_dialog_tips"));
            String red = context.getResources()
                    .getString(ResourceUtil.getStringId(context, "evvenia_gup_geust_dialog_content_red"));

            int color = context.getResources()
                    .getColor(ResourceUtil.getColorId(context, "evvenia_gup_color_visitor_content_red"));
            // split() treats red as a regular expression. For all = "a RED b" and red = "RED" it
            // yields ["a ", " b"], and the red part is wrapped in a font tag. If red is absent, or
            // ends the text so the trailing empty piece is dropped, split[1] throws and the plain
            // text is shown instead.
            String[] split = all.split(red);
            try {
                tv_vistor_content.setText(Html.fromHtml(split[0] + "<font color='" + color + "'>" + red + "</font>" + split[1]));
            } catch (Throwable throwable) {
                Log.d("giant", "initView: touristor dialog content split exception");
                tv_vistor_content.setText(all);
            }

            // Both config values must be non-empty before the extra buttons are touched. Otherwise
            // they keep the visibility set in the layout and buttonList stays null.
            String visitorButtons = IZTLibBase.getUserInfo().get("config.GAVisitorButton");
            if (TextUtils.isEmpty(visitorButtons)) {
                Log.d("giant", "GAVisitorButton config is null");
            } else {
                String loginTypes =
                        IZTLibBase.getUserInfo().get("config.login_button_list");
                if (TextUtils.isEmpty(loginTypes)) {
                    Log.d("giant", "loginTypes config is null");
                } else {
                    // Example: visitorButtons "1|3|6" and loginTypes "3|6|2" split into
                    // {"1","3","6"} and {"3","6","2"}. Their intersection is ["3","6"], which
                    // gives left = code 3 and right = code 6.
                    logins = RegexUtils.getSplits(visitorButtons, "\\|");
                    types = RegexUtils.getSplits(loginTypes, "\\|");

                    String[] result = getIntersection(logins, types);

                    buttonList = new LinkedList<>(Arrays.asList(result));
                    // remove drops only the first "0", so a repeated "0" that survives getIntersection
                    // would still take a button slot.
                    if (buttonList.contains("0")){
                        buttonList.remove("0");
                    }

                    //           可处理一行或者两行的情况
                    if (buttonList.size() == 0) {
                        loginExtra.setVisibility(View.GONE);
                    } else if (buttonList.size() == 1) {//   只显示中间
                        mediumButton.setVisibility(View.VISIBLE);
                        leftButton.setVisibility(View.GONE);
                        rightButton.setVisibility(View.GONE);
                        mediumButton.setImageResource(getLoginBgId(buttonList.get(0)));
                        mediumButton.setTag(checkLoginStyle(buttonList.get(0), true));
                    } else if (buttonList.size() >= 2) {//  显示前两个
                        leftButton.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.VISIBLE);
                        mediumButton.setVisibility(View.GONE);
                        leftButton.setTag(checkLoginStyle(buttonList.get(0), true));
                        leftButton.setImageResource(getLoginBgId(buttonList.get(0)));

                        rightButton.setTag(checkLoginStyle(buttonList.get(1), true));
                        rightButton.setImageResource(getLoginBgId(buttonList.get(1)));
                    }

                }

            }
        } catch (Throwable throwable) {
            Log.d("giant", throwable.getMessage());
        }

    }

    /**
     * Builds a set from the longer array (from b when the lengths are equal) and walks the shorter
     * one, keeping its order and any repeats it contains. Example: a = {"1","2"}, b = {"2","3"}
     * share a length, so the set comes from b and a is walked, giving ["2"]. Empty input gives an
     * empty array.
     */
    private static String[] getIntersection(String[] a, String[] b) {
        String f[];  // 存放最终输出的数据
        List<String> list = new ArrayList<String>();
        String shorter[];

        Set<String> myset = new HashSet<String>(Arrays.asList(a.length > b.length ? a : b));    //  Set不允许重复

        if (a.length <= b.length) {
            shorter = a;
        } else {
            shorter = b;
        }
        for (String i : shorter) {
            if (myset.contains(i)) {
                list.add(i);
            }
        }
        f = list.toArray(new String[]{});
        return f;
    }

    /**
     * 根据返回的loginType给不同的按钮赋值
     */
    private int getLoginBgId(String type) {
        // Returns 0 for a code without a case, for example "8" or "11", and that 0 is then passed
        // to setImageResource.
        int id = 0;
        switch (type) {
            case "1":
                id = ResourceUtil.getDrawableId(context,
                        "evvenia_gup_image_giantload_selector");
                break;

            case "2":
                id = ResourceUtil.getDrawableId(context,
                        "evvenia_gup_image_phoneload_selector");
                break;

            case "3":
                id = ResourceUtil.getDrawableId(context,
                        "evvenia_gup_image_wechat_selector");
                break;

            case "4":
                id = ResourceUtil.getDrawableId(context,
                        "evvenia_gup_image_qq_selector");
                break;

            case "5":
                id = ResourceUtil.getDrawableId(context,
                        "evvenia_gup_image_gp_selector");
                break;

            case "6":
                id = ResourceUtil.getDrawableId(context,
                        "evvenia_gup_image_fb_selector");
                break;

            case "7":
                id = ResourceUtil.getDrawableId(context,
                        "evvenia_gup_image_wb_selector");
                break;

            case "9":
                id = ResourceUtil.getDrawableId(context,
                        "evvenia_gup_image_twitter_selector");
                break;

            case "10":
                id = ResourceUtil.getDrawableId(context,
                        "evvenia_gup_image_line_selector");
                break;

            case "12":
                id = ResourceUtil.getDrawableId(context,
                        "evvenia_gup_image_dy_selector");
                break;

            case "19":
                id = ResourceUtil.getDrawableId(context,
                        "evvenia_gup_image_fsload_selector");
                break;

            case "20":
                id = ResourceUtil.getDrawableId(context,
                        "evvenia_gup_image_taptap_selector");
                break;

            default:
                break;
        }
        return id;
    }

    /**
     * @param what 根据返回的loginType作为贴标
     * @param isPlatform true:返回的是lib里面真正跳转调用方法的类名
     *                   false:返回的是平台的中文名称
     */
    private String checkLoginStyle(String what, boolean isPlatform) {
        // Every call in this file passes true, so the result is the tag string that login()
        // matches on: "Phone", "TXZ", "feishu", or an MShareSDK platform name. An unknown code
        // yields "", which login() passes on to MShareSDK.
        String str = "";
        String platform = "";
        switch (what) {
            case "1":
                str = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_txz"));
                platform = "TXZ";
                break;
            case "2":
                str = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_phone"));
                platform = "Phone";
                break;
            case "3":
                str = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_wx"));
                platform = "MPlatformWX";
                break;
            case "4":
                str = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_qq"));
                platform = "MPlatformQQ";
                break;
            case "5":
                str = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_google"));
                platform = "MPlatformGP";
                break;
            case "6":
                str = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_facebook"));
                platform = "MPlatformFB";
                break;
            case "7":
                str = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_weibo"));
                platform = "MPlatformWB";
                break;
            case "9":
                str = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_twitter"));
                platform = "MPlatformTT";
                break;
            case "10":
                str = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_line"));
                platform = "MPlatformLINE";
                break;
            case "12":
                str = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_dy"));
                platform = "MPlatformDY";
                break;
            case "19":
                str = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_fs"));
                platform = "feishu";
                break;
            case "20":
                str = context.getResources().getString(ResourceUtil.getStringId(context, "evvenia_gup_string_login_taptap"));
                platform = "MPlatformTapTap";
                break;
            default:
                break;
        }
        // With false, the localised display string is returned instead of the tag, or "" for an
        // unknown code.
        if (!isPlatform) {
            platform = str;
        }
        return platform;
    }

    @Override
    public void onClick(View v) {
        try{
            // Clicks that GiantUtil counts as a fast double click are dropped entirely, with no
            // report and no action.
            if (!GiantUtil.isFastDoubleClick()) {
                int id = v.getId();
                if (id == ResourceUtil.getId(context, "evvenia_gup_id_visitor_dialog_login")) {//游客模式继续登录
                    ZTBuriedPoint.sdkBuriedPoint("11001", "");
                    // With no callback, continue and cancel behave alike and just close the dialog
                    // after their different buried-point events are sent.
                    if (callBack != null) {
                        callBack.onClickContinue();
                    } else {
                        dismiss();
                    }

                } else if (id == ResourceUtil.getId(context, "evvenia_gup_id_close_windows")) {//取消
                    ZTBuriedPoint.sdkBuriedPoint("11051", "");
                    if (callBack != null) {
                        callBack.onClickCancel();
                    } else {
                        dismiss();
                    }


                } else if (id == ResourceUtil.getId(context, "evvenia_visitor_left_login")) {//左边的登录按钮
                    // The left and medium buttons both read index 0, because only one of them is
                    // visible for a given list size. If buttonList was never built, get() throws
                    // and the catch below only logs it.
                    logSDKData(buttonList.get(0));
                    login(leftButton);
                } else if (id == ResourceUtil.getId(context, "evvenia_visitor_medium_login")) {//只显示一个按钮
                    logSDKData(buttonList.get(0));
                    login(mediumButton);
                } else if (id == ResourceUtil.getId(context, "evvenia_visitor_right_login")) {//右边的登录按钮
                    logSDKData(buttonList.get(1));
                    login(rightButton);
                }

            }
        }catch (Throwable e){
            Log.d("giant", e.getMessage());
        }
    }

    /**
     * Dispatches on the tag that initView stored on the button. A view with no tag makes
     * toString() throw, and that exception is only logged.
     */
    private void login(View view) {
        try {
            String tag = view.getTag().toString();
            if ("Phone".equals(tag)) {
                try {
                    // The one-key manager is reached by reflection. If it is missing, throws,
                    // returns null, or returns an empty status, control falls through to the SMS
                    // phone login below.
                    Object phoneInfoStatus = ReflectUtils.reflect("com.evvenia.gup.ui.GAOneKeyLoginManager").method("getPhoneInfoStatus").get();
                    if (!TextUtils.isEmpty(phoneInfoStatus.toString())) {
                        Intent intents = new Intent(context, OneKeyLoginActivity.class);
                        context.startActivity(intents);
                        return;
                    }
                } catch (Throwable throwable) {
                    //没有接入一键登录的模块，直接走短信
                }
                // Opens the main activity with the phone-login flag set, which is the path used
                // when one-key login is unavailable.
                Intent mIntent = new Intent(context, MainGiantActivity.class);
                mIntent.putExtra(GiantConsts.IntentKey.GIANT_INTENTKEY_ISPHONELOGIN, true);
                context.startActivity(mIntent);
            } else if ("TXZ".equals(tag)) {
                Intent intent = new Intent(context, LoginPassportActivity.class);
                context.startActivity(intent);
            } else if ("feishu".equals(tag)) {
                // The context must be an Activity here and in wechatAndQQPermissionLogin;
                // otherwise the cast throws and the click only produces a log line.
                GiantUtil.gotoFeiShu((Activity) context);
            } else {
                wechatAndQQPermissionLogin(tag);
            }
        } catch (Throwable e) {
            Log.d("giant", e.getMessage());
        }

    }

    /**
     * 游客遮罩层按钮点击上报
     */
    private void logSDKData(String what) {
        // Sends event 11002 with a body such as {"type":"3"} for the clicked code. Any failure is
        // swallowed, so reporting never blocks the login that follows.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", what);
            ZTBuriedPoint.sdkBuriedPoint("11002", jsonObject.toString());
        } catch (Throwable throwable) {

        }
    }

    protected void wechatAndQQPermissionLogin(String what) {
        try{
            // The tag string, for example "MPlatformWX", is passed as the platform name, and the
            // outcome arrives later on mMShareSDKCallback.
            MShareSDK.getInstance().doLogin((Activity) context, what, mMShareSDKCallback);
        }catch (Throwable throwable) {
            Log.d("giant",throwable.getMessage());
        }
    }

    /**
     * Errors and cancellations do not dismiss the dialog or touch the callback. They only free the
     * platform and forward descriptions to ZTLibGiant with code -3 for an error or -2 for a
     * cancel.
     */
    protected MShareSDKCallback mMShareSDKCallback = new MShareSDKCallback() {
        @Override
        public void onSuccess(int action_id, String responseCode) {
            // The platform instance is released before the result is passed on, on every outcome.
            // Without a callback the dialog closes itself and the SDK completes the login.
            mShareSDKDestroy();
            if (callBack != null) {
                callBack.onThirdSuccess(action_id, responseCode);
            } else {
                dismiss();
                GiantSdkApi.getInstance().thirdLogin(action_id, responseCode);
            }
        }

        @Override
        public void onError(int error_id, String descriptions) {
            mShareSDKDestroy();
            ZTLibGiant.sendGiantMessage(-3, descriptions);
        }

        @Override
        public void onCancel(int cancel_id, String descriptions) {
            mShareSDKDestroy();
            ZTLibGiant.sendGiantMessage(-2, descriptions);
        }
    };

    /**
     * Guards both the SDK instance and its current platform against null, and catches any
     * exception from onDestroy so a callback always goes on to deliver its result.
     */
    private void mShareSDKDestroy() {
        try {
            MShareSDK mShareSDK = MShareSDK.getInstance();
            if (mShareSDK != null) {
                MPlatform mPlatform = mShareSDK.getmPlatform();
                if (mPlatform != null) {
                    mPlatform.onDestroy();
                }
            }
        } catch (Throwable t) {
            Log.d("giant",t.getMessage());
        }

    }

    @Override
    public void dismiss() {
        super.dismiss();
        if(buttonList!=null){
            buttonList.clear();
            buttonList=null;
        }

        if (bottomBitmap != null) {
            bottomBitmap.recycle();
            bottomBitmap = null;
        }
    }
}
