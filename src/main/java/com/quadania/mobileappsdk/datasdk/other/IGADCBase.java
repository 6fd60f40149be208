/*
 * Exposes one shared instance whose hooks all do nothing.
 */
package com.quadania.mobileappsdk.datasdk.other;

import android.app.Activity;

/**
 * Extension point of the data SDK: it is told of every event logged and of the activity
 * lifecycle. It does nothing.
 */
public class IGADCBase {

    /**
     * getInstance always returns this base object; the protected constructor allows subclasses,
     * but none of them is returned here.
     */
    private static final IGADCBase instance = new IGADCBase();

    protected IGADCBase() {
    }

    public static IGADCBase getInstance() {
        return instance;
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
