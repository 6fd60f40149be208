/*
 * Shows a full-screen, non-cancelable privacy consent dialog with agree and refuse buttons.
 * onCreate inflates the layout by resource name, then calls initView, which finds the views and
 * builds the clickable policy text, then initData, which wires the buttons. Subclasses override
 * initData and reuse the protected buttons and context. The base buttons dismiss the dialog and
 * report the choice as a ZTMessage through IZTLibBase. The static GAAntiAddictionApi.isShowing
 * flag is set in initView and cleared in dismiss.
 */
package com.quadania.mobileappsdk.sdk.permission;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.sdk.antiaddiction.GAAntiAddictionApi;
import com.quadania.mobileappsdk.sdk.antiaddiction.GaBaseDialog;

@Keep
public class GAPrivacyDialog extends GaBaseDialog {

    /**
     * Kept for resolving resources by name, and used by subclasses for shared preferences.
     */
    protected Context context;
    protected Button disAgreePrivacy;
    protected Button agreePrivacy;
    private LinearLayout evvenia_base_id_lin_webview_content;
    private LinearLayout evvenia_base_id_webview_loading_dialog_lay;
    private TextView evvenia_base_id_tv_privacy_content;
    private TextView evvenia_base_id_tv_privacy_content_end;
    private String serviceRule;
    private String privacyRule;
    private String service_rule_url;
    private String privacy_rule_url;

    public static final String TAG = "GAPrivacyDialog";
    /**
     * Shared-preferences key that GANewPrivateDialog sets to true when the user agrees.
     */
    public static final String GIANT_USER_AGREE_PRIVACY = "giant_user_agree_privacy";

    public GAPrivacyDialog(Context context) {
        super(context);
        this.context = context;
        // Android accepts window features only before content is added, so this must run before
        // setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Neither the back key nor a tap outside closes the dialog, so the buttons are the normal
        // way out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    }

    @SuppressWarnings("unchecked")
    public <T> T findCastViewById(String id){
        return (T) findViewById(ResourceUtil.getId(context, id));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(ResourceUtil.getLayoutId(context,"evvenia_base_layout_webview_privacy"));
        initView();
        // Must come after initView, because it attaches listeners to the buttons that initView
        // assigns.
        initData();

        initBottomSmallBg();
    }

    protected void initData() {

        disAgreePrivacy.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
                ZTMessage msg = new ZTMessage();
                // Both choices send errcode 0. Only the "type" value, "refuse" or "agree", tells
                // them apart.
                msg.errcode = 0;
                msg.put("type","refuse");
                IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_CALLFUNCTION_CODE,msg);
            }
        });
        agreePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ZTMessage msg = new ZTMessage();
                msg.errcode = 0;
                msg.put("type","agree");
                IZTLibBase.getInstance().sendMessage(ZTConsts.QUADANIA_CALLFUNCTION_CODE,msg);
            }
        });
    }

    protected void initView() {
        // Set before the lookups, and cleared again only by dismiss.
        GAAntiAddictionApi.isShowing = true;

        evvenia_base_id_lin_webview_content = findCastViewById("evvenia_base_id_lin_webview_content");
        evvenia_base_id_webview_loading_dialog_lay = findCastViewById("evvenia_base_id_webview_loading_dialog_lay");
        disAgreePrivacy = findCastViewById("evvenia_base_privacy_dis_agree");
        agreePrivacy = findCastViewById("evvenia_base_privacy_agree");
        evvenia_base_id_tv_privacy_content = findCastViewById("evvenia_base_id_tv_privacy_content");
        evvenia_base_id_tv_privacy_content_end = findCastViewById("evvenia_base_id_tv_privacy_content_end");
        // These two phrases must appear word for word inside the content string, because their
        // indexOf positions set where the link spans start.
        serviceRule = context.getString(ResourceUtil.getStringId(context,"evvenia_base_string_privacy_user_policy"));
        privacyRule = context.getString(ResourceUtil.getStringId(context,"evvenia_base_string_privacy_policy"));
        service_rule_url = context.getString(ResourceUtil.getStringId(context,"evvenia_base_string_service_rule_url"));
        privacy_rule_url = context.getString(ResourceUtil.getStringId(context,"evvenia_base_string_privacy_rule_url"));


        // platforms 20..10000 show only the privacy policy link
        if(IZTLibBase.getInstance().getPlatform()>=20&&IZTLibBase.getInstance().getPlatform()<=10000){
            // setText with a resource id makes TextView load that string itself.
            evvenia_base_id_tv_privacy_content_end.setText(ResourceUtil.getStringId(context,"evvenia_base_string_privacy_channel_content_end"));
            String totalAgreePrivacy = context.getString(ResourceUtil.getStringId(context,"evvenia_base_string_privacy_channel_content"));
            // indexOf gives the first occurrence. For example, content "Read our Privacy Policy"
            // with privacyRule "Privacy Policy" gives start 9 and span end 23. The span covers
            // [start, end), and the exclusive flags keep it from growing when text is inserted at
            // its edges.
            int highLightStartIndex = (totalAgreePrivacy.indexOf(privacyRule));
            SpannableStringBuilder colorText = new SpannableStringBuilder(totalAgreePrivacy);
            // Tapping the highlighted phrase opens the plain privacy URL, with no channel_id
            // parameter in this branch.
            colorText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    IZTLibBase.getInstance().openBaseWeb(privacy_rule_url);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Drops the default link underline and draws the phrase in the policy color
                    // resource instead.
                    ds.setUnderlineText(false);
                    ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context,"evvenia_base_color_privacy_policy")));
                }
            }, highLightStartIndex, highLightStartIndex + privacyRule.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Without LinkMovementMethod the TextView does not pass taps to ClickableSpan. The
            // transparent highlight color hides the tap highlight.
            evvenia_base_id_tv_privacy_content.setMovementMethod(LinkMovementMethod.getInstance());
            evvenia_base_id_tv_privacy_content.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            evvenia_base_id_tv_privacy_content.setText(colorText);
        }else {
            // Platforms below 20 or above 10000 (for example 19 or 10001) land here and get two
            // links, one for the service terms and one for the privacy policy.
            String totalAgreePrivacy = context.getString(ResourceUtil.getStringId(context,"evvenia_base_string_privacy_content"));
            // Index 0 locates the service-terms phrase and index 1 the privacy phrase, each by its
            // first occurrence in the content string.
            int[] highLightStartIndex = new int[]{totalAgreePrivacy.indexOf(serviceRule), totalAgreePrivacy.indexOf(privacyRule)};
            SpannableStringBuilder colorText = new SpannableStringBuilder(totalAgreePrivacy);
            colorText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Appends the platform number as a query parameter; for example, platform 5
                    // opens service_rule_url + "?channel_id=5".
                    IZTLibBase.getInstance().openBaseWeb(service_rule_url+"?channel_id="+IZTLibBase.getInstance().getPlatform());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context,"evvenia_base_color_privacy_policy")));
                }
            }, highLightStartIndex[0], highLightStartIndex[0] + serviceRule.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            colorText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    IZTLibBase.getInstance().openBaseWeb(privacy_rule_url+"?channel_id="+IZTLibBase.getInstance().getPlatform());
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(context.getResources().getColor(ResourceUtil.getColorId(context,"evvenia_base_color_privacy_policy")));
                }
            }, highLightStartIndex[1], highLightStartIndex[1] + privacyRule.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            evvenia_base_id_tv_privacy_content.setMovementMethod(LinkMovementMethod.getInstance());
            evvenia_base_id_tv_privacy_content.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            evvenia_base_id_tv_privacy_content.setText(colorText);
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the status and navigation bars. Runs on each start, so the bars stay hidden
        // whenever the dialog is shown again.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    @Override
    public void dismiss() {
        // Clears the shared showing flag once the dialog closes. Both base button handlers and the
        // subclass handlers call dismiss, so every button press resets it.
        super.dismiss();
        GAAntiAddictionApi.isShowing = false;
    }
}
