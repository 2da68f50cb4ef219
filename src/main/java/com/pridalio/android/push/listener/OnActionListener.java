/*
 * Listener for notification button actions, kept in the RECEIVE_ACTION slot.
 */
package com.pridalio.android.push.listener;

import androidx.annotation.NonNull;

/**
 * Told of each button action taken on a notification.
 */
public interface OnActionListener extends PushListener {
    void onAction(@NonNull PushAction action);
}
