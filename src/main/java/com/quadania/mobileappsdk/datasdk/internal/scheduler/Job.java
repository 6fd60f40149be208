/*
 * Holds a job's type, interval and callback. WrapScheduler reads the type and interval once, when
 * the job is added, but fetches the callback at every run, so replacing the callback later takes
 * effect while changing the interval does not.
 */
package com.quadania.mobileappsdk.datasdk.internal.scheduler;

/**
 * A task for WrapScheduler: run once after the interval, or every interval.
 */
public class Job {

    /** Runs every interval; any other type runs once, one interval after it was added. */
    public static final int TYPE_REPEATING = 0;

    private int jobType = TYPE_REPEATING;
    /**
     * Zero by default, and WrapScheduler rejects a job whose interval is not positive.
     */
    private long intervalMillis;
    private JobScheduledCallback scheduledCallback;

    public Job() {
    }

    public int getJobType() {
        return jobType;
    }

    public void setJobType(int jobType) {
        this.jobType = jobType;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public JobScheduledCallback getScheduledCallback() {
        return scheduledCallback;
    }

    public void setScheduledCallback(JobScheduledCallback scheduledCallback) {
        this.scheduledCallback = scheduledCallback;
    }
}
