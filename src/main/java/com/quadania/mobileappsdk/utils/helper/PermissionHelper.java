/*
 * Requests a runtime permission and reports the answer through one of two listeners. request hops
 * to the main thread and answers at once when the platform version or an existing grant makes
 * asking unnecessary. Otherwise it adds a retained PermissionFragment to the top activity, which
 * asks in onCreate and passes the answer to a shared Callback. Callback's delivered flag makes the
 * listeners fire once, although the fragment's result handler, its onDestroy and the error path
 * can all try to deliver.
 */
package com.quadania.mobileappsdk.utils.helper;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ActivityUtils;
import com.quadania.mobileappsdk.utils.PermissionUtils;

/**
 * Asks for a runtime permission on the top activity through a headless fragment that receives the
 * result itself (the game does not forward onRequestPermissionsResult). Exactly one of the two
 * listeners is called in every case.
 */
public final class PermissionHelper {

    private static final String TAG = "PermissionHelper";
    private static final String FRAGMENT_TAG = "zt_permission_helper";
    /**
     * Marks this helper's request; onRequestPermissionsResult ignores any other code.
     */
    private static final int REQUEST_CODE = 0x5A7;

    public interface OnPermissionGrantedListener {
        void onPermissionGranted();
    }

    public interface OnPermissionDeniedListener {
        void onPermissionDenied();
    }

    private PermissionHelper() {
    }

    /**
     * Requests READ_PHONE_STATE. Granted at once before Android 6 or when already held; denied when
     * there is no activity to ask on.
     */
    public static void requestPhone(final OnPermissionGrantedListener grantedListener,
                                    final OnPermissionDeniedListener deniedListener) {
        request(Manifest.permission.READ_PHONE_STATE, grantedListener, deniedListener);
    }

    private static void request(final String permission, final OnPermissionGrantedListener grantedListener,
                                final OnPermissionDeniedListener deniedListener) {
        // Re-enters request on the main looper, because FragmentManager.executePendingTransactions
        // must be called on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    request(permission, grantedListener, deniedListener);
                }
            });
            return;
        }
        Callback callback = new Callback(grantedListener, deniedListener);
        // Before API 23 permissions are granted at install time, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < 23 || PermissionUtils.isGranted(permission)) {
            callback.deliver(true);
            return;
        }
        Activity activity = ActivityUtils.getTopActivity();
        // A finishing activity is not used to host the fragment; the request is reported as
        // denied.
        if (activity == null || activity.isFinishing()) {
            GiantSDKLog.getInstance().i(TAG, "no activity to request " + permission);
            callback.deliver(false);
            return;
        }
        try {
            PermissionFragment fragment = new PermissionFragment();
            fragment.setRequest(permission, callback);
            FragmentManager fm = activity.getFragmentManager();
            // commitAllowingStateLoss does not throw when the activity has already saved its
            // state. executePendingTransactions attaches the fragment at once, so its onCreate
            // issues the request before this method returns.
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        } catch (Throwable e) {
            GiantSDKLog.getInstance().e(TAG, "request " + permission + " failed: " + e.getMessage());
            // Any failure to add the fragment counts as denied, so the caller still gets an
            // answer.
            callback.deliver(false);
        }
    }

    /**
     * Calls one listener, once.
     */
    static final class Callback {
        private final OnPermissionGrantedListener grantedListener;
        private final OnPermissionDeniedListener deniedListener;
        /**
         * Read and set under this object's lock, so a racing second deliver sees it set.
         */
        private boolean delivered;

        Callback(OnPermissionGrantedListener grantedListener, OnPermissionDeniedListener deniedListener) {
            this.grantedListener = grantedListener;
            this.deniedListener = deniedListener;
        }

        void deliver(boolean granted) {
            synchronized (this) {
                if (delivered) {
                    return;
                }
                // The flag is claimed under the lock and the listeners run after it is released,
                // so the later of two racing calls returns without calling anything.
                delivered = true;
            }
            if (granted) {
                if (grantedListener != null) {
                    grantedListener.onPermissionGranted();
                }
            } else if (deniedListener != null) {
                deniedListener.onPermissionDenied();
            }
        }
    }

    /**
     * Headless fragment that asks once and removes itself when the answer arrives. Kept across
     * configuration changes; if it goes away without an answer, the request counts as denied.
     */
    public static class PermissionFragment extends Fragment {
        private String permission;
        private Callback callback;
        private boolean requested;

        public PermissionFragment() {
        }

        void setRequest(String permission, Callback callback) {
            this.permission = permission;
            this.callback = callback;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // setRetainInstance keeps this instance, with its permission and callback fields,
            // across configuration changes, so a rotation while the dialog is up does not lose the
            // pending request.
            setRetainInstance(true);
            if (callback == null || permission == null) {
                // Restored by the system without a pending request.
                remove();
                return;
            }
            // requested makes this instance ask at most once.
            if (!requested) {
                requested = true;
                requestPermissions(new String[]{permission}, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // An empty grantResults array, which the platform sends when the request is
            // interrupted, counts as denied.
            boolean granted = grantResults != null && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            GiantSDKLog.getInstance().i(TAG, permission + " granted: " + granted);
            // remove only schedules the transaction, so the onDestroy it causes runs later, and
            // its deliver(false) is ignored because this answer has already been delivered.
            remove();
            if (callback != null) {
                callback.deliver(granted);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Reached whenever the fragment is torn down. After an answer this call is ignored;
            // without one, for example when its activity finishes, the request counts as denied.
            if (callback != null) {
                callback.deliver(false);
            }
        }

        private void remove() {
            try {
                FragmentManager fm = getFragmentManager();
                if (fm != null) {
                    fm.beginTransaction().remove(this).commitAllowingStateLoss();
                }
            } catch (Throwable e) {
                GiantSDKLog.getInstance().e(TAG, "remove: " + e.getMessage());
            }
        }
    }
}
