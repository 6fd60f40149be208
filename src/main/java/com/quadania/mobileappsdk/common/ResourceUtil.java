/*
 * Turns a resource name and a type into a resource id of the running app's package at run time.
 * Every typed getter goes through getIdentifier, and getStringForResName also reads the string's
 * text.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.text.TextUtils;

/**
 * Finds resources by name in the app's package (the SDK has no R class of its own). Every lookup
 * returns 0 when the resource is absent and never throws.
 */
public class ResourceUtil {

    private ResourceUtil() {
    }

    public static int getId(Context ctx, String name) {
        return getIdentifier(ctx, name, "id");
    }

    public static int getLayoutId(Context ctx, String name) {
        return getIdentifier(ctx, name, "layout");
    }

    public static int getStringId(Context ctx, String name) {
        return getIdentifier(ctx, name, "string");
    }

    public static int getDrawableId(Context ctx, String name) {
        return getIdentifier(ctx, name, "drawable");
    }

    public static int getColorId(Context ctx, String name) {
        return getIdentifier(ctx, name, "color");
    }

    public static int getStyleId(Context ctx, String name) {
        return getIdentifier(ctx, name, "style");
    }

    /**
     * The text of the named string resource, or "" when it does not exist.
     */
    public static String getStringForResName(Context ctx, String name) {
        // An id of 0 from the lookup means no such string exists, so reading the text is skipped.
        int id = getStringId(ctx, name);
        if (id == 0) {
            return "";
        }
        try {
            return ctx.getString(id);
        } catch (Throwable e) {
            return "";
        }
    }

    private static int getIdentifier(Context ctx, String name, String type) {
        // A null context, or a null or empty name, gives 0 without touching resources.
        if (ctx == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        try {
            // Searches only the app's own package, so the name must exist there exactly; for
            // example, type layout with the name evvenia_gup_layout_index_two.
            return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
        } catch (Throwable e) {
            return 0;
        }
    }
}
