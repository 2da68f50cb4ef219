/*
 * Holds one process-wide cached thread pool that short tasks share.
 */
package com.pridalio.android.push.concurrent;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool for short background work, such as image downloads.
 */
public final class DefaultExecutor {
    /**
     * A cached pool makes a new thread when none is idle and reuses idle ones, so a burst of tasks
     * runs in parallel instead of queuing.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private DefaultExecutor() {
    }

    @NonNull
    public static ExecutorService getExecutor() {
        return executor;
    }
}
