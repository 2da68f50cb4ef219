/*
 * A singleton that registers itself with ActivityLifecycle and passes each foreground and
 * background event on to every listener in its own set. startTracking must run before any listener
 * hears an event, because it is the only place this tracker subscribes. The set is a HashSet, so
 * adding the same listener twice keeps one copy and the second addListener returns false.
 */
package com.pridalio.android.gamebase;

import android.app.Application;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.ActivityLifecycle;
import com.pridalio.android.gamebase.base.ActivityLifecycle.LifecycleListener;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashSet;
import java.util.Set;

final class LifecycleTracker implements ActivityLifecycle.LifecycleListener {
    private final Set<LifecycleListener> listeners = new HashSet<LifecycleListener>();

    private LifecycleTracker() {
    }

    public static LifecycleTracker getInstance() {
        return InstanceHolder.instance;
    }

    public void startTracking(Application application) {
        Logger.d("GamebaseLifecycleTracker", "startTracking()");
        ActivityLifecycle.init(application);
        // Registering this tracker here is what connects the app-wide lifecycle to the listeners
        // added through addListener.
        ActivityLifecycle.addLifecycleListener(this);
    }

    public boolean addListener(@NonNull LifecycleListener listener) {
        Validate.checkNotNull(listener, "listener");
        return listeners.add(listener);
    }

    public boolean removeListener(@NonNull LifecycleListener listener) {
        Validate.checkNotNull(listener, "listener");
        return listeners.remove(listener);
    }

    @Override
    public void onEnterForeground() {
        Logger.d("GamebaseLifecycleTracker", "onEnterForeground()");
        for (LifecycleListener listener : listeners) {
            // Skips a null entry instead of failing the loop for the remaining listeners.
            if (listener != null) {
                listener.onEnterForeground();
            }
        }
    }

    @Override
    public void onEnterBackground() {
        Logger.d("GamebaseLifecycleTracker", "onEnterBackground()");
        for (LifecycleListener listener : listeners) {
            if (listener != null) {
                listener.onEnterBackground();
            }
        }
    }

    private static class InstanceHolder {
        private static final LifecycleTracker instance = new LifecycleTracker();
    }
}
