/*
 * Checks whether any installed activity can handle a URL in Android intent-URI form by parsing it
 * into an Intent and asking the package manager which default activities match it.
 */
package com.quadania.mobileappsdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.net.URISyntaxException;
import java.util.List;

/**
 * Whether some app can open a non-web URL (alipays://, weixin://, intent://...).
 */
public class SchemeUtil {

    /**
     * @return true when the URL, parsed as Router starts it, resolves to at least one activity;
     * false on a parse error
     */
    public static boolean isValidForScheme(Context context, String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            List<ResolveInfo> activities = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return activities != null && !activities.isEmpty();
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
