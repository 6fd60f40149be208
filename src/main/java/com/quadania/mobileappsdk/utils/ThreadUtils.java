/*
 * Runs Task subclasses on a lazily created shared pool sized to the CPU count and posts exactly
 * one callback to the main looper. executeByCpu hands a task to getCpuPool. Task.run moves its
 * atomic state from NEW to RUNNING, computes in the background and, if the state is still RUNNING,
 * moves it to DONE and posts onSuccess or onFail. cancel and fail race with run through the same
 * state field, so whichever compareAndSet wins decides the single callback.
 */
package com.quadania.mobileappsdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background tasks on a small CPU-sized pool, with results delivered on the main thread.
 */
public final class ThreadUtils {

    private static final String TAG = "ThreadUtils";

    /**
     * Volatile, so the double-checked creation in getCpuPool publishes a fully built pool to other
     * threads.
     */
    private static volatile ThreadPoolExecutor sCpuPool;

    private ThreadUtils() {
    }

    /**
     * Runs the task on the CPU pool. Never throws; a task the pool refuses is reported to its
     * onFail.
     */
    public static <T> void executeByCpu(final Task<T> task) {
        if (task == null) {
            return;
        }
        try {
            getCpuPool().execute(task);
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "executeByCpu: " + e.getMessage());
            // fail acts only while the task is still NEW, so a task cancelled before submission
            // gets onCancel and not also onFail.
            task.fail(e);
        }
    }

    private static ThreadPoolExecutor getCpuPool() {
        ThreadPoolExecutor pool = sCpuPool;
        if (pool == null) {
            synchronized (ThreadUtils.class) {
                pool = sCpuPool;
                if (pool == null) {
                    // One more thread than cores: 8 processors give a fixed pool of 9 threads.
                    int size = Runtime.getRuntime().availableProcessors() + 1;
                    final AtomicInteger count = new AtomicInteger();
                    // The queue is unbounded and the core size equals the maximum, so the pool
                    // never grows past size and queues extra tasks.
                    pool = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "zt-cpu-" + count.incrementAndGet());
                            // Daemon threads do not keep the process alive.
                            t.setDaemon(true);
                            return t;
                        }
                    });
                    // Core threads also exit after 30 idle seconds, so the pool drops to no
                    // threads when unused.
                    pool.allowCoreThreadTimeOut(true);
                    sCpuPool = pool;
                }
            }
        }
        return pool;
    }

    private static void runOnMain(Runnable runnable) {
        // The Handler is bound to the main looper, so the callback runs on the main thread
        // whichever thread posts it.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * A task: doInBackground on the pool, then exactly one of onSuccess, onFail or onCancel on the
     * main thread.
     */
    public abstract static class Task<T> implements Runnable {
        private static final int NEW = 0;
        private static final int RUNNING = 1;
        private static final int DONE = 2;
        private static final int CANCELLED = 3;

        /**
         * Holds NEW, RUNNING, DONE or CANCELLED; every transition is a compareAndSet, so only one
         * of run, cancel and fail can claim the task.
         */
        private final AtomicInteger state = new AtomicInteger(NEW);

        public abstract T doInBackground() throws Throwable;

        public abstract void onSuccess(T result);

        public abstract void onCancel();

        public abstract void onFail(Throwable t);

        @Override
        public void run() {
            // A task that is already running, finished or cancelled is skipped, so a second
            // submission of the same instance does not run doInBackground again.
            if (!state.compareAndSet(NEW, RUNNING)) {
                return;
            }
            try {
                final T result = doInBackground();
                // If cancel moved the state to CANCELLED while doInBackground ran, this
                // compareAndSet fails and the result is dropped; onCancel has already been posted.
                if (state.compareAndSet(RUNNING, DONE)) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(result);
                        }
                    });
                }
            } catch (final Throwable t) {
                if (state.compareAndSet(RUNNING, DONE)) {
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            onFail(t);
                        }
                    });
                }
            }
        }

        /**
         * Cancels a task that has not finished; its result, if any, is dropped and onCancel runs.
         * Does nothing once the task has finished.
         */
        public void cancel() {
            if (state.compareAndSet(NEW, CANCELLED) || state.compareAndSet(RUNNING, CANCELLED)) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onCancel();
                    }
                });
            }
        }

        void fail(final Throwable t) {
            if (state.compareAndSet(NEW, DONE)) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onFail(t);
                    }
                });
            }
        }
    }

    /**
     * A task with default onCancel (nothing) and onFail (log).
     */
    public abstract static class SimpleTask<T> extends Task<T> {
        @Override
        public void onCancel() {
            GiantSDKLog.getInstance().d(TAG, "task cancelled");
        }

        @Override
        public void onFail(Throwable t) {
            GiantSDKLog.getInstance().e(TAG, "task failed: " + t);
        }
    }
}
