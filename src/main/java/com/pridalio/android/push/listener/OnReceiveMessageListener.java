/*
 * Listener for incoming messages, kept in the RECEIVE_MESSAGE slot and called on the UI thread
 * with the foreground flag.
 */
package com.pridalio.android.push.listener;

import androidx.annotation.NonNull;

import com.pridalio.android.push.message.ToastPushMessage;

/**
 * Told of each received message, and whether the app was in the foreground.
 */
public interface OnReceiveMessageListener extends PushListener {
    void onReceive(@NonNull ToastPushMessage message, boolean isForeground);
}
