/*
 * Marker for listener interfaces. Its Type names the slots in PushListenerManager's map.
 */
package com.pridalio.android.push.listener;

/**
 * Marks the listeners that {@link PushListenerManager} holds, one per type.
 */
public interface PushListener {
    enum Type {
        RECEIVE_MESSAGE,
        RECEIVE_ACTION,
        CLICK_NOTIFICATION,
        /**
         * Slot for ReplyActionListener, which hears only REPLY actions.
         */
        DEPRECATED_RECEIVE_ACTION
    }
}
