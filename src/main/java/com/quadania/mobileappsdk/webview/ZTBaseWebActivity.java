/*
 * Shows one full-screen WebView that is built in code. onCreate reads the launch extras into the
 * protected fields and may fix the orientation. It then gives a secondary process its own WebView
 * data directory, builds and configures the view, calls the otherInit hook, and only then loads
 * loadUrl. The data directory has to be set before any WebView is created, which is why the steps
 * in onCreate run in this order. Navigation goes through overrideUrl: http and https pages stay in
 * the view, and every other scheme is handed to the system as an ACTION_VIEW intent. Back steps
 * through the WebView history before closing, and onDestroy detaches and destroys the view.
 */
package com.quadania.mobileappsdk.webview;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.quadania.mobileappsdk.log.GiantSDKLog;

/**
 * Full-screen WebView page. The view is built in code. Subclasses add their JS objects and may
 * replace loadUrl in otherInit(); the page is loaded after it.
 * Extras: WEB_URL (String), WEB_ISLANDSCAPE (boolean), WEB_GAMEID (String), WEB_FUNCTIONTYPE (String).
 */
public class ZTBaseWebActivity extends Activity {
    private static final String TAG = "ZTBaseWebActivity";

    /**
     * Key of the page address. onCreate only loads a non-empty loadUrl, so if this extra is absent
     * or empty the view stays blank.
     */
    public static final String WEB_URL = "web_url";
    // The next three equal GiantConsts.WebViewUrl's keys, which GiantUtil.gotoWebviewAc puts.
    public static final String WEB_ISLANDSCAPE = "web_islandscape";
    public static final String WEB_GAMEID = "web_gameid";
    public static final String WEB_FUNCTIONTYPE = "web_functiontype";

    /**
     * Created once in onCreate and never replaced. It is null only before onCreate runs, which is
     * why onBackPressed and onDestroy check it.
     */
    protected WebView webView;
    /**
     * Read from WEB_URL before otherInit runs, so a subclass can overwrite it there and onCreate
     * loads the new value.
     */
    protected String loadUrl;
    protected String gameId;
    /** Page kind, sent back when the page closes ({"webType": functionType}). */
    protected String functionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        loadUrl = intent.getStringExtra(WEB_URL);
        gameId = intent.getStringExtra(WEB_GAMEID);
        functionType = intent.getStringExtra(WEB_FUNCTIONTYPE);
        // An absent extra becomes an empty string, so later readers of functionType never see
        // null.
        if (functionType == null) {
            functionType = "";
        }
        // Without this extra the orientation from the manifest is left as it is. With it, true
        // requests sensor landscape and false requests sensor portrait.
        if (intent.hasExtra(WEB_ISLANDSCAPE)) {
            setRequestedOrientation(intent.getBooleanExtra(WEB_ISLANDSCAPE, false)
                    ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Has to run before new WebView. Once a WebView exists in the process, the suffix can no
        // longer be set, and setWebViewDataDirectory catches the resulting throw.
        setWebViewDataDirectory();
        webView = new WebView(this);
        initWebSettings(webView);
        FrameLayout root = new FrameLayout(this);
        root.addView(webView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        // Runs after the view and its clients exist but before the load, so JS objects a subclass
        // adds are in place when the first page starts.
        otherInit();

        GiantSDKLog.getInstance().i(TAG, "ZTBaseWebActivity:loadUrl " + loadUrl);
        if (!TextUtils.isEmpty(loadUrl)) {
            webView.loadUrl(loadUrl);
        }
    }

    /**
     * Hook for subclasses: webView exists and the extras are read; the page is not loaded yet.
     */
    public void otherInit() {
    }

    private void initWebSettings(WebView view) {
        WebSettings settings = view.getSettings();
        // JavaScript and DOM storage are switched on for every page this activity loads. Text
        // without a declared charset is read as UTF-8.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        view.setWebChromeClient(new WebChromeClient());
        view.setWebViewClient(new WebViewClient() {
            // Older Android versions call the String overload, and API 24 and later call the
            // WebResourceRequest one. Both route to overrideUrl so they behave alike.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return overrideUrl(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return overrideUrl(request.getUrl().toString());
            }
        });
    }

    /** http(s) pages stay in this WebView; any other scheme goes to the app that handles it. */
    private boolean overrideUrl(String url) {
        // A null URL returns false, which leaves the WebView to handle it.
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            GiantSDKLog.getInstance().e(TAG, "ZTBaseWebActivity:no app for " + url);
        }
        // Returns true even when no app took the intent, so the WebView never tries to load a
        // non-http URL itself.
        return true;
    }

    /**
     * The web pages run in their own process (manifest). From Android 9 two processes may not share
     * one WebView data directory, so a secondary process takes its own.
     */
    private void setWebViewDataDirectory() {
        // Application.getProcessName and WebView.setDataDirectorySuffix exist only from API 28, so
        // older versions keep the shared directory.
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }
        try {
            String process = Application.getProcessName();
            // The main process has the package's name and keeps the default directory. For
            // example, process "pkg:web" gives suffix "web". A name without ':' has lastIndexOf
            // -1, so the whole name becomes the suffix.
            if (!TextUtils.isEmpty(process) && !process.equals(getPackageName())) {
                WebView.setDataDirectorySuffix(process.substring(process.lastIndexOf(':') + 1));
            }
        } catch (Throwable e) {
            // Already set, or a WebView was used in this process before.
            GiantSDKLog.getInstance().i(TAG, "ZTBaseWebActivity:setDataDirectorySuffix " + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Each Back press goes one page back in the WebView history. The activity closes only when
        // there is no history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // Calling overridePendingTransition right after super.finish replaces the exit animation
        // with none (0, 0).
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // The view is taken out of its parent and stopLoading runs before destroy, all before
        // super.onDestroy.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroy();
    }
}
