/*
 * Wraps a FileBackedQueue as a blocking channel of typed objects. put converts an object with the
 * Converter and offers the bytes, and take polls bytes and converts them back. Both methods lock
 * this object and wait on its monitor, so a full queue parks putters and an empty one parks takers
 * until the other side calls notifyAll. Any IOException is logged and never reaches the caller.
 */
package com.pridalio.android.push.analytics.util;

import androidx.annotation.NonNull;

import com.pridalio.android.push.PushLog;

import java.io.IOException;

/**
 * A blocking queue of objects over a {@link FileBackedQueue}: put waits while it is full, take
 * while it is empty. A record that cannot be written or read is logged and dropped.
 */
public class ObjectQueue<T> {
    private static final String TAG = "ttkc";

    /**
     * Turns an object into a record and back.
     */
    public interface Converter<T> {
        @NonNull
        byte[] toBytes(@NonNull T object) throws IOException;

        @NonNull
        T fromBytes(@NonNull byte[] bytes) throws IOException;
    }

    @NonNull
    private final FileBackedQueue queue;
    @NonNull
    private final Converter<T> converter;

    public ObjectQueue(@NonNull FileBackedQueue queue, @NonNull Converter<T> converter) {
        this.queue = queue;
        this.converter = converter;
    }

    public synchronized void put(@NonNull T object) throws InterruptedException {
        try {
            byte[] record = converter.toBytes(object);
            // When offer returns false, this thread parks and releases the lock. The loop checks
            // again after each wake, because notifyAll also wakes other putters that may take the
            // freed space first.
            while (!queue.offer(record)) {
                wait();
            }
            // Wakes takers parked on an empty queue. It uses notifyAll, since putters and takers
            // share one monitor and notify could wake only another putter.
            notifyAll();
        } catch (IOException e) {
            PushLog.e(TAG, "Failed to put a record", e);
        }
    }

    @NonNull
    public synchronized T take() throws InterruptedException {
        while (true) {
            try {
                byte[] record = queue.poll();
                if (record == null) {
                    wait();
                    continue;
                }
                notifyAll();
                // The record has already been polled, so if fromBytes fails it is lost and the
                // loop moves on to the next one.
                return converter.fromBytes(record);
            } catch (IOException e) {
                PushLog.e(TAG, "Failed to take a record", e);
            }
        }
    }
}
