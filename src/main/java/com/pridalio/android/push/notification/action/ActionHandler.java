package com.pridalio.android.push.notification.action;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.listener.PushListenerManager;

/**
 * {@link NotificationActionReceiver} 에서 전달된 NotificationAction 을 처리합니다.
 * NotificationAction 의 type 에 따라 알맞게 처리합니다.
 * {@link ReplyActionHandler}
 * {@link OpenAppActionHandler}
 * {@link OpenUrlActionHandler}
 * {@link DismissActionHandler}
 */
public class ActionHandler {

    /**
     * 별도의 Action 을 실행하지 않고, NotificationManager 로 부터 Notification 을 삭제하고,
     * PushListener 로 결과를 전달한다.
     *
     * @param context ApplicationContext
     * @param actionIntent Notification.Action 으로 넘어온 Intent
     */
    public void execute(@NonNull Context context,
                        @NonNull NotificationActionIntent actionIntent) {
        // The notification is cancelled first, then the listener receives the action built from
        // the intent's id, channel and message.
        NotificationManagerCompat.from(context).cancel(actionIntent.getNotificationId());

        PushAction.Builder builder = PushAction.newBuilder(actionIntent.getActionType())
                .setNotificationId(actionIntent.getNotificationId())
                .setNotificationChannel(actionIntent.getNotificationChannel())
                .setMessage(actionIntent.getMessage());

        PushListenerManager.getInstance().onReceiveAction(builder.build());
    }
}
