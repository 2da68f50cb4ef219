package com.pridalio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

/**
 * A task that returns a result and may throw an exception.
 * Implementers define a single method with no arguments called execute.
 *
 * @param <T> The result type returned by this task's execute method
 */
public interface IapTask<T> {
    /**
     * Computes a result, or throws an exception if unable to do so.
     *
     * @return computed result
     * @throws IapException if unable to compute a result
     */
    @WorkerThread
    @NonNull
    T execute() throws IapException;
}
