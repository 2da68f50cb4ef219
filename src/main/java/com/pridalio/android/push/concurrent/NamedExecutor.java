/*
 * Owns one single-thread executor whose thread carries a given name. Every instance starts its own
 * thread.
 */
package com.pridalio.android.push.concurrent;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One background thread, named for what it runs.
 */
public class NamedExecutor {
    @NonNull
    private final ExecutorService executor;

    public NamedExecutor(@NonNull final String name) {
        // A single-thread executor runs tasks one at a time in the order they were submitted,
        // which is what gives ApiClient its ordering.
        this.executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable runnable) {
                Thread thread = new Thread(runnable, name);
                // A daemon thread does not keep the JVM alive by itself. The executor is never
                // shut down here.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    @NonNull
    public ExecutorService getExecutor() {
        return executor;
    }
}
