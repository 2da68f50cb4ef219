/*
 * Builds a launching API request on top of RetryableRequest. It uses the product id "launching"
 * and no access token, and it puts its settings into the parameter section.
 */
package com.pridalio.android.gamebase.launching.request;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.response.RetryableRequest;

import java.util.Map;

/**
 * A request of the launching API over the gateway socket.
 */
public class LaunchingRequest extends RetryableRequest {
    public LaunchingRequest(String apiName, @Nullable String gameServerUrl, long timeoutMs, String serverApiVersion,
                            String appId, @Nullable Map<String, Object> extraParameter, int maxRetry) {
        super("launching", apiName, serverApiVersion, appId, null, maxRetry);
        putParameter("appId", appId);
        // When gameServerUrl is null the key is left out entirely, while timeoutMs is always put.
        if (gameServerUrl != null) {
            putParameter("gameServerUrl", gameServerUrl);
        }
        putParameter("timeoutMs", timeoutMs);
        // The extra entries are put last, so a key such as appId or timeoutMs in the map
        // overwrites the value set above.
        if (extraParameter != null) {
            for (Map.Entry<String, Object> entry : extraParameter.entrySet()) {
                putParameter(entry.getKey(), entry.getValue());
            }
        }
    }
}
