/*
 * Full-screen blocking dialog for the hard-limit reject types, opened by
 * GAAntiAddictionApi.gotoAntiAddictionView. The type set through setType picks which panel and
 * prompt are shown. It also decides whether the single button only closes the dialog or finishes
 * the activity and kills the process. Dismissing it clears GAAntiAddictionApi.isShowing so a later
 * dialog can be opened.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

@Keep
public class GAAntiAddictionForceDialog extends GaBaseDialog{
    public static final String TAG = "GAAntiAddictionDialog";
    private Context context;
    /**
     * Must be set before show(), because onCreate reads it once on first show.
     */
    private int type = 3;
    /**
     * Neither the back key nor an outside touch can close it, so the button is the only way out.
     */
    public GAAntiAddictionForceDialog(Context context) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the status and navigation bars, which keeps the immersive game layout while the
        // dialog covers it.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION   // hide nav bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                ;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    public void setType(int type){
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = this.getWindow();

        // A separate portrait layout is chosen from the SDK's orientation setting, not from the
        // measured display.
        if(IZTLibBase.getInstance().isLandscape()){
            window.setContentView(ResourceUtil.getLayoutId(context, "evvenia_base_layout_antiaddiction_force"));
        }else {
            window.setContentView(ResourceUtil.getLayoutId(context, "evvenia_base_layout_antiaddiction_force_p"));
        }

        window.setBackgroundDrawable(new ColorDrawable(0));

        WindowManager windowManager = window.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams lp = window.getAttributes();

        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;


        window.setAttributes(lp);

        LinearLayout evvenia_base_id_antiaddiction_root_lin =   (LinearLayout)findViewById(ResourceUtil.getId(context,"evvenia_base_id_antiaddiction_root_lin"));
        if(IZTLibBase.getInstance().isLandscape()){
            // The box is sized from the larger side whatever the display reports. For example,
            // 1920x1080 gives 1536x972 in landscape. Portrait 1080x1920 gives 1015x1248 (0.94 and
            // 0.65).
            if(dm.widthPixels > dm.heightPixels) {
                evvenia_base_id_antiaddiction_root_lin.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.widthPixels * 0.8), (int) (dm.heightPixels * 0.9)));
            }else{
                evvenia_base_id_antiaddiction_root_lin.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.heightPixels * 0.8), (int) (dm.widthPixels * 0.9)));
            }
        }else {
            if(dm.widthPixels > dm.heightPixels){
                evvenia_base_id_antiaddiction_root_lin.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.heightPixels*0.94), (int) (dm.widthPixels*0.65)));
            }else{
                evvenia_base_id_antiaddiction_root_lin.setLayoutParams(new LinearLayout.LayoutParams((int) (dm.widthPixels*0.94), (int) (dm.heightPixels*0.65)));
            }
        }

        Button evvenia_base_id_antiaddiction_btn_switch =   (Button)findViewById(ResourceUtil.getId(context,"evvenia_base_id_antiaddiction_btn_switch"));
        evvenia_base_id_antiaddiction_btn_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Types 8 and 18 only close the dialog; the others quit the app
                if(8 != type && 18 != type) {
                    // The flag is stored before the process is killed, because nothing after
                    // killProcess runs.
                    ZTSharedPrefs.putPair(context, "ga_is_auto_login", true);
                    try {
                        // A failure to get or finish the activity is ignored, so the process is
                        // still killed.
                        IZTLibBase.getInstance().getActivity().finish();
                    } catch (Throwable e) {
                    }
                    int pId = android.os.Process.myPid();
                    android.os.Process.killProcess(pId);
                }
            }
        });

        LinearLayout evvenia_base_id_antiaddiction_rl_channel = (LinearLayout) findViewById(ResourceUtil.getId(context,"evvenia_base_id_antiaddiction_rl_channel"));

        RelativeLayout evvenia_base_id_antiaddiction_rl_ga = (RelativeLayout) findViewById(ResourceUtil.getId(context,"evvenia_base_id_antiaddiction_rl_ga"));
        // These types show the SDK panel, built from three policy strings with two fixed durations
        // in the highlight colour. Type 12 uses the channel panel instead. Any other type leaves
        // both panels as the layout defines them.
        if(3 == type || 8 == type || 18 == type || 13 == type){
            evvenia_base_id_antiaddiction_rl_ga.setVisibility(View.VISIBLE);
            evvenia_base_id_antiaddiction_rl_channel.setVisibility(View.GONE);
            TextView evvenia_base_id_antiaddiction_tv_prompt =   (TextView)findViewById(ResourceUtil.getId(context,"evvenia_base_id_antiaddiction_tv_prompt"));

            String fmtStr = "%s<br>%s<font color='%s'>%s</font><br>%s<font color='%s'>%s</font>";
            String descriptionStr1 = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_policy2"));
            String deepTextColor = context.getString(ResourceUtil.getColorId(context, "evvenia_base_color_antiaddiction_prompt_deepentext"));
            String descriptionStr3 = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_policy3"));
            String descriptionStr4 = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_policy4"));

            Spanned msg = Html.fromHtml(String.format(fmtStr, descriptionStr1, descriptionStr3, deepTextColor, "3小时", descriptionStr4, deepTextColor, "1.5小时"));
            evvenia_base_id_antiaddiction_tv_prompt.setText(msg);

            // These types only close the dialog, so the button is relabelled from its layout text.
            if(8 == type || 18 == type) {
                evvenia_base_id_antiaddiction_btn_switch.setText(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_ok"));
            }
        }else if(12 == type){
            evvenia_base_id_antiaddiction_rl_ga.setVisibility(View.GONE);
            evvenia_base_id_antiaddiction_rl_channel.setVisibility(View.VISIBLE);
            TextView evvenia_base_id_antiaddiction_tv_channel_prompt =   (TextView)findViewById(ResourceUtil.getId(context,"evvenia_base_id_antiaddiction_tv_channel_prompt"));
            String fmtStr = "%s<font color='%s'>%s</font>";
            String descriptionStr1 = context.getString(ResourceUtil.getStringId(context, "evvenia_base_string_antiaddiction_policy8"));
            String deepTextColor = context.getString(ResourceUtil.getColorId(context, "evvenia_base_color_antiaddiction_prompt_deepentext"));
            String descriptionStr3 = 1+"小时";
            Spanned msg = Html.fromHtml(String.format(fmtStr, descriptionStr1, deepTextColor, descriptionStr3));
            evvenia_base_id_antiaddiction_tv_channel_prompt.setText(msg);
        }

        initBottomBg();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the shared flag lets gotoAntiAddictionView open the next dialog.
        GAAntiAddictionApi.isShowing = false;
    }
}
