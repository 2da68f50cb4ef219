package com.pridalio.android.gamebase.launching.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GetLaunchingRequest extends LaunchingRequest {
    public static final String apiName = "getLaunching";

    /**
     * Create a new request to get the gamebase launching information.
     */
    public GetLaunchingRequest(String clientId, long timestamp, @NonNull String memberId, @NonNull String accessToken,
                               @Nullable String pushToken) {
        // The trailing 10 is passed to LaunchingRequest as given; apiName names the API for every
        // instance.
        super(apiName, clientId, timestamp, memberId, accessToken, pushToken, 10);
    }
}
