/*
 * Called on the scheduler's thread with the scheduler's stored context and the job itself.
 */
package com.quadania.mobileappsdk.datasdk.internal.scheduler;

import android.content.Context;

/**
 * Run each time a job's time has come.
 */
public interface JobScheduledCallback {

    void onJobScheduled(Context context, Job job);
}
