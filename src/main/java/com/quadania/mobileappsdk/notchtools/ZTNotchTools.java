/*
 * Provides a lazily created singleton that puts an activity into full screen with the status bar
 * hidden. On Android 9 and later it also lets content extend into the display cutout along the
 * short edges.
 */
package com.quadania.mobileappsdk.notchtools;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full-screen helper for screens with a display cutout (notch).
 */
public class ZTNotchTools {

    private static volatile ZTNotchTools sFullScreenTools;

    private ZTNotchTools() {
    }

    /**
     * Double-checked locking; the volatile field lets threads that skip the lock see a fully built
     * instance.
     */
    public static ZTNotchTools getFullScreenTools() {
        if (sFullScreenTools == null) {
            synchronized (ZTNotchTools.class) {
                if (sFullScreenTools == null) {
                    sFullScreenTools = new ZTNotchTools();
                }
            }
        }
        return sFullScreenTools;
    }

    /**
     * Full screen without the status bar; on Android 9+ the content also fills the cutout beside
     * the short edges, so no black band is left where the status bar was.
     */
    public void fullScreenDontUseStatus(Activity activity) {
        Window window = activity.getWindow();
        // FLAG_FORCE_NOT_FULLSCREEN would override FLAG_FULLSCREEN, so it is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // layoutInDisplayCutoutMode exists from API 28, and setAttributes writes the change back.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        View decorView = window.getDecorView();
        // OR-ing keeps the existing system UI flags; the layout flags place content beneath the
        // status bar area.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
