/*
 * Turns per-activity start and stop events from ActivityLifecycleTracker into app-wide foreground
 * and background notifications. init starts tracking and registers a single Callbacks instance on
 * its first call. Callbacks keeps its own foreground flag and compares it with the tracker's state
 * after each start or stop, so listeners hear each transition once rather than once per activity.
 */
package com.pridalio.android.gamebase.base;

import android.app.Activity;
import android.app.Application;

import com.pridalio.android.application.ActivityLifecycleTracker;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells when the application as a whole enters the foreground (its first started activity) and
 * the background (its last stopped activity).
 */
public final class ActivityLifecycle {
    /**
     * A copy-on-write set, so a listener can be added while a notification loop is running. The
     * same listener added twice is notified only once.
     */
    private static final Set<LifecycleListener> listeners = new CopyOnWriteArraySet<>();
    private static boolean initialized;

    public interface LifecycleListener {
        void onEnterForeground();

        void onEnterBackground();
    }

    private ActivityLifecycle() {
    }

    public static synchronized void init(Application application) {
        // This runs before the initialized check, so every init call reaches startTracking. Only
        // the callback registration happens once.
        ActivityLifecycleTracker.startTracking(application);
        if (initialized) {
            return;
        }
        initialized = true;
        ActivityLifecycleTracker.registerActivityLifecycleCallbacks(new Callbacks());
    }

    public static void addLifecycleListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    public static boolean isForeground() {
        return ActivityLifecycleTracker.isForeground();
    }

    private static final class Callbacks implements ActivityLifecycleTracker.ActivityLifecycleCallbacks {
        private boolean foreground;

        @Override
        public void onActivityStarted(Activity activity) {
            // Fires only on the move from background to foreground. Starting another activity
            // while already in the foreground sends nothing.
            if (!foreground && isForeground()) {
                foreground = true;
                for (LifecycleListener listener : listeners) {
                    listener.onEnterForeground();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // While the tracker still reports foreground, a stop sends nothing. Listeners hear
            // onEnterBackground only when the tracker turns to background.
            if (foreground && !isForeground()) {
                foreground = false;
                for (LifecycleListener listener : listeners) {
                    listener.onEnterBackground();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
