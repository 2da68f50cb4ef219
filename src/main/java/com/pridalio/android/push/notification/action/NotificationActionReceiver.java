package com.pridalio.android.push.notification.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.pridalio.android.push.PushLog;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.push.listener.PushAction;

/**
 * {@link NotificationActionIntent} 를 수신하여
 * action type 에 따른 action 을 실행한다
 * {@link ReplyActionHandler}
 * {@link OpenAppActionHandler}
 * {@link OpenUrlActionHandler}
 * {@link DismissActionHandler}
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationActionReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        handleIntent(context, intent);
    }

    /**
     * action type 에 따라 ActionHandler 를 호출한다.
     * {@link ActionHandler#execute(Context, NotificationActionIntent)}
     * NotificationActionIntent 에 설정된 ActionType 에 따라 처리하는 ActionHandler 를 호출한다.
     *
     * @param context application context
     * @param intent 수신된 Intent
     */
    private void handleIntent(@NonNull Context context, @NonNull Intent intent) {
        // Intents missing any required extra, or holding invalid values, are logged and ignored.
        NotificationActionIntent actionIntent = NotificationActionIntent.fromIntent(intent);

        if (actionIntent == null) {
            PushLog.w(TAG, "Intent for Notification.Action is invalid : " + intent);
            return;
        }

        PushAction.ActionType type = actionIntent.getActionType();

        // 사용자가 Dismiss 를 선택한 것은 OPENED 이벤트로 전송하지 않는다.
        if ((type != PushAction.ActionType.DISMISS) && actionIntent.getMessage().isAnalyticsEnabled()) {
            ToastPushAnalytics.sendEvent(context,
                    ToastPushAnalytics.getAnalyticsEvent(
                            context,
                            "OPENED",
                            actionIntent.getMessage()
                    ));
        }

        ActionHandler handler = null;
        switch (type) {
            case REPLY:
                handler = new ReplyActionHandler();
                break;
            case OPEN_APP:
                handler = new OpenAppActionHandler();
                break;
            case OPEN_URL:
                handler = new OpenUrlActionHandler();
                break;
            case DISMISS:
                handler = new DismissActionHandler();
                break;
            // Unknown types get no handler, but the OPENED event above has already been sent for
            // them.
            default:
                PushLog.e(TAG, type + " is not support action.");
                break;
        }

        if (handler != null) {
            handler.execute(context, actionIntent);
        }
    }
}
