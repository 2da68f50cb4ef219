package com.pridalio.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.application.ActivityLifecycleTracker;
import com.pridalio.android.push.analytics.ToastPushAnalytics;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.NotificationChannelManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler for handling received push messages.
 *
 */
public final class ToastPushMessageHandler {
    private static final String LOG_TAG = "ToastPushMessageHandler";

    /**
     * The {@link String} value about the intent action for posting the received message.
     */
    public static final String ACTION = "com.pridalio.android.push.MESSAGE_EVENT";

    /**
     * The {@link String} value permission for receiving message.
     */
    public static final String MESSAGE_RECEIVE_PERMISSION = "toast.push.permission.RECEIVE";

    /**
     * The {@link String} value about the intent extra key for posting the received message.
     */
    public static final String PUSH_MESSAGE_KEY = "com.pridalio.android.push.message";

    /**
     * The {@link String} value about the intent sender key for posting the received message.
     */
    public static final String PUSH_SENDER_KEY = "com.pridalio.android.push.sender";

    /**
     * Send the received message to handlers
     * If there is no receiver for the action in the application and the application
     * is not in the foreground, the push message is posted as a notification.
     *
     * @param context  context of the app
     * @param message  the push message
     * @param senderId The senderId of the push message
     */
    public static final void post(@NonNull Context context, @NonNull ToastPushMessage message,
                                  @Nullable String senderId) {
        // The RECEIVED analytics event is sent first, whether or not anything later handles the
        // message.
        if (message.isAnalyticsEnabled()) {
            ToastPushAnalytics.sendEvent(
                    context,
                    ToastPushAnalytics.getAnalyticsEvent(context, "RECEIVED", message));
        }

        ArrayList<Intent> intents = queryReceiverIntents(context);
        boolean isForeground = ActivityLifecycleTracker.isForeground();

        // Receivers in the app take precedence. When any exist, no notification is posted here,
        // even in the background. When none exist and the app is in the foreground, nothing is
        // displayed.
        if (intents.size() > 0) {
            // Only holders of the package-scoped permission get the broadcast, e.g.
            // "com.example.app.toast.push.permission.RECEIVE".
            String receivePermission = String.format("%s.%s", context.getPackageName(), MESSAGE_RECEIVE_PERMISSION);
            for (Intent intent : intents) {
                intent.putExtra(PUSH_MESSAGE_KEY, message);

                // When null, the extra is left out, and receivers read a null sender.
                if (senderId != null) {
                    intent.putExtra(PUSH_SENDER_KEY, senderId);
                }

                context.sendBroadcast(intent, receivePermission);
            }
        } else if (!isForeground) {
            NotificationChannelManager.getInstance(context).notify(message);
        }

        // The listener is always called last, with the foreground state captured before
        // broadcasting.
        PushListenerManager.getInstance().onReceiveMessage(message, isForeground);
    }

    @NonNull
    private static ArrayList<Intent> queryReceiverIntents(@NonNull Context context) {
        // Limited to this package, so only the app's own receivers are found.
        Intent queryIntent = new Intent(ACTION);
        queryIntent.setPackage(context.getPackageName());

        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(queryIntent, 0);
        ArrayList<Intent> intents = new ArrayList<>();

        if (receivers.size() > 0) {
            for (ResolveInfo info : receivers) {
                try {
                    // Builds explicit intents by class name. These intents carry no action, and a
                    // class that cannot be loaded is logged and skipped.
                    Class<?> receiverClass = Class.forName(info.activityInfo.name);
                    intents.add(new Intent(context, receiverClass));
                } catch (ClassNotFoundException e) {
                    PushLog.e(LOG_TAG, "class not found.", e);
                }
            }
        }

        return intents;
    }
}
