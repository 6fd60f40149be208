/*
 * Shows the privacy consent dialog, but replaces the base button handling so the choice goes to a
 * caller-registered listener instead of a ZTMessage. Agreeing also stores a true flag in shared
 * preferences under GIANT_USER_AGREE_PRIVACY; refusing stores nothing.
 */
package com.quadania.mobileappsdk.sdk.permission;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quadania.mobileappsdk.common.ZTSharedPrefs;

public class GANewPrivateDialog extends GAPrivacyDialog {

    private GAPrivacyResultCallBack gaPrivacyResultCallBack;

    public GANewPrivateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initData() {
        disAgreePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (gaPrivacyResultCallBack != null) gaPrivacyResultCallBack.disagree();

            }
        });
        agreePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The flag is written before agree() runs, so a listener that reads the preference
                // already sees the agreement.
                ZTSharedPrefs.putPair(context, GIANT_USER_AGREE_PRIVACY, true);
                if (gaPrivacyResultCallBack != null) gaPrivacyResultCallBack.agree();
            }
        });
    }

    /**
     * Only one listener is kept, so each call replaces the last one. Passing null is allowed: the
     * click handlers check for it and then only dismiss.
     */
    public void registerLoginCallback(GAPrivacyResultCallBack mGAPrivacyResultCallBack) {
        gaPrivacyResultCallBack = mGAPrivacyResultCallBack;
    }

    public interface GAPrivacyResultCallBack {
        void agree();
        void disagree();
    }
}
