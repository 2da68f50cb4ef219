/*
 * Listener for taps on a notification, kept in the CLICK_NOTIFICATION slot and called on the UI
 * thread.
 */
package com.pridalio.android.push.listener;

import androidx.annotation.NonNull;

import com.pridalio.android.push.message.ToastPushMessage;

/**
 * Told of each tap on a notification's body.
 */
public interface OnClickListener extends PushListener {
    void onClick(@NonNull ToastPushMessage message);
}
