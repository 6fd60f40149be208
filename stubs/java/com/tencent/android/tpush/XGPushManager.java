// Stand-in for the Tencent push SDK (com.tencent.android.tpush), which no package registry serves.
// No push server is behind it. Registration makes the device token from the package name and
// ANDROID_ID; tags and local notifications it is handed are kept (static getters let tests read
// them); results and messages reach the app's XGPushBaseReceiver as broadcasts; callbacks run on
// the main looper.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class XGPushManager {

    private static volatile String token;
    private static final Set<String> tags = new LinkedHashSet<String>();
    private static final List<PendingLocal> localNotifications = new ArrayList<PendingLocal>();
    // ids for local notifications handed in without one
    private static final AtomicLong localIds = new AtomicLong(0);

    /** A local notification waiting for its time, with the task that shows it. */
    private static final class PendingLocal {
        final XGLocalMessage message;
        final Handler handler;
        final Runnable show;

        PendingLocal(XGLocalMessage message, Handler handler, Runnable show) {
            this.message = message;
            this.handler = handler;
            this.show = show;
        }
    }

    /**
     * Registers this device: the token is the SHA-1 of "package:ANDROID_ID". The callback gets
     * onSuccess(token, 0) on the main looper, and the receiver gets the register result.
     */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        // Registration here needs no network and fails only when the context is null; the Tencent
        // SDK registers with its push service and can report failure through onFail.
        Handler main = new Handler(Looper.getMainLooper());
        if (context == null) {
            if (callback != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(null, -1, "context is null");
                    }
                });
            }
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable ignored) {
        }
        final String newToken = sha1(appContext.getPackageName() + ":" + (androidId == null ? "" : androidId));
        token = newToken;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(newToken, 0);
                }
                appContext.sendBroadcast(XGPushBaseReceiver.feedbackIntent(appContext,
                        XGPushBaseReceiver.TYPE_REGISTER, 0, newToken));
            }
        });
    }

    /**
     * operateName is ignored here, and each tag is reported set at once with errCode 0; the
     * Tencent SDK sends the tags to its server and reports that server's result.
     */
    public static void addTags(Context context, String operateName, Set<String> newTags) {
        if (context == null || newTags == null) {
            return;
        }
        for (String tag : newTags) {
            synchronized (tags) {
                tags.add(tag);
            }
            feedback(context, XGPushBaseReceiver.TYPE_SET_TAG, tag);
        }
    }

    public static void deleteTag(Context context, String tag) {
        if (context == null || tag == null) {
            return;
        }
        synchronized (tags) {
            tags.remove(tag);
        }
        feedback(context, XGPushBaseReceiver.TYPE_DELETE_TAG, tag);
    }

    /**
     * Keeps the message and shows it when its time comes (date yyyyMMdd, hour, min; today and now
     * where not set): the receiver then gets the "showed" message. Returns the message id.
     */
    public static long addLocalNotification(Context context, final XGLocalMessage message) {
        if (context == null || message == null) {
            return -1;
        }
        if (message.getMsgId() == 0) {
            message.setMsgId(-localIds.incrementAndGet());
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        long delay = Math.max(0L, dueTime(message) - System.currentTimeMillis());
        Handler main = new Handler(Looper.getMainLooper());
        final PendingLocal[] holder = new PendingLocal[1];
        // When due, this stub only broadcasts a showed result to the receiver and posts nothing to
        // the status bar, while the Tencent SDK displays the notification.
        Runnable show = new Runnable() {
            @Override
            public void run() {
                synchronized (localNotifications) {
                    if (!localNotifications.remove(holder[0])) {
                        return;
                    }
                }
                appContext.sendBroadcast(XGPushBaseReceiver.messageIntent(appContext, new XGPushShowedResult(
                        message.getMsgId(), message.getTitle(), message.getContent(),
                        message.getCustomContent() == null ? null : new JSONObject(message.getCustomContent()).toString(),
                        launchActivity(appContext), message.getAction_type())));
            }
        };
        holder[0] = new PendingLocal(message, main, show);
        synchronized (localNotifications) {
            localNotifications.add(holder[0]);
        }
        main.postDelayed(show, delay);
        return message.getMsgId();
    }

    /**
     * Cancels the local notification with this id if it is still waiting.
     */
    public static void cancelNotifaction(Context context, int id) {
        // Only a local notification that is still waiting is dropped here; the Tencent SDK's
        // cancelNotifaction clears a notification already shown in the status bar.
        synchronized (localNotifications) {
            for (int i = localNotifications.size() - 1; i >= 0; i--) {
                PendingLocal pending = localNotifications.get(i);
                if (pending.message.getMsgId() == id) {
                    pending.handler.removeCallbacks(pending.show);
                    localNotifications.remove(i);
                }
            }
        }
    }

    /** The token made by the last registration, or null. */
    public static String getToken() {
        return token;
    }

    public static Set<String> getTags() {
        synchronized (tags) {
            return Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
        }
    }

    /** Local notifications that have not been shown or cancelled yet. */
    public static List<XGLocalMessage> getLocalNotifications() {
        List<XGLocalMessage> list = new ArrayList<XGLocalMessage>();
        synchronized (localNotifications) {
            for (PendingLocal pending : localNotifications) {
                list.add(pending.message);
            }
        }
        return list;
    }

    /** Forgets the token, tags and waiting local notifications (for tests). */
    public static void reset() {
        token = null;
        synchronized (tags) {
            tags.clear();
        }
        synchronized (localNotifications) {
            for (PendingLocal pending : localNotifications) {
                pending.handler.removeCallbacks(pending.show);
            }
            localNotifications.clear();
        }
    }

    private static void feedback(Context context, final String type, final String text) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                appContext.sendBroadcast(XGPushBaseReceiver.feedbackIntent(appContext, type, 0, text));
            }
        });
    }

    private static long dueTime(XGLocalMessage message) {
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(System.currentTimeMillis());
        try {
            if (message.getDate() != null && message.getDate().length() > 0) {
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
                format.setLenient(false);
                Calendar day = Calendar.getInstance();
                day.setTime(format.parse(message.getDate()));
                due.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
            }
            if (message.getHour() != null && message.getHour().length() > 0) {
                due.set(Calendar.HOUR_OF_DAY, Integer.parseInt(message.getHour().trim()));
            }
            if (message.getMin() != null && message.getMin().length() > 0) {
                due.set(Calendar.MINUTE, Integer.parseInt(message.getMin().trim()));
            }
            due.set(Calendar.SECOND, 0);
            due.set(Calendar.MILLISECOND, 0);
        } catch (ParseException | NumberFormatException e) {
            // a time that cannot be read is taken as now
            return System.currentTimeMillis();
        }
        return due.getTimeInMillis();
    }

    private static String launchActivity(Context context) {
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            return launch == null || launch.getComponent() == null ? "" : launch.getComponent().getClassName();
        } catch (Throwable e) {
            return "";
        }
    }

    private static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format(Locale.US, "%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
