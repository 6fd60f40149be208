/*
 * Holds the one static executor that runs the data SDK's background work in order.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The data SDK's serial worker. Events, file writes and uploads all run on it, one at a time in
 * the order they were handed in, so a file is never written and uploaded at the same time.
 */
public class GADCThreadPool {

    public static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "GADC-serial");
            // The thread is a daemon, and the executor's queue has no bound, so tasks handed in
            // faster than they run simply wait.
            thread.setDaemon(true);
            return thread;
        }
    });
}
