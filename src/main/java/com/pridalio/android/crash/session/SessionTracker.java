/*
 * Gives the app run one random UUID session ID, exposed through the getters and handed to the
 * subclass's onSessionCreated. start() creates the session at once if ActivityLifecycleTracker
 * already counts a created activity; otherwise it waits for the first activity creation through a
 * one-shot lifecycle callback.
 */
package com.pridalio.android.crash.session;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.application.ActivityLifecycleTracker;

import java.util.UUID;

/**
 * Create a session of the app run.
 */
public abstract class SessionTracker {

    private String sessionId;
    private boolean sessionCreated = false;

    /**
     * Called once with the newly created session ID.
     */
    protected abstract void onSessionCreated(@NonNull final String sessionId);

    public boolean isSessionCreated() {
        return sessionCreated;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    public void start() {
        if (ActivityLifecycleTracker.getCreatedActivityCount() > 0) {
            createSession();
        } else {
            // Wait for the first activity before creating the session.
            ActivityLifecycleTracker.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(@NonNull Activity activity) {
                    // The callback removes itself on its first activity, so later activities never
                    // reach createSession through it.
                    ActivityLifecycleTracker.unregisterActivityLifecycleCallbacks(this);

                    createSession();
                }

                @Override
                public void onActivityStarted(@NonNull Activity activity) {
                }

                @Override
                public void onActivityResumed(@NonNull Activity activity) {
                }

                @Override
                public void onActivityPaused(@NonNull Activity activity) {
                }

                @Override
                public void onActivityStopped(@NonNull Activity activity) {
                }

                @Override
                public void onActivityDestroyed(@NonNull Activity activity) {
                }
            });
        }
    }

    private void createSession() {
        // If start() runs twice before any activity exists, two callbacks fire on the first
        // activity, and this guard keeps the second from replacing the ID.
        if (sessionCreated) {
            return;
        }

        sessionId = UUID.randomUUID().toString();
        onSessionCreated(sessionId);
        // Set only after the callback returns, so if onSessionCreated throws, the flag stays false
        // and a later call makes a new ID.
        sessionCreated = true;
    }
}
