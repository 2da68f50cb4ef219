/*
 * A launching request that is fixed to the getLaunchingStatus API.
 */
package com.pridalio.android.gamebase.launching.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Asks for the launching status only; the reply has the shape of the full launching reply.
 */
public class GetLaunchingStatusRequest extends LaunchingRequest {
    public static final String apiName = "getLaunchingStatus";

    public GetLaunchingStatusRequest(@Nullable String gameServerUrl, long timeoutMs, @Nullable String serverApiVersion, @NonNull String appId,
                                     @Nullable Map<String, Object> extraParameter) {
        // The 10 becomes maxRetry, so isRetryAvailable stays true until increaseRetryCount has
        // been called ten times.
        super(apiName, gameServerUrl, timeoutMs, serverApiVersion, appId, extraParameter, 10);
    }
}
