/*
 * Builds a dark, rounded spinner box with a caption in code, and overrides setTitle to change that
 * caption. Unlike GAPayLoadingDialog it keeps Dialog's default cancelability, so the back key or
 * an outside touch closes it.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载框：转圈加文字，视图在代码中构建。
 */
public class LoadingDialog extends Dialog {

    /**
     * Created in the constructor and only retitled afterwards; setTitle depends on it being set.
     */
    private final TextView mTitleView;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density + 0.5f);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(padding, padding, padding, padding);
        root.setMinimumWidth((int) (120 * density + 0.5f));
        GradientDrawable bg = new GradientDrawable();
        // #CC000000 is black at alpha 0xCC, about 80% opaque.
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(8 * density);
        root.setBackground(bg);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        root.addView(progressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setText("加载中...");
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // At density 2.0 the caption sits 20 px below the spinner.
        textParams.topMargin = (int) (10 * density + 0.5f);
        root.addView(mTitleView, textParams);

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 转圈下方的文字。
     */
    @Override
    public void setTitle(CharSequence title) {
        // Null or empty titles keep the current caption, which starts as the default;
        // super.setTitle is not called, so the window title is never set.
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }
    }
}
