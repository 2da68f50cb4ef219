/*
 * Helper for handing back a result as an already-completed Future.
 */
package com.pridalio.android.push.concurrent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public final class Futures {

    private Futures() {
    }

    /**
     * A future that already holds the value.
     */
    @NonNull
    public static <V> Future<V> immediate(@Nullable final V value) {
        FutureTask<V> future = new FutureTask<>(new Callable<V>() {
            @Override
            public V call() {
                return value;
            }
        });
        // Runs the task at once on the caller's thread, so the future is done before it is
        // returned: get() returns the value, including null, without blocking.
        future.run();
        return future;
    }
}
