/*
 * Holds the process Application and an ordered list of live activities, kept current by lifecycle
 * callbacks registered in init. Created, started and resumed events move an activity to the end of
 * the list and a destroy event removes it, so the end is the most recently active activity.
 * getTopActivity and getActivityList read the list under the same lock. getApp stays null and no
 * activity is tracked until init has run.
 */
package com.quadania.mobileappsdk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the Application and a stack of the app's live activities (for ActivityUtils).
 */
public final class Utils {

    /**
     * Set only by init; CALLBACKS is registered on this Application.
     */
    private static Application sApp;

    /**
     * Oldest first. Every access synchronizes on this list, because lifecycle callbacks and
     * callers on other threads both use it.
     */
    private static final LinkedList<Activity> ACTIVITIES = new LinkedList<Activity>();

    private static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            moveToTop(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            moveToTop(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            moveToTop(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (ACTIVITIES) {
                ACTIVITIES.remove(activity);
            }
        }
    };

    private Utils() {
    }

    /**
     * Keeps the context's Application and tracks its activities from now on. An Activity passed
     * here (already created, so its creation was not seen) goes on top of the stack.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // When getApplicationContext is not an Application, the context itself is used if it is
        // one; otherwise no callbacks are registered, but an Activity is still recorded below.
        Application app = appContext instanceof Application ? (Application) appContext
                : context instanceof Application ? (Application) context : null;
        if (app != null) {
            synchronized (Utils.class) {
                // A repeated init with the same Application changes nothing, so the callbacks are
                // never registered twice. A different Application unregisters the old callbacks
                // and forgets the old activities.
                if (sApp != app) {
                    if (sApp != null) {
                        sApp.unregisterActivityLifecycleCallbacks(CALLBACKS);
                    }
                    synchronized (ACTIVITIES) {
                        ACTIVITIES.clear();
                    }
                    sApp = app;
                    app.registerActivityLifecycleCallbacks(CALLBACKS);
                }
            }
        }
        if (context instanceof Activity) {
            moveToTop((Activity) context);
        }
    }

    /**
     * The Application given to init, or null before init.
     */
    public static Application getApp() {
        return sApp;
    }

    /**
     * The most recently created, started or resumed live activity that is not finishing, else the
     * most recent one; null when there is none.
     */
    static Activity getTopActivity() {
        synchronized (ACTIVITIES) {
            // Scans from newest to oldest: for [A, B] with B finishing, A is returned; if both are
            // finishing, the fallback returns B as the last one.
            for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
                Activity a = ACTIVITIES.get(i);
                if (!a.isFinishing()) {
                    return a;
                }
            }
            return ACTIVITIES.isEmpty() ? null : ACTIVITIES.getLast();
        }
    }

    /**
     * The tracked activities, oldest first.
     */
    static List<Activity> getActivityList() {
        synchronized (ACTIVITIES) {
            return new ArrayList<Activity>(ACTIVITIES);
        }
    }

    private static void moveToTop(Activity activity) {
        synchronized (ACTIVITIES) {
            // Repeated events for the current top, such as started after created, return early and
            // skip the linear remove.
            if (!ACTIVITIES.isEmpty() && ACTIVITIES.getLast() == activity) {
                return;
            }
            ACTIVITIES.remove(activity);
            ACTIVITIES.addLast(activity);
        }
    }
}
