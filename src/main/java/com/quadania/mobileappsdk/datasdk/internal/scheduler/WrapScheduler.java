/*
 * Keeps one process-wide scheduler with a single daemon thread. addJob wraps each job's callback
 * and schedules it either once or at a fixed rate. All jobs share that thread, so a slow callback
 * delays every other job.
 */
package com.quadania.mobileappsdk.datasdk.internal.scheduler;

import android.content.Context;

import com.quadania.mobileappsdk.datasdk.internal.GADCLog;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs jobs in this process on a background thread, while the process lives. (The system job
 * scheduler is not used: it would need a service entry and allows no period under 15 minutes.)
 */
public class WrapScheduler {

    private static volatile WrapScheduler instance;

    private final Context context;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "GADC-scheduler");
            thread.setDaemon(true);
            return thread;
        }
    });

    private WrapScheduler(Context context) {
        // Only the context from the first getInstance call is kept; later calls return the same
        // instance and ignore their argument.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static WrapScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (WrapScheduler.class) {
                if (instance == null) {
                    instance = new WrapScheduler(context);
                }
            }
        }
        return instance;
    }

    /**
     * Schedules the job; the first run is one interval from now.
     */
    public void addJob(final Job job) {
        if (job == null || job.getScheduledCallback() == null || job.getIntervalMillis() <= 0) {
            GADCLog.e("WrapScheduler: job without callback or interval");
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Throwables are caught because the executor never runs a periodic task again once
                // it has thrown.
                try {
                    job.getScheduledCallback().onJobScheduled(context, job);
                } catch (Throwable e) {
                    GADCLog.e(e, "WrapScheduler: job error");
                }
            }
        };
        long interval = job.getIntervalMillis();
        if (job.getJobType() == Job.TYPE_REPEATING) {
            // Example: an interval of 60000 runs the job at about 60 s, 120 s and 180 s. A run
            // that overruns delays the next one, and runs never overlap.
            executor.scheduleAtFixedRate(task, interval, interval, TimeUnit.MILLISECONDS);
        } else {
            executor.schedule(task, interval, TimeUnit.MILLISECONDS);
        }
    }
}
