/*
 * Older listener for reply actions, kept in the DEPRECATED_RECEIVE_ACTION slot.
 */
package com.pridalio.android.push.listener;

import androidx.annotation.NonNull;

/**
 * Told of each reply action.
 *
 * @deprecated use {@link OnActionListener}.
 */
@Deprecated
public interface ReplyActionListener extends PushListener {
    /**
     * PushListenerManager calls this only for REPLY actions, after any OnActionListener.
     */
    void onReceive(@NonNull PushAction action);
}
