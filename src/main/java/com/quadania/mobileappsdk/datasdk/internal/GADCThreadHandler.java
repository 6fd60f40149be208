/*
 * Hands out one scheduled single-thread executor per name. It is created on the first request and
 * then cached in a static map, so work under the same name runs one task at a time in the order it
 * was submitted.
 */
package com.quadania.mobileappsdk.datasdk.internal;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Named single-thread workers, one per name, made once and kept for the process.
 */
public class GADCThreadHandler {

    private static final ConcurrentHashMap<String, ScheduledExecutorService> SUBS =
            new ConcurrentHashMap<String, ScheduledExecutorService>();

    public static ScheduledExecutorService getSub(final String name) {
        // The unlocked read serves the common case. A miss is checked again under the lock, so two
        // callers cannot both create an executor for one name.
        ScheduledExecutorService executor = SUBS.get(name);
        if (executor != null) {
            return executor;
        }
        synchronized (SUBS) {
            executor = SUBS.get(name);
            if (executor == null) {
                executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "GADC" + name);
                        // Daemon threads do not keep the process alive.
                        thread.setDaemon(true);
                        return thread;
                    }
                });
                SUBS.put(name, executor);
            }
            return executor;
        }
    }
}
