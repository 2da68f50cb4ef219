package com.pridalio.android.push.flow;

import androidx.annotation.AnyThread;

/**
 * Represents a set of operations.
 */
public interface Flow {
    /**
     * Executes operations.
     */
    @AnyThread
    void execute();
}
