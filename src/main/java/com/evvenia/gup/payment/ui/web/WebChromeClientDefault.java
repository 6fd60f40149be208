/*
 * Replaces the WebView's default JS alert and confirm with non-cancelable AlertDialogs on the
 * given activity. Each dialog answers the waiting JsResult when one of its buttons is pressed.
 * When the activity is null or finishing, the default handling runs instead.
 */
package com.evvenia.gup.payment.ui.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's JS alert and confirm as dialogs on the pay activity.
 */
public class WebChromeClientDefault extends WebChromeClient {

    private final Activity activity;

    public WebChromeClientDefault(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // No dialog is built for a missing or finishing activity; the superclass then decides the
        // result.
        if (activity == null || activity.isFinishing()) {
            return super.onJsAlert(view, url, message, result);
        }
        // Because the dialog is not cancelable, its button is the only way out, and it always
        // confirms the JsResult, which unblocks the page script.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .show();
        // Returning true tells the WebView that the dialog is handled here and the answer will
        // arrive through result.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        if (activity == null || activity.isFinishing()) {
            return super.onJsConfirm(view, url, message, result);
        }
        // The positive button maps to confirm() and the negative one to cancel(), so the page's
        // confirm() call returns true or false accordingly.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                })
                .show();
        return true;
    }
}
