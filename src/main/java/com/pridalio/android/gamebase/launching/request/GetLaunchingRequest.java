/*
 * Builds the request for launching information: the constructor hands the fixed API name
 * "getLaunching" and the caller's server URL, timeout, API version, app ID and extra parameters to
 * LaunchingRequest.
 */
package com.pridalio.android.gamebase.launching.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public class GetLaunchingRequest extends LaunchingRequest {
    public static final String apiName = "getLaunching";

    /**
     * Create a new request to get the gamebase launching information.
     */
    public GetLaunchingRequest(@Nullable String gameServerUrl, long timeoutMs, @Nullable String serverApiVersion, @NonNull String appId,
                               @Nullable Map<String, Object> extraParameter) {
        super(apiName, gameServerUrl, timeoutMs, serverApiVersion, appId, extraParameter, 10);
    }
}
