/*
 * Keeps a process-wide handle to the application and a list of SDK activities so they can be
 * closed together. onCreate publishes the instance and initialises Utils. addActivity records
 * activities through weak references. clearActivity empties the list and finishes whatever is
 * still alive. Both methods lock on the instance, so registering and clearing from different
 * threads see a consistent list.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.Application;

import com.quadania.mobileappsdk.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Application for games that use the SDK's screens: the game's manifest names it (or the game's
 * Application extends it). It tracks the SDK's activities so a finished login can close them all.
 */
public class ZTBaseApplication extends Application {

    /**
     * Set in onCreate and stays null when the manifest names a different Application class.
     */
    private static ZTBaseApplication sInstance;

    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    /**
     * The running instance, or null when the game's Application is not this class.
     */
    public static ZTBaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Utils.init(this);
    }

    /**
     * Tracks an SDK activity (weakly, so a destroyed activity is not kept).
     */
    public synchronized void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Walking the list backwards lets remove(i) drop cleared references without skipping
        // entries; finding the same activity already in the list ends the call, so duplicates are
        // never added.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null) {
                activities.remove(i);
            } else if (a == activity) {
                return;
            }
        }
        activities.add(new WeakReference<Activity>(activity));
    }

    /**
     * Finishes every tracked activity and forgets them.
     */
    public void clearActivity() {
        List<WeakReference<Activity>> copy;
        synchronized (this) {
            // The list is copied and emptied under the lock, and the activities are finished
            // outside it, so no lock is held while activity code runs.
            copy = new ArrayList<WeakReference<Activity>>(activities);
            activities.clear();
        }
        for (WeakReference<Activity> ref : copy) {
            Activity a = ref.get();
            // Activities that are already finishing are skipped, so finish is not requested twice.
            if (a != null && !a.isFinishing()) {
                a.finish();
            }
        }
    }
}
