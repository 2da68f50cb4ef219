/*
 * Handles a reply button: it cancels the notification, reads the typed text from the RemoteInput
 * results under the input id that the intent carries, and passes a PushAction with that text to
 * the listener. It does this work itself and does not call the base step.
 */
package com.pridalio.android.push.notification.action;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.listener.PushListenerManager;

/**
 * Hands the text that the user typed in a reply button on to the listener.
 */
public class ReplyActionHandler extends ActionHandler {

    @Override
    public void execute(@NonNull Context context, @NonNull NotificationActionIntent actionIntent) {
        NotificationManagerCompat.from(context).cancel(actionIntent.getNotificationId());

        // The bundle is null when the intent carries no RemoteInput results; then, as when nothing
        // is stored under inputId, the user text is null.
        Bundle results = RemoteInput.getResultsFromIntent(actionIntent);
        String inputId = actionIntent.getParameter(NotificationActionIntent.IntentParameter.REPLY_INPUT_ID);
        PushAction.Builder builder = PushAction.newBuilder(actionIntent.getActionType())
                .setNotificationId(actionIntent.getNotificationId())
                .setNotificationChannel(actionIntent.getNotificationChannel())
                .setMessage(actionIntent.getMessage())
                .setUserText(results != null ? results.getCharSequence(inputId) : null);

        PushListenerManager.getInstance().onReceiveAction(builder.build());
    }
}
