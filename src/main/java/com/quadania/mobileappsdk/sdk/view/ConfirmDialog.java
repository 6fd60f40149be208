/*
 * Builds a white, rounded message box with one OK button entirely in code and keeps it open until
 * that button is pressed. The button dismisses the dialog first and then calls the callback if one
 * was set; setDialogCallback may be called any time before the tap, because the field is read at
 * click time.
 */
package com.quadania.mobileappsdk.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框：一段文字和一个确定按钮。点击确定先关闭，再通知回调。视图在代码中构建。
 */
public class ConfirmDialog extends Dialog {

    public interface ConfirmDialogCallback {
        void onClick(View v);
    }

    private ConfirmDialogCallback mCallback;

    public ConfirmDialog(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to px with rounding: at density 2.0, 20 dp is 40 px, and the bottom padding
        // is half of that, 20 px.
        int padding = (int) (20 * density + 0.5f);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding / 2);
        // At density 3.0 the minimum width is 780 px (260 * 3 + 0.5, truncated).
        root.setMinimumWidth((int) (260 * density + 0.5f));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        root.setBackground(bg);

        TextView messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#333333"));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText(message);
        root.addView(messageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button okButton = new Button(context);
        okButton.setText("确定");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the callback, so a callback that shows another dialog does
                // so after this one has begun closing.
                dismiss();
                if (mCallback != null) {
                    mCallback.onClick(v);
                }
            }
        });
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = padding / 2;
        root.addView(okButton, buttonParams);

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Not cancelable by the back key or an outside touch, so the OK button is the only way
        // out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setDialogCallback(ConfirmDialogCallback callback) {
        mCallback = callback;
    }
}
