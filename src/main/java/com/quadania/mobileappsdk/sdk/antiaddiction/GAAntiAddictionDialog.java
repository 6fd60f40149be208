/*
 * Shows a full-screen, non-cancelable notice whose text depends on the reject type set before
 * show(), and closes on a button tap. The constructor fixes window features and background,
 * onStart re-applies immersive flags each time the dialog becomes visible, and onCreate picks the
 * layout by orientation, sizes the panel and wires the buttons. Every close goes through dismiss,
 * which clears the shared GAAntiAddictionApi.isShowing flag.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * Non-forcing anti-addiction notice for rejects 1, 5, 6, 7 (play time limited) and 14 (channel
 * account without real name, and the channel offers no real-name page). Shows the remaining play
 * time GAAntiAddictionApi.duration (minutes) from the login reply; the button only closes it.
 * For 14 a second button opens the closable real-name dialog (type 4).
 */
@Keep
public class GAAntiAddictionDialog extends GaBaseDialog {
    private Context context;
    /**
     * Defaults to 1, a play-time-limit notice, when setType is never called.
     */
    private int type = 1;

    public GAAntiAddictionDialog(Context context) {
        super(context);
        this.context = context;
        // Window features must be requested before any content is set, which is why this happens
        // in the constructor rather than in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With both off, the back key and outside touches do nothing, so only the buttons can
        // close the notice.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
    }

    @Override
    protected void onStart() {
        super.onStart();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Applied on every start so the bars are hidden again each time the dialog comes back into
        // view.
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /** Reject type; call before show(). */
    public void setType(int type) {
        // onCreate reads type only once, on the first show, so a call after that does not change
        // an already created dialog.
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        boolean landscape = IZTLibBase.getInstance().isLandscape();
        if (landscape) {
            window.setContentView(ResourceUtil.getLayoutId(context, "evvenia_base_layout_antiaddiction"));
        } else {
            window.setContentView(ResourceUtil.getLayoutId(context, "evvenia_base_layout_antiaddiction_p"));
        }
        window.setBackgroundDrawable(new ColorDrawable(0));

        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // A notice panel: 60% of the long side in landscape, 90% of the short side in portrait.
        int longSide = Math.max(dm.widthPixels, dm.heightPixels);
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        LinearLayout rootLin = (LinearLayout) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_root_lin"));
        // For a 1920x1080 display, landscape gives a panel 1152 px wide (0.6 of 1920) and portrait
        // 972 px (0.9 of 1080); the height follows the content.
        rootLin.setLayoutParams(new LinearLayout.LayoutParams(
                landscape ? (int) (longSide * 0.6) : (int) (shortSide * 0.9),
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvPrompt = (TextView) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_tv_prompt"));
        tvPrompt.setText(buildPrompt());

        Button btnOk = (Button) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_btn_next"));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button btnRealName = (Button) findViewById(ResourceUtil.getId(context, "evvenia_base_id_antiaddiction_btn_realname"));
        if (14 == type) {
            btnRealName.setVisibility(View.VISIBLE);
            btnRealName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first resets isShowing before the real-name dialog of type 4 is
                    // requested.
                    dismiss();
                    GAAntiAddictionApi.getInstance().gotoAntiAddictionView(context, 4);
                }
            });
        } else {
            btnRealName.setVisibility(View.GONE);
        }

        // Must follow setContentView, since it looks up the decoration view in this layout.
        initBottomBg();
    }

    /** The type's notice, then the remaining play time (highlighted) when the server gave one. */
    private CharSequence buildPrompt() {
        // Type 14 gets the real-name notice; every other type gets the limit notice.
        String notice = context.getString(ResourceUtil.getStringId(context, 14 == type
                ? "evvenia_base_antiaddiction_notice_realname"
                : "evvenia_base_antiaddiction_notice_limit"));
        SpannableStringBuilder prompt = new SpannableStringBuilder(notice);
        // A duration of 0 or less adds no remaining-time line at all.
        int minutes = GAAntiAddictionApi.duration;
        if (minutes > 0) {
            prompt.append("\n").append(context.getString(ResourceUtil.getStringId(context, "evvenia_base_antiaddiction_notice_remain")));
            // start is taken after the label is appended, so only the minutes text is colored;
            // with duration 30 the minutes string is formatted with 30 and that whole string gets
            // the span.
            int start = prompt.length();
            prompt.append(context.getString(ResourceUtil.getStringId(context, "evvenia_base_antiaddiction_notice_minutes"), minutes));
            int color = context.getResources().getColor(ResourceUtil.getColorId(context, "evvenia_base_antiaddiction_notice_deep_text"));
            prompt.setSpan(new ForegroundColorSpan(color), start, prompt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return prompt;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Reset after super.dismiss, so both buttons, which close through this method, leave the
        // flag false.
        GAAntiAddictionApi.isShowing = false;
    }
}
