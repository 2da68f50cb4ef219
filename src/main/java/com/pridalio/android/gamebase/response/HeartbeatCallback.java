/*
 * One callback covers success and failure. A reply comes with a null exception, and a failure
 * comes with a null response. step is the stage that was reached, either connect or request.
 */
package com.pridalio.android.gamebase.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.init.InitStep;

/**
 * The answer to one gateway request: the reply, or the error that stopped it.
 */
public interface HeartbeatCallback {
    void onResponse(@NonNull InitStep step, @Nullable ApiResponse response, @Nullable GamebaseException exception);
}
