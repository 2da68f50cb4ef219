/*
 * Builds the SDK's message type from an FCM RemoteMessage, choosing title and body from the
 * notification block or the data map.
 */
package com.pridalio.android.push.fcm;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;
import com.pridalio.android.push.message.ToastPushMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns an FCM message into a {@link ToastPushMessage}. Title and body come from the notification
 * part when there is one, else from the data.
 */
class FcmMessageWrapper {
    @NonNull
    private final RemoteMessage remoteMessage;

    FcmMessageWrapper(@NonNull RemoteMessage remoteMessage) {
        this.remoteMessage = remoteMessage;
    }

    @NonNull
    ToastPushMessage toPushMessage(@NonNull Context context) {
        // Copies the data into a new HashMap so that ToastPushMessage gets its own mutable map.
        Map<String, String> data = new HashMap<>(remoteMessage.getData());
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // If a notification block exists, it alone supplies the title. For example, a notification
        // with no title gives a null title even when the data holds EXTRA_TITLE_KEY. The body
        // follows the same rule.
        String title = notification != null ? notification.getTitle() : data.get(ToastPushMessage.EXTRA_TITLE_KEY);
        String body = notification != null ? notification.getBody() : data.get(ToastPushMessage.EXTRA_BODY_KEY);
        // The push type "FCM" matches FirebasePushService.getPushType.
        return new ToastPushMessage(context, "FCM", title, body, data);
    }
}
