/*
 * Builds the view tree around a payment WebView: a white RelativeLayout that the WebView fills, a
 * small centred loading spinner over it, and a hidden retry panel whose button reloads the same
 * WebView. The PayWebView instance only holds the context and the spinner and panel it creates.
 * initView must be called before getLoadingBar or getRetryLayout, which return null until then,
 * and callers show or hide those two views themselves.
 */
package com.evvenia.gup.payment.ui.web;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.utils.DipUtils;

public class PayWebView extends View {

    private ProgressBar loadingBar;
    private Context mContext;
    private LinearLayout retryLayout;

    public PayWebView(Context context) {
        super(context);
        mContext = context;
    }

    public PayWebView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public PayWebView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Returns the new container rather than this view; a second call builds another tree and the
     * getters then point at the newer one. The WebView is added as a child, so it must not already
     * have a parent, or Android throws.
     */
    public View initView(final WebView webView) {
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        relativeLayout.setBackgroundColor(Color.WHITE);
        webView.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.addView(webView,layoutParams);
        loadingBar = new ProgressBar(mContext);
        // The spinner is a fixed 20 dp square converted to pixels and centred over the page.
        RelativeLayout.LayoutParams loadingBarParam = new RelativeLayout.LayoutParams(DipUtils.dip2px(20,mContext),DipUtils.dip2px(20,mContext));
        loadingBarParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingBar.setIndeterminateDrawable(mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext,"evvenia_pay_drawable_pgload")));
        relativeLayout.addView(loadingBar,loadingBarParam);

        retryLayout = new LinearLayout(mContext);
        retryLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView ivDraw = new ImageView(mContext);
        retryLayout.addView(ivDraw);
        TextView tvNetError = new TextView(mContext);
        tvNetError.setTextSize(14);
        tvNetError.setTextColor(Color.parseColor("#424243"));
        LinearLayout.LayoutParams stateTextParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        stateTextParam.topMargin = DipUtils.dip2px(18,mContext);
        stateTextParam.bottomMargin = DipUtils.dip2px(20,mContext);
        retryLayout.addView(tvNetError,stateTextParam);
        Button btnRetry = new Button(mContext);
        btnRetry.setTextSize(16);
        btnRetry.setTextColor(Color.parseColor("#878788"));
        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(DipUtils.dip2px(142,mContext),DipUtils.dip2px(46,mContext));
        btnParam.gravity = Gravity.CENTER;
        retryLayout.addView(btnRetry,btnParam);
        // The retry panel is centred and starts GONE, so only the page and spinner show until a
        // caller reveals it.
        RelativeLayout.LayoutParams netLayoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        netLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(retryLayout,netLayoutParam);
        retryLayout.setVisibility(GONE);
        //重试按钮处理
        btnRetry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the WebView's current page; the panel is not hidden here.
                webView.reload();
            }
        });
        tvNetError.setText(ResourceUtil.getStringForResName(mContext,"evvenia_pay_string_btn_neterror"));
        btnRetry.setText(ResourceUtil.getStringForResName(mContext,"evvenia_pay_string_btn_retry"));
        return relativeLayout;
    }

    public ProgressBar getLoadingBar() {
        return loadingBar;
    }

    public LinearLayout getRetryLayout() {
        return retryLayout;
    }
}
