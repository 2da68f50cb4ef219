/*
 * A process-wide registry of the app's push listeners, keyed by PushListener.Type with one
 * listener per type. Each event method reads the current listener under the lock, casts it to the
 * interface for its type, and posts the call to the UI thread. A listener stored under the wrong
 * type therefore fails with ClassCastException when its event is dispatched.
 */
package com.pridalio.android.push.listener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.push.message.ToastPushMessage;
import com.pridalio.android.util.UiThreadHelper;

import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the app's push listeners and tells them of messages, taps and actions, on the UI thread.
 */
public final class PushListenerManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final PushListenerManager instance = new PushListenerManager();

    /**
     * EnumMap holds at most one listener per type. Storing null under a type silences that type,
     * because the event methods skip a null listener.
     */
    private final Map<PushListener.Type, PushListener> listeners = new EnumMap<>(PushListener.Type.class);

    private PushListenerManager() {
    }

    @NonNull
    public static PushListenerManager getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier listener for the type. The listener must implement the interface
     * matching the type, or the cast in the event method fails.
     */
    public synchronized void setListener(@NonNull PushListener.Type type, @Nullable PushListener listener) {
        listeners.put(type, listener);
    }

    /**
     * Synchronized like setListener, so a read sees the latest listener stored by any thread.
     */
    private synchronized PushListener getListener(@NonNull PushListener.Type type) {
        return listeners.get(type);
    }

    public void onReceiveMessage(@NonNull final ToastPushMessage message, final boolean isForeground) {
        // The listener is read on the caller's thread before the post. A listener replaced after
        // this point still receives this event.
        final OnReceiveMessageListener listener =
                (OnReceiveMessageListener) getListener(PushListener.Type.RECEIVE_MESSAGE);
        if (listener != null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onReceive(message, isForeground);
                }
            });
        }
    }

    public void onClickNotification(@NonNull final ToastPushMessage message) {
        final OnClickListener listener = (OnClickListener) getListener(PushListener.Type.CLICK_NOTIFICATION);
        if (listener != null) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onClick(message);
                }
            });
        }
    }

    /**
     * The action listener hears every action; the deprecated reply listener hears replies only.
     */
    public void onReceiveAction(@NonNull final PushAction action) {
        final OnActionListener listener = (OnActionListener) getListener(PushListener.Type.RECEIVE_ACTION);
        final ReplyActionListener replyListener =
                (ReplyActionListener) getListener(PushListener.Type.DEPRECATED_RECEIVE_ACTION);
        // Posts even when both listeners are null. Both calls share one runnable, so the action
        // listener always runs first. For example, a REPLY action with both listeners set reaches
        // onAction and then onReceive, while OPEN_URL reaches only onAction.
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAction(action);
                }
                if (replyListener != null && action.getActionType() == PushAction.ActionType.REPLY) {
                    replyListener.onReceive(action);
                }
            }
        });
    }
}
