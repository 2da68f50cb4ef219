/*
 * Receives push messages and turns their data payload into a system notification.
 * onMessageReceived forwards any message with extras to onNotification. That method reads the
 * title, body and optional styling keys from the map, settles a sound name and fills the shared
 * PushNotificationBuilder. The notification is posted only when the app is in the background or
 * foreground suppression is off. It is built and posted on a new thread under one fixed ID, so
 * each push replaces the previous one.
 */
package com.pridalio.android.gamebase.push.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.ActivityLifecycle;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.push.PushNotificationBuilder;
import com.pridalio.android.gamebase.base.push.PushUtils;
import com.pridalio.android.push.ToastPushMessageReceiver;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.message.ToastRemoteMessage;

import java.util.Map;

@Keep
public class PushFCMListener extends ToastPushMessageReceiver {
    private static final String TAG = "PushFCMListener";

    /**
     * One ID for all pushes: the cancel and notify below reuse it, so only the latest notification
     * stays visible.
     */
    private static final int NOTIFICATION_ID = 1;

    private static final String KEY_TITLE_COLOR = "gamebase_push_title_color";
    private static final String KEY_BODY_COLOR = "gamebase_push_body_color";
    private static final String KEY_BG_COLOR = "gamebase_push_bg_color";
    private static final String KEY_ICON_URL = "gamebase_push_icon_url";
    private static final String KEY_MINI_ICON_LABEL = "gamebase_push_mini_icon_label";
    private static final String KEY_MINI_ICON_NAME = "gamebase_push_mini_icon_name";
    private static final String KEY_BIG_PICTURE_URL = "gamebase_push_big_picture_url";
    private static final String KEY_NOTIFICATION_PRIORITY = "gamebase_push_notification_priority";

    /**
     * Returns the value when it is non-empty, else defValue. An absent key also writes defValue
     * into the map, while a present but empty value is left as it is. For example, a payload
     * without body stores body="" and returns "".
     */
    private static String getString(final String key, final String defValue, final Map<String, String> data) {
        final String value = data.get(key);
        if (null != value) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } else {
            data.put(key, defValue);
        }
        return defValue;
    }

    @Override
    public void onMessageReceived(@NonNull Context hContext, @NonNull ToastRemoteMessage remoteMessage) {
        Logger.d(TAG, "onMessageReceived()" + remoteMessage.toString());

        ToastPushMessage message = remoteMessage.getMessage();

        // Only messages that carry a data payload produce a notification; the body check below
        // only logs.
        if (message.getExtras().size() > 0) {
            Logger.d(TAG, "Message data payload: " + message.getExtras());
            onNotification(hContext, remoteMessage);
        }
        if (remoteMessage.getMessage().getBody() != null) {
            Logger.d(TAG, "Message Notification Body: " + remoteMessage.getMessage().getBody());
        }
    }

    protected void onNotification(@NonNull Context hContext, @NonNull ToastRemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getMessage().getExtras();
        Logger.d(TAG, "onNotification : data : " + data);
        Logger.i(TAG, "FCM_TYPE");

        String msg = getString("body", "", data);
        // The title falls back to the application name when the payload has none.
        String title = getString("title", PushUtils.getApplicationName(hContext), data);

        // An empty or missing body falls back to the content key, so {content=Hi} gives msg Hi.
        if (TextUtils.isEmpty(msg)) {
            msg = getString("content", "", data);
        }

        // Absent styling keys return null here and leave the builder's own values untouched below.
        String titleColor = getString(KEY_TITLE_COLOR, null, data);
        String messageColor = getString(KEY_BODY_COLOR, null, data);
        String backgroundColor = getString(KEY_BG_COLOR, null, data);
        String imageName = getString(KEY_ICON_URL, null, data);
        String infoText = getString(KEY_MINI_ICON_LABEL, null, data);
        String rightIconName = getString(KEY_MINI_ICON_NAME, null, data);
        String bigPictureUrl = getString(KEY_BIG_PICTURE_URL, null, data);
        String priority = getString(KEY_NOTIFICATION_PRIORITY, null, data);

        String sound = null;

        try {
            sound = getString("sound", "", data);

            if (TextUtils.isEmpty(sound)) {
                sound = "default";
                data.put("sound", sound);
            }
        } catch (Exception e) {
        } finally {
            // Whatever happened above, an empty sound ends as default and is written back into the
            // payload.
            if (TextUtils.isEmpty(sound)) {
                sound = "default";
                data.put("sound", sound);
            }
            Logger.i(TAG, "sound File name : " + sound);
        }

        final Bundle extraBundle = new Bundle();
        try {
            for (String key : data.keySet()) {
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(data.get(key))) {
                    extraBundle.putString(key, data.get(key));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Unexpected exception : " + e.getMessage());
        }

        final Intent intentForNoti = new Intent(hContext.getPackageManager().getLaunchIntentForPackage(hContext.getPackageName()));
        // Opens the app's launch activity. FLAG_IMMUTABLE is required on Android 12 and later, and
        // UPDATE_CURRENT replaces the extras of an existing pending intent with the same request
        // code.
        PendingIntent pendingIntent = PendingIntent.getActivity(hContext, 0, intentForNoti, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        PendingIntent pendingNotificationServiceIntent = getNotificationServiceIntent(hContext, remoteMessage, pendingIntent);

        // Posts the notification unless the app is in the foreground and foreground suppression is
        // enabled; in the background it always posts.
        if (!ActivityLifecycle.isForeground() || !PushUtils.shouldSuppressInForeground(hContext)) {
            Logger.d(TAG, "Set NotificationManager.");
            final NotificationManager notificationManager = (NotificationManager) hContext.getSystemService(Context.NOTIFICATION_SERVICE);
            intentForNoti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            final PushNotificationBuilder notificationBuilder = PushNotificationBuilder.getInstance(hContext);
            // The builder is shared, so reset clears fields left by the previous push before the
            // new values are set.
            notificationBuilder.reset();
            notificationBuilder.setIntent(pendingNotificationServiceIntent, intentForNoti);
            notificationBuilder.title = title;
            notificationBuilder.message = msg;

            try {
                // Drops the file extension, so ding.mp3 becomes ding. A name without a dot, such
                // as default, makes indexOf return -1, so substring throws and the name stays as
                // it was.
                sound = sound.substring(0, sound.indexOf("."));
            } catch (Exception e) {
            }

            notificationBuilder.sound = sound;
            // 푸시 관리자에서 입력하지 않는 정보들에 대한 예외처리입니다.
            if (!TextUtils.isEmpty(titleColor)) {
                notificationBuilder.titleColor = titleColor;
            }
            if (!TextUtils.isEmpty(messageColor)) {
                notificationBuilder.messageColor = messageColor;
            }
            if (!TextUtils.isEmpty(backgroundColor)) {
                notificationBuilder.backgroundColor = backgroundColor;
            }
            if (!TextUtils.isEmpty(imageName)) {
                notificationBuilder.imageName = imageName;
            }
            if (!TextUtils.isEmpty(infoText)) {
                notificationBuilder.infoText = infoText;
            }
            if (!TextUtils.isEmpty(rightIconName)) {
                notificationBuilder.rightIconName = rightIconName;
            }
            if (!TextUtils.isEmpty(bigPictureUrl)) {
                notificationBuilder.bigPictureUrl = bigPictureUrl;
            }
            if (!TextUtils.isEmpty(priority)) {
                notificationBuilder.priority = priority;
            }
            // Building and posting run off the calling thread, and the old notification with the
            // same ID is cancelled first.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    notificationManager.cancel(NOTIFICATION_ID);
                    Logger.d(TAG, "start Notification");
                    final Notification noti = notificationBuilder.build();
                    Logger.d(TAG, "end  Notification");
                    notificationManager.notify(NOTIFICATION_ID, noti);
                }
            });
            thread.start();
        }
    }
}
