/*
 * Converts dp to pixels, rounded to nearest: 16 dp at density 2.75 is 44 + 0.5 = 44.5, truncated
 * to 44.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;

/**
 * Density conversion.
 */
public final class DipUtils {

    private DipUtils() {
    }

    public static int dip2px(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
