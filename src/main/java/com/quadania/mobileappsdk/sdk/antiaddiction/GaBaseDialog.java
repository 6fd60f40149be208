/*
 * Base dialog that adds an optional bottom decoration: subclasses call initBottomBg or
 * initBottomSmallBg after their layout is set, and both paint the same view id with a different
 * drawable.
 */
package com.quadania.mobileappsdk.sdk.antiaddiction;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.log.GiantSDKLog;

/**
 * Base of the anti-addiction, real-name and privacy dialogs. Sets no content: subclasses request
 * window features in their constructors and set their layout in onCreate.
 */
public class GaBaseDialog extends Dialog {
    private static final String TAG = "GaBaseDialog";

    /** Optional view of a layout that carries the bottom decoration. */
    private static final String BOTTOM_BG_ID = "evvenia_base_id_bottom_bg";
    private static final String BOTTOM_BG_DRAWABLE = "evvenia_base_drawable_bottom_bg";
    private static final String BOTTOM_SMALL_BG_DRAWABLE = "evvenia_base_drawable_bottom_small_bg";

    public GaBaseDialog(Context context) {
        super(context);
    }

    /** Large bottom decoration; call after setContentView. Does nothing when the view or drawable is missing. */
    protected void initBottomBg() {
        setBottomBackground(BOTTOM_BG_DRAWABLE);
    }

    /** Small bottom decoration; call after setContentView. Does nothing when the view or drawable is missing. */
    protected void initBottomSmallBg() {
        setBottomBackground(BOTTOM_SMALL_BG_DRAWABLE);
    }

    private void setBottomBackground(String drawableName) {
        try {
            Context context = getContext();
            // An id of 0 is treated as a missing resource, so a layout or resource set without the
            // decoration is skipped rather than failing.
            int viewId = ResourceUtil.getId(context, BOTTOM_BG_ID);
            int drawableId = ResourceUtil.getDrawableId(context, drawableName);
            if (viewId == 0 || drawableId == 0) {
                return;
            }
            // findViewById returns null when the current layout lacks the view, for example when
            // called before setContentView.
            View bottom = findViewById(viewId);
            if (bottom != null) {
                bottom.setBackgroundResource(drawableId);
            }
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "GaBaseDialog:setBottomBackground " + e.getMessage());
        }
    }
}
