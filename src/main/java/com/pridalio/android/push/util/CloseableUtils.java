/*
 * Closes a resource and discards any IOException from close.
 */
package com.pridalio.android.push.util;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;

public final class CloseableUtils {

    private CloseableUtils() {
    }

    /**
     * Closes quietly; null is ignored.
     */
    public static void closeSafety(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                // Only IOException is swallowed; a RuntimeException from close still propagates.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
