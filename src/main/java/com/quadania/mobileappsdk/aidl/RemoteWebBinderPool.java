/*
 * Lets web page code in any process get handler binders, by code, from GiantRemoteService's pool.
 * getInstance keeps one instance per process, built on the application context. queryBinder asks
 * getBinderPool for a live pool. getBinderPool reuses the cached pool, builds
 * GiantRemoteService.BinderPool directly when this is the service's own process, or else binds to
 * the service and waits on a latch that onServiceConnected releases. A dead or failing pool is
 * cleared from mBinderPool, so the next query repeats the lookup.
 */
package com.quadania.mobileappsdk.aidl;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.quadania.mobileappsdk.aidl.mainpro.GiantRemoteService;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Client side of GiantRemoteService's binder pool, used by the web page activities.
 * queryBinder may block while the service binds (up to CONNECT_TIMEOUT_SECONDS): call it off the
 * main thread, as the web activities do, because the connection is delivered on the main thread.
 */
public class RemoteWebBinderPool {
    private static final String TAG = "RemoteWebBinderPool";
    /**
     * Upper limit on how long a caller thread stays blocked in bindService waiting for
     * onServiceConnected.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = 5;

    private static volatile RemoteWebBinderPool sInstance;

    private final Context mContext;
    /**
     * Written by the connection callbacks and read by caller threads, hence volatile; null means
     * there is no usable pool yet.
     */
    private volatile IBinderPool mBinderPool;
    /**
     * Non-null only while a bindService call is waiting, so a connection arriving outside that
     * window finds no latch to count down.
     */
    private volatile CountDownLatch mConnectLatch;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Binding happens only from a process other than the service's, so this normally
            // yields a Proxy.
            mBinderPool = IBinderPool.Stub.asInterface(service);
            GiantSDKLog.getInstance().i(TAG, "RemoteWebBinderPool:onServiceConnected " + (mBinderPool != null));
            CountDownLatch latch = mConnectLatch;
            if (latch != null) {
                latch.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            GiantSDKLog.getInstance().i(TAG, "RemoteWebBinderPool:onServiceDisconnected");
            // Clearing the pool makes the next queryBinder bind again instead of using a dead
            // binder.
            mBinderPool = null;
        }
    };

    private RemoteWebBinderPool(Context context) {
        // The application context keeps the process-wide singleton from holding on to an activity;
        // a context that has no application context is kept as given.
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public static RemoteWebBinderPool getInstance(Context context) {
        // Double-checked locking on the volatile field creates a single instance per process; the
        // context passed in later calls is ignored.
        if (sInstance == null) {
            synchronized (RemoteWebBinderPool.class) {
                if (sInstance == null) {
                    sInstance = new RemoteWebBinderPool(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * @param binderCode 1 = MainProAidlInterface, 2 = ForumAidlInterface
     * @return the handler's binder, or null when the service cannot be reached
     */
    public IBinder queryBinder(int binderCode) {
        IBinderPool pool = getBinderPool();
        if (pool == null) {
            GiantSDKLog.getInstance().e(TAG, "RemoteWebBinderPool:queryBinder no binder pool, code " + binderCode);
            return null;
        }
        try {
            return pool.queryBinder(binderCode);
        } catch (RemoteException e) {
            GiantSDKLog.getInstance().e(TAG, "RemoteWebBinderPool:queryBinder " + e.getMessage());
            // Forgetting the pool after a failed call makes getBinderPool look it up again next
            // time.
            mBinderPool = null;
            return null;
        }
    }

    /**
     * synchronized so two callers never bind at the same time; the second waits and then finds the
     * pool the first one obtained.
     */
    private synchronized IBinderPool getBinderPool() {
        IBinderPool pool = mBinderPool;
        // A pool whose serving process has died fails isBinderAlive and is replaced.
        if (pool != null && pool.asBinder().isBinderAlive()) {
            return pool;
        }
        mBinderPool = null;
        if (isServiceProcess()) {
            // Same process as the service: its pool works without binding.
            mBinderPool = new GiantRemoteService.BinderPool(mContext);
            return mBinderPool;
        }
        // After a refused or timed-out bind, mBinderPool is still null, so queryBinder returns
        // null.
        bindService();
        return mBinderPool;
    }

    private void bindService() {
        // The latch is published before bindService, so a connection delivered immediately can
        // already count it down.
        CountDownLatch latch = new CountDownLatch(1);
        mConnectLatch = latch;
        try {
            Intent intent = new Intent(mContext, GiantRemoteService.class);
            if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
                GiantSDKLog.getInstance().e(TAG, "RemoteWebBinderPool:bindService refused");
                // The platform expects unbindService to be called even when bindService returns
                // false.
                mContext.unbindService(mConnection);
                return;
            }
            // If this runs on the main thread, onServiceConnected cannot run until the wait ends,
            // so the bind times out after 5 seconds.
            if (!latch.await(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                GiantSDKLog.getInstance().e(TAG, "RemoteWebBinderPool:bindService timed out");
                // A timed-out bind is undone, and mBinderPool stays null.
                mContext.unbindService(mConnection);
            }
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "RemoteWebBinderPool:bindService " + e.getMessage());
        } finally {
            // Cleared on every exit path, so onServiceConnected does not count down a latch that
            // nobody is waiting on.
            mConnectLatch = null;
        }
    }

    /** True when this process is the one GiantRemoteService is declared to run in. */
    private boolean isServiceProcess() {
        try {
            ServiceInfo info = mContext.getPackageManager()
                    .getServiceInfo(new ComponentName(mContext, GiantRemoteService.class), 0);
            String current = currentProcessName();
            // ServiceInfo.processName is the process the manifest gives the service, or the
            // package name when none is set; if the current process name is unknown, this counts
            // as another process and a bind follows.
            return current != null && current.equals(info.processName);
        } catch (PackageManager.NameNotFoundException e) {
            GiantSDKLog.getInstance().e(TAG, "RemoteWebBinderPool: GiantRemoteService is not declared in the manifest");
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    private String currentProcessName() {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        // Finds this process in the running list by pid; if it is missing, the result is null.
        int pid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == pid) {
                return process.processName;
            }
        }
        return null;
    }
}
