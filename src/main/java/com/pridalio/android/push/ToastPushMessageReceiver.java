package com.pridalio.android.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.message.ToastRemoteMessage;
import com.pridalio.android.push.notification.NotificationChannelManager;

/**
 * ToastPushMessageReceiver
 *
 */

public abstract class ToastPushMessageReceiver extends BroadcastReceiver {
    /**
     * Final, so subclasses handle messages only through onMessageReceived.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Extras set by ToastPushMessageHandler.post. The sender is null when post received none,
        // and the message is null if the extra is absent.
        ToastPushMessage message = intent.getParcelableExtra(ToastPushMessageHandler.PUSH_MESSAGE_KEY);
        String sender = intent.getStringExtra(ToastPushMessageHandler.PUSH_SENDER_KEY);

        NotificationChannelManager channelManager = NotificationChannelManager.getInstance(context);
        // The channel ID is looked up on each broadcast and stored in the ToastRemoteMessage,
        // which the notify overloads then use.
        String channelId = channelManager.getUserChannelId();

        onMessageReceived(context, new ToastRemoteMessage(channelId, message, sender));
    }

    /**
     * Returns true if the application is in the foreground.
     *
     * @return true is foreground. otherwise, false.
     */
    public final boolean isAppForeground() {
        // Reads the same tracker state that post() uses to decide whether to notify.
        return ActivityLifecycleTracker.isForeground();
    }

    /**
     * Send a notification with the specified ToastRemoteMessage.
     *
     * @param context The current context.
     * @param message The received push message.
     */
    public final void notify(@NonNull Context context, @NonNull ToastRemoteMessage message) {
        NotificationChannelManager channelManager = NotificationChannelManager.getInstance(context);
        // Uses the channel ID captured when the message was received, not the current one.
        channelManager.notify(message.getChannelId(), message.getMessage());
    }

    /**
     * Send a notification with the specified ToastRemoteMessage.
     *
     * @param context The current context.
     * @param message The received push message.
     * @param intent  The pending intent to be launched.
     */
    public final void notify(@NonNull Context context, @NonNull ToastRemoteMessage message,
                             @Nullable PendingIntent intent) {
        NotificationChannelManager channelManager = NotificationChannelManager.getInstance(context);
        channelManager.notify(message.getChannelId(), message.getMessage(), intent);
    }

    /**
     * Send a notification with the specified android.app.Notification
     *
     * @param context The current context.
     * @param id      The ID of the notification.
     * @param n       The notification to post.
     */
    public final void notify(@NonNull Context context, int id, @NonNull Notification n) {
        NotificationChannelManager channelManager = NotificationChannelManager.getInstance(context);
        // Posts the caller's Notification under the given ID. Reusing an ID passes the same ID to
        // postNotification again.
        channelManager.postNotification(id, n);
    }

    /**
     * Generate pending intents
     *
     * @param context The current context.
     * @param message The received push message.
     * @param intent  PendingIntent object to be launched.
     */
    @NonNull
    public final PendingIntent getNotificationServiceIntent(@NonNull Context context, @NonNull ToastRemoteMessage message, @NonNull PendingIntent intent) {
        NotificationChannelManager channelManager = NotificationChannelManager.getInstance(context);
        // Combines the message with the caller's PendingIntent through the channel manager.
        return channelManager.createContentIntent(message.getMessage(), intent);
    }

    /**
     * @param context The current context.
     * @param message The received push message.
     */
    public abstract void onMessageReceived(@NonNull Context context, @NonNull ToastRemoteMessage message);
}
