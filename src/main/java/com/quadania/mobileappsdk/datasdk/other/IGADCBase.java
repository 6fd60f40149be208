package com.quadania.mobileappsdk.datasdk.other;

import android.app.Activity;

/**
 * Extension point of the data SDK: it is told of every event logged and of the activity
 * lifecycle. The default does nothing; another plugin installs its own with setInstance.
 */
public class IGADCBase {

    private static volatile IGADCBase instance = new IGADCBase();

    protected IGADCBase() {
    }

    public static IGADCBase getInstance() {
        return instance;
    }

    /**
     * Installs a listener; null puts the default (no-op) one back.
     */
    public static void setInstance(IGADCBase base) {
        instance = base == null ? new IGADCBase() : base;
    }

    public void onGAEvent(String eventId, String eventData) {
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
