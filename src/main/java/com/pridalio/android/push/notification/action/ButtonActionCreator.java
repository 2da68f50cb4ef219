/*
 * Turns a message's button list into notification actions. For each known button type it fills a
 * NotificationActionIntent with the type, notification id, channel and message. It adds the link
 * or reply-input id that the type needs and wraps the intent in a broadcast PendingIntent. For a
 * reply it also attaches a RemoteInput under that same id.
 */
package com.pridalio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.pridalio.android.push.listener.PushAction;
import com.pridalio.android.push.message.ButtonInfo;
import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.push.notification.util.NotificationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes a notification's button actions. Each one broadcasts a {@link NotificationActionIntent}
 * to {@link NotificationActionReceiver}; a reply button carries a text input.
 */
public class ButtonActionCreator {
    /**
     * The list is held as given, not copied, and createActions walks it in order, so the actions
     * follow the button order.
     */
    @NonNull
    private final List<ButtonInfo> buttons;

    public ButtonActionCreator(@NonNull List<ButtonInfo> buttons) {
        this.buttons = buttons;
    }

    /**
     * Buttons of an unknown type are left out.
     */
    @NonNull
    public List<NotificationCompat.Action> createActions(@NonNull Context context, int notificationId,
                                                         @NonNull String channelId,
                                                         @NonNull ToastPushMessage message) {
        List<NotificationCompat.Action> actions = new ArrayList<>();
        for (ButtonInfo button : buttons) {
            // UNKNOWN is skipped before the type conversion, so ActionType.from never sees it.
            if (button.getButtonType() == ButtonInfo.ButtonType.UNKNOWN) {
                continue;
            }
            PushAction.ActionType type = PushAction.ActionType.from(button.getButtonType());
            NotificationActionIntent.ActionIntentBuilder intentBuilder =
                    new NotificationActionIntent.ActionIntentBuilder(context)
                            .setActionType(type)
                            .setNotificationId(notificationId)
                            .setNotificationChannel(channelId)
                            .setMessage(message);
            if (type == PushAction.ActionType.OPEN_URL) {
                intentBuilder.setParameter(NotificationActionIntent.IntentParameter.OPEN_URL_LINK, button.getLink());
            }
            RemoteInput remoteInput = null;
            if (type == PushAction.ActionType.REPLY) {
                // The id includes the notification id, so notification 7 gives
                // "toast.push.reply.7"; ReplyActionHandler reads the typed text back under this
                // same key, which it takes from the intent.
                String inputId = "toast.push.reply." + notificationId;
                intentBuilder.setParameter(NotificationActionIntent.IntentParameter.REPLY_INPUT_ID, inputId);
                remoteInput = new RemoteInput.Builder(inputId).setLabel(button.getHint()).build();
            }
            // The reply's PendingIntent must stay mutable so that the system can add the text.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NotificationUtils.createNewId(),
                    intentBuilder.build(), PendingIntent.FLAG_UPDATE_CURRENT
                            | (remoteInput != null ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE));
            // Each PendingIntent above gets a new request code from createNewId, so buttons whose
            // intents differ only in extras are not merged into one under FLAG_UPDATE_CURRENT;
            // icon 0 means the action has no icon.
            NotificationCompat.Action.Builder action =
                    new NotificationCompat.Action.Builder(0, button.getName(), pendingIntent);
            if (remoteInput != null) {
                action.addRemoteInput(remoteInput);
            }
            actions.add(action.build());
        }
        return actions;
    }
}
