/*
 * Gives IZTLibBase a method that passes a notification request to the push plugin by reflection,
 * so the SDK builds and runs without that plugin.
 */
package com.quadania.mobileappsdk.common;

import android.support.annotation.Keep;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ReflectUtils;
import com.quadania.mobileappsdk.utils.constant.PackageConstants;

import java.util.Map;

/**
 * Superclass of IZTLibBase for calls that go straight to an optional plugin.
 */
@Keep
public abstract class IZTLibBaseExtend {

    public IZTLibBaseExtend() {
    }

    /**
     * Schedules a local notification through the push plugin (keys msgId, title, content, date,
     * hour, minute, ringRaw, customContent). Nothing happens when the push plugin is absent.
     */
    public void bindLocalNotification(Map<String, String> extra) {
        try {
            // Calls the plugin's getInstance and then addLocalNotification with the map unchanged;
            // a missing class or method, or an error inside the plugin, is caught and only logged.
            ReflectUtils.reflect(PackageConstants.PLUGIN_PUSH)
                    .method("getInstance")
                    .method("addLocalNotification", extra);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().i("IZTLibBaseExtend", "bindLocalNotification: push plugin unavailable: " + e.getMessage());
        }
    }
}
