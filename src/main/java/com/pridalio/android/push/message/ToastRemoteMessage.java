/*
 * An immutable holder for a received message, the notification channel it targets and its optional
 * sender ID.
 */
package com.pridalio.android.push.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A received message as the app's ToastPushMessageReceiver gets it: the message, the channel to
 * notify it on, and its sender.
 */
public class ToastRemoteMessage {
    @NonNull
    private final String channelId;
    @NonNull
    private final ToastPushMessage message;
    /**
     * Read only by toString in this class.
     */
    @Nullable
    private final String senderId;

    public ToastRemoteMessage(@NonNull String channelId, @NonNull ToastPushMessage message,
                              @Nullable String senderId) {
        this.channelId = channelId;
        this.message = message;
        this.senderId = senderId;
    }

    @NonNull
    public String getChannelId() {
        return channelId;
    }

    @NonNull
    public ToastPushMessage getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Prints the message through its own toString. A missing sender shows as senderId='null',
        // for example ToastRemoteMessage{channelId='c', senderId='null', message=...}.
        return "ToastRemoteMessage{channelId='" + channelId + "', senderId='" + senderId
                + "', message=" + message + '}';
    }
}
