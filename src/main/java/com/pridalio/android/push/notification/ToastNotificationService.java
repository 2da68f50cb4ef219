/*
 * Runs once per start: it reads the message and an optional content PendingIntent from the start
 * intent's extras, handles the tap only when a message is present, and always stops itself
 * afterwards. The OPENED event goes out only for messages with analytics enabled, and the click
 * listener is called before anything is opened.
 */
package com.pridalio.android.push.notification;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * The tap target of every notification that {@link NotificationChannelManager} posts: sends the
 * OPENED event, tells the click listener, then opens the message's click action, or else the
 * app's content intent.
 */
public class ToastNotificationService extends Service {
    private static final String TAG = "ttjd";

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // A null intent, or one without the message extra, skips all handling but still reaches
        // stopSelf.
        ToastPushMessage message = intent != null
                ? intent.<ToastPushMessage>getParcelableExtra("com.pridalio.android.push.notification.message") : null;
        if (message != null) {
            PendingIntent contentIntent =
                    intent.getParcelableExtra("com.pridalio.android.push.notification.contentIntent");
            if (message.isAnalyticsEnabled()) {
                ToastPushAnalytics.sendEvent(this, ToastPushAnalytics.getAnalyticsEvent(this, "OPENED", message));
            }
            PushListenerManager.getInstance().onClickNotification(message);
            // The content intent is sent only when openURL returns false and an intent was
            // supplied.
            if (!NotificationUtils.openURL(this, message.getClickAction()) && contentIntent != null) {
                try {
                    contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    PushLog.e(TAG, "The content intent was cancelled", e);
                }
            }
        }
        // Stopping with this start's id keeps the service running if a later start is still being
        // handled.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
