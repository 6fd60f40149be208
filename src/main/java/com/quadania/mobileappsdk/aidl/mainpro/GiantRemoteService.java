/*
 * Serves a binder pool from the process the service runs in, so web pages in other processes can
 * reach handlers by code. onBind answers each binding with a BinderPool. Its queryBinder builds a
 * new MainProAidlInterface for code 1, a new ForumAidlInterface for code 2, and returns null for
 * any other code. RemoteWebBinderPool also constructs this BinderPool class directly when it runs
 * inside the service's own process.
 */
package com.quadania.mobileappsdk.aidl.mainpro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evvenia.gup.aidl.interfaces.MainProAidlInterface;
import com.quadania.mobileappsdk.aidl.IBinderPool;
import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.webview.aidl.ForumAidlInterface;

/**
 * Runs in the game's main process and serves the web page processes a binder pool. The handlers
 * it gives out act on the main process's SDK state (IZTLibBase.getInstance().sendMessage ...).
 */
public class GiantRemoteService extends Service {
    private static final String TAG = "GiantRemoteService";

    /** Handler of the account web pages (GiantWebViewActivity). */
    public static final int BINDER_MAIN_PRO = 1;
    /** Handler of the base web pages (GAWebActivity). */
    public static final int BINDER_FORUM = 2;

    @Override
    public IBinder onBind(Intent intent) {
        GiantSDKLog.getInstance().i(TAG, "GiantRemoteService:onBind pid " + android.os.Process.myPid());
        // Each binding gets a fresh pool whose context is this service.
        return new BinderPool(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the system kills an instance that was started, it is not recreated; the service is
        // kept alive by its bindings.
        return START_NOT_STICKY;
    }

    /**
     * The pool itself. RemoteWebBinderPool also uses it directly when it runs in this service's
     * process, so no binding is needed there.
     */
    public static class BinderPool extends IBinderPool.Stub {
        /**
         * The service itself when the pool is served through onBind, or RemoteWebBinderPool's
         * stored context when that class builds the pool directly.
         */
        private final Context context;

        public BinderPool(Context context) {
            this.context = context;
        }

        @Override
        public IBinder queryBinder(int binderCode) {
            // Every call returns a new handler object, so two queries for the same code never
            // share one.
            switch (binderCode) {
                case BINDER_MAIN_PRO:
                    return new MainProAidlInterface(context);
                case BINDER_FORUM:
                    return new ForumAidlInterface(context);
                default:
                    GiantSDKLog.getInstance().e(TAG, "GiantRemoteService:queryBinder unknown code " + binderCode);
                    return null;
            }
        }
    }
}
