/*
 * Fragment base for the pay web pages. onCreateView builds a WebView, applies the subclass's
 * optional initializer, creates the PayWebView, and then asks setLayout for either a View or a
 * layout id. onViewCreated passes the root to onBindView. Pause and resume are forwarded to the
 * WebView, which is detached and destroyed together with the view. The base never adds mWebView to
 * the returned layout itself.
 */
package com.evvenia.gup.payment.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.evvenia.gup.payment.ui.web.IWebViewInit;
import com.evvenia.gup.payment.ui.web.PayWebView;
import com.evvenia.gup.payment.ui.web.RouteKeys;

/**
 * 支付页面的Web容器
 * Creates the WebView, lets the subclass configure it through setInitializer() and build the
 * page around it in setLayout(), and tears the WebView down with the view.
 */
public abstract class BaseWeb extends Fragment {

    protected WebView mWebView;
    protected PayWebView mPayWebView;

    public BaseWeb() {
    }

    /**
     * @return the root View, or a layout id as Integer
     */
    public abstract Object setLayout();

    public abstract void onBindView(@Nullable Bundle savedInstanceState, View root);

    @Nullable
    public abstract IWebViewInit setInitializer();

    public WebView getWebView() {
        return mWebView;
    }

    public String getUrl() {
        Bundle args = getArguments();
        // The URL is read from the arguments under the name of RouteKeys.URL; without arguments or
        // without that key, the result is null.
        return args == null ? null : args.getString(RouteKeys.URL.name());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        IWebViewInit init = setInitializer();
        if (init != null) {
            // The initializer may return a different WebView, which then replaces the one created
            // above.
            mWebView = init.initWebViewSettings(mWebView);
            mWebView.setWebViewClient(init.initWebViewClient());
            mWebView.setWebChromeClient(init.initWebChromeClient());
        }
        // Must exist before setLayout() builds the page and before any load reports to it.
        mPayWebView = new PayWebView(getActivity());
        Object layout = setLayout();
        if (layout instanceof View) {
            return (View) layout;
        } else if (layout instanceof Integer) {
            return inflater.inflate((Integer) layout, container, false);
        }
        // Any other return value, including null, fails view creation with this exception.
        throw new ClassCastException("setLayout() must return a View or a layout id");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onBindView(savedInstanceState, view);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // The WebView is removed from its parent before destroy(), so the view tree does not
            // keep holding a destroyed WebView.
            ViewParent parent = mWebView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.destroy();
            // Nulling the field makes a repeated teardown, and the pause and resume guards, skip
            // the destroyed instance.
            mWebView = null;
        }
        super.onDestroyView();
    }
}
