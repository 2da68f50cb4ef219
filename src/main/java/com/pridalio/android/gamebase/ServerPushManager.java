package com.pridalio.android.gamebase;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.ActivityLifecycle.LifecycleListener;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.internal.listeners.ServerPushListener;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.serverpush.ServerPushEventHandlerFactory;
import com.pridalio.android.gamebase.serverpush.ServerPushEventMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Handles server push event messages.
 *
 * <p>
 * 서버 푸시 이벤트 메시지를 핸들링한다.
 */
final class ServerPushManager {
    /**
     * Copy-on-write, so listeners can be added or removed while notifyListeners is iterating.
     */
    private CopyOnWriteArraySet<ServerPushListener> internalListeners;
    private Set<ServerPushEvent> serverPushEvents;
    public ServerPushEventHandlerFactory pushEventFactory;
    private ForegroundTracker foregroundTracker;

    /**
     * Not synchronized: onServerPush and flushPendingPushes must not run at the same time.
     */
    private List<ServerPushTask> pendingPushes;
    private ServerPushTask.ServerPushCallback pushMessageCallback = new ServerPushTask.ServerPushCallback() {
        @Override
        public void onResult(final ServerPushEventMessage message) {
            // Posted to the main looper, so event receivers always run on the main thread,
            // whatever thread the task called back on.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchMessage(message);
                }
            });
        }
    };

    private class ForegroundTracker implements LifecycleListener {
        /**
         * Starts true, so pushes that arrive before any lifecycle event are delivered at once.
         */
        private boolean foreground = true;
        @Override
        public void onEnterForeground() {
            foreground = true;
            // Pushes queued in the background are delivered in arrival order on return to the
            // foreground.
            flushPendingPushes();
        }

        @Override
        public void onEnterBackground() {
            foreground = false;
        }

        public boolean isForeground() {
            return foreground;
        }
    }

    private ServerPushManager() {
        internalListeners = new CopyOnWriteArraySet<ServerPushListener>();
        serverPushEvents = new CopyOnWriteArraySet<ServerPushEvent>();
        pushEventFactory = new ServerPushEventHandlerFactory();
        foregroundTracker = new ForegroundTracker();
        pendingPushes = new ArrayList<ServerPushTask>();
    }

    /**
     * Return an instance of this class.
     *
     * <p>
     * 이 클래스 인스턴스를 반환한다.
     *
     * @return default instance
     */
    public static ServerPushManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Adds a {@code event} for listening a server push event.
     *
     * <p>
     * {@code event}를 등록하여 서버 푸시 이벤트를 수신한다.
     *
     * @param event the receiver of server push event.
     */
    public void addEvent(ServerPushEvent event) {
        if (event == null) {
            Logger.w("GamebaseServerPushEventManager", "The server push event can not be null.");
            return;
        }

        if (!serverPushEvents.add(event)) {
            Logger.w("GamebaseServerPushEventManager", "Adding ServerPushEvent failed. Gamebase already have a same event.");
        }
    }

    /**
     * Removes a {@code event}.
     *
     * <p>
     * 서버 푸시 이벤트 수신을 중지한다.
     *
     * @param event the receiver of server push event.
     */
    public void removeEvent(ServerPushEvent event) {
        if (event == null) {
            Logger.w("GamebaseServerPushEventManager", "The server push event can not be null.");
            return;
        }

        if (!serverPushEvents.remove(event)) {
            Logger.w("GamebaseServerPushEventManager", "Removing ServerPushEvent failed. Gamebase does not have the event(" + event.toString() + ").");
        }
    }

    /**
     * Removes all of event.
     *
     * <p>
     * 등록된 모든 서버 푸시 이벤트 수신자들을 제거한다.
     */
    public void clearEvents() {
        serverPushEvents.clear();
    }

    /**
     * Receives a push message and delivers it to the event receivers.
     * While the application is on background, the delivery is deferred until it comes to foreground.
     *
     * @param serverPushData 푸시 메시지
     */
    public void onServerPush(@NonNull ServerPushData serverPushData) {
        // The task is created and internal listeners are notified even in the background; only
        // delivery to ServerPushEvent receivers is deferred.
        ServerPushTask serverPushTask = pushEventFactory.createHandler(serverPushData);

        // No try block here: an exception from an internal listener leaves onServerPush before the
        // task is dispatched or queued.
        notifyListeners(serverPushData);

        if (foregroundTracker.isForeground() == false) {
            Logger.d("GamebaseServerPushEventManager",
                    "Application is on background. ServerPushEvent will be resolved when the application reveals on foreground");
            pendingPushes.add(serverPushTask);
            return;
        }

        serverPushTask.dispatch(pushMessageCallback);
    }


    /**
     * Dispatches server push event message to the listeners.
     *
     * <p>
     * 등록된 이벤트 수신자들에게 푸시 메시지를 전달한다.
     *
     * @param message the server push event message
     */
    public void dispatchMessage(ServerPushEventMessage message) {
        // Each receiver gets its own try block, so one that throws does not stop delivery to the
        // others.
        for (ServerPushEvent serverPushEvent : serverPushEvents) {
            try {
                serverPushEvent.onReceive(message);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w("GamebaseServerPushEventManager", "The ServerPushEvent is null. Please check the event callee.");
            }
        }
    }

    /**
     * Deferral works only if the caller registers this tracker for lifecycle events; otherwise it
     * stays in the foreground state.
     */
    public LifecycleListener getForegroundTracker() {
        return foregroundTracker;
    }

    private void flushPendingPushes() {
        Iterator<ServerPushTask> pendingPushesIterator = pendingPushes.iterator();
        while (pendingPushesIterator.hasNext() == true) {
            ServerPushTask pending = pendingPushesIterator.next();
            // Removed before dispatch, so each queued task is dispatched at most once. If a
            // dispatch throws, the later tasks stay queued.
            pendingPushesIterator.remove();
            pending.dispatch(pushMessageCallback);
        }
    }

    public void addListener(ServerPushListener listener) {
        // Adding the same listener twice keeps one copy.
        internalListeners.add(listener);
    }

    public void removeListener(ServerPushListener listener) {
        internalListeners.remove(listener);
    }

    public void clearListeners() {
        internalListeners.clear();
    }

    private void notifyListeners(@NonNull ServerPushData pushData) {
        for (ServerPushListener internalListener : internalListeners) {
            internalListener.onServerPushData(pushData);
        }
    }

    private static class InstanceHolder {
        private static final ServerPushManager instance = new ServerPushManager();
    }
}
