/*
 * Runs the main thread's message loop itself, so that an exception thrown by any message handler
 * is caught here rather than ending the app uncaught. install posts this runnable to the main
 * handler; when it runs, it looks up MessageQueue.next and Message.target through reflection, then
 * takes and dispatches each message in its own loop. uninstall queues a message tagged with the
 * EXIT object, which ends the loop and hands control back to the Looper.loop that called run. When
 * an exception is caught, uncaughtException collects the stack trace, recent log lines and memory
 * figures, reports them through an analytics class looked up by name, passes the exception on to
 * the default handler and then kills the process.
 */
package com.quadania.mobileappsdk.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.log.GiantSDKLog;
import com.quadania.mobileappsdk.utils.ReflectUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZTSafeLooper implements Runnable, Thread.UncaughtExceptionHandler {
    /**
     * A sentinel compared by identity with msg.obj, so no other message can be mistaken for the
     * exit signal.
     */
    private static final Object EXIT = new Object();
    /**
     * Set only while run's loop is active on that thread, which lets isSafe and the re-entry check
     * tell whether the loop is active.
     */
    private static final ThreadLocal<ZTSafeLooper> RUNNINGS = new ThreadLocal<>();
    /**
     * Bound to the main looper, so install and uninstall queue their messages on the main thread
     * whichever thread calls them.
     */
    private static       Handler        handler = new Handler(Looper.getMainLooper());
    private static Thread.UncaughtExceptionHandler defaultExceptionHandler;

    private static final String TAG = "ZTSafeLooper";

    public static void install() {
        // Removes any pending exit message first, so an uninstall queued earlier cannot end the
        // loop that this call starts.
        handler.removeMessages(0, EXIT);
        ZTSafeLooper looper = new ZTSafeLooper();
        handler.post(looper);
    }

    public static void installWithUploadUrl(Application app, String uploadUrl) {
        install();
    }

    public static void uninstallDelay(long millis) {
        // Only one exit message is ever pending. For example, uninstallDelay(5000) followed by
        // uninstallDelay(0) cancels the first and ends the loop as soon as possible.
        handler.removeMessages(0, EXIT);
        handler.sendMessageDelayed(handler.obtainMessage(0, EXIT), millis);
    }

    public static void uninstall() {
        uninstallDelay(0);
    }

    public static boolean isSafe() {
        return RUNNINGS.get() != null;
    }

    @Override
    public void run() {
        // A second install while the loop is running is dispatched by this same loop; returning
        // here avoids starting a nested loop.
        if (RUNNINGS.get() != null) {
            return;
        }
        Method next;
        Field target;
        try {
            Method m = MessageQueue.class.getDeclaredMethod("next");
            m.setAccessible(true);
            next = m;

            Field f = Message.class.getDeclaredField("target");
            f.setAccessible(true);
            target = f;
        } catch (Throwable ignored) {
            return;
        }

        RUNNINGS.set(this);

        MessageQueue queue = Looper.myQueue();
        // Clears the calling identity before dispatching, as the standard Looper.loop also does.
        Binder.clearCallingIdentity();

        // Drain the main queue manually so exceptions thrown by handlers can be caught
        try {
            for (; ; ) {
                Message msg = (Message) next.invoke(queue);
                // next returns null when the queue is quitting, which ends this loop.
                if (msg == null) {
                    break;
                } else if (msg.obj == EXIT) {
                    break;
                } else {
                    // The target handler is read through reflection, and every message is
                    // dispatched through it.
                    Handler h = (Handler) target.get(msg);
                    h.dispatchMessage(msg);
                    // Messages are recycled here only when SDK_INT is below 20.
                    if (Build.VERSION.SDK_INT < 20) {
                        msg.recycle();
                    }
                }
            }
        } catch (Exception e) {
            Throwable ex = e;
            // Method.invoke wraps anything thrown inside next in an InvocationTargetException, so
            // the cause is unwrapped. Exceptions from dispatchMessage arrive unwrapped, because
            // that call is made directly.
            if (e instanceof InvocationTargetException) {
                ex = ((InvocationTargetException) e).getCause();
                if (ex == null) {
                    ex = e;
                }
            }
            uncaughtException(Thread.currentThread(), ex);
        }
        // Reached after an exit message or a null from next, and clears the marker so isSafe
        // returns false again.
        RUNNINGS.set(null);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Map<String, Object> crashMap = new HashMap<String, Object>();
        try {
            // Concatenating with "" turns a null message into the text "null" instead of failing.
            String msg = "" + e.getMessage();
            GiantSDKLog.getInstance().e(msg);
            String title = t.getName() + "---" + e.getMessage();
            crashMap.put("stack_trace", parseStackTrace(title, e));
            crashMap.put("logcat", parseLogCatBuffer());
        } catch (Throwable ex) {

        }

        //记录内存信息
        try {
            ActivityManager activityManager = (ActivityManager) IZTLibBase.getInstance().mActivity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryClass();

            // Converts bytes to MiB, for example 268435456 / 1048576 = 256.0.
            float maxMemoryCount = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));
            float totalMemoryCount = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));
            float freeMemoryCount = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024));

            crashMap.put("maxMem", maxMemoryCount);
            crashMap.put("totalMem", totalMemoryCount);
            crashMap.put("freeMem", freeMemoryCount);
        } catch (Throwable ex) {

        }

        try {
            // The analytics class is looked up by name, so there is no compile-time dependency on
            // it; if it is absent, the failure is caught and printed.
            ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                    .method("instance", IZTLibBase.getInstance().mActivity)
                    .method("event", "pt.5001", map2Json(crashMap).toString(), 1, true);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }

        try {
            ReflectUtils.reflect("com.quadania.mobileappsdk.datasdk.api.GADCSDKApi")
                    .method("instance", IZTLibBase.getInstance().mActivity)
                    .method("logDeactivateApp", IZTLibBase.getInstance().mActivity);
        } catch (Throwable ex) {

        }

        // Passes the exception to the current default handler as well, so it still sees the crash.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (null != defaultExceptionHandler) {
            Log.d(TAG, "androidExceptionHandler|uncaughtException: Hp ");
            try {
                defaultExceptionHandler.uncaughtException(t, e);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        try {
            // Waits 800 ms, then kills this process; System.exit follows in case the kill call
            // returns.
            Thread.sleep(800);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Throwable ignored) {}
    }

    private String parseStackTrace(String msg, Throwable e) {
        final Writer      result      = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);


        if (null != msg && !TextUtils.isEmpty(msg)) {
            printWriter.println(msg);
        }

        // Walks the cause chain from the outermost exception inward and prints each link's trace
        // after the optional title line.
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            cause.printStackTrace(printWriter);
        }
        String stacktraceAsString = result.toString();
        printWriter.close();
        return stacktraceAsString;
    }

    /**
     * Returns the public fields of Build at the top level, with Build.VERSION's fields nested
     * under "VERSION".
     */
    private JSONObject parseBuild() throws JSONException {

        final JSONObject root = new JSONObject();

        collectConstants(Build.class, root);

        final JSONObject subRoot = new JSONObject();
        collectConstants(Build.VERSION.class, subRoot);
        root.put("VERSION", subRoot);
        return root;
    }

    private static void collectConstants(final Class<?> someClass, final JSONObject container) {

        for (Field f : someClass.getFields()) {
            try {
                // get(null) works only for static fields; instance fields throw and are skipped,
                // as are null values.
                final Object value = f.get(null);
                if (null != value) {
                    if (f.getType().isArray()) {
                        // The cast assumes an object array; a primitive array throws
                        // ClassCastException, which is caught, so that field is left out.
                        container.put(f.getName(), new JSONArray(Arrays.asList((Object[])value)));
                    } else {
                        container.put(f.getName(), value);
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    private String buildReportId() {
        return UUID.randomUUID().toString();
    }

    private String parseLogCatBuffer() throws IOException {
        // Reads the last 100 lines of the main log buffer. An IOException is passed to the caller,
        // where uncaughtException catches it.
        String cmd = "logcat -b main -t 100";
        Process process = Runtime.getRuntime().exec(cmd);
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 8192);
        try {
            List<String> buffer = new LinkedList<>();
            for (; ; ) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                } else {
                    buffer.add(line);
                }
            }
            return TextUtils.join("\n", buffer);
        } finally {
            reader.close();
        }
    }

    public static JSONObject map2Json(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject();
        for (String key : map.keySet()) {
            try {
                // JSONObject.put rejects values such as NaN or infinite numbers; such an entry is
                // printed and left out while the rest are kept.
                jsonObject.put(key, map.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
