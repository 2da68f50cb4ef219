package com.pridalio.android.push.analytics;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.NotificationChannelManager;
import com.pridalio.android.push.notification.util.NotificationUtils;

/**
 * Object to customize push notification using push analytics. The setContentIntent will be
 * overridden.
 */
@Deprecated
public class ToastPushAnalyticsNotificationExtender {

    private Intent intent;

    /**
     * Constructs a {@link ToastPushAnalyticsNotificationExtender} object to customize push
     * notifications using push analytics. The setContentIntent will be overridden.
     *
     * @param intent intent to launch an activity when the notification is clicked
     */
    @Deprecated
    public ToastPushAnalyticsNotificationExtender(@Nullable Intent intent) {
        this.intent = intent;
    }

    /**
     * Extend notification builder.
     */
    @Deprecated
    @NonNull
    public NotificationCompat.Builder extend(@NonNull Context context,
                                             @NonNull ToastPushMessage tpm,
                                             @NonNull NotificationCompat.Builder builder) {
        // A new request code from createNewId on each call keeps this PendingIntent apart from
        // ones made for other notifications. FLAG_UPDATE_CURRENT refreshes extras if a matching
        // one already exists. Without an intent, the notification opens the app.
        PendingIntent defaultIntent = intent == null
                ? NotificationUtils.getApplicationContentIntent(context)
                : PendingIntent.getActivity(
                        context,
                        NotificationUtils.createNewId(),
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Any content intent set earlier on the builder is replaced. The default intent is passed
        // on to build the final one.
        return builder
                .setContentIntent(NotificationChannelManager.getInstance(context)
                        .createContentIntent(tpm, defaultIntent));
    }

}
