/*
 * Holds fixed request settings and a data provider. getExtraParameter reads fresh values from the
 * provider on every call, so a changed app version or notice time appears in the next request
 * built.
 */
package com.pridalio.android.gamebase.launching;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * The configuration of the launching requests: the gateway URL, the request timeout, and the
 * extra parameters read from the data provider when each request is built.
 */
public final class LaunchingNoticeHandler {
    private final String gameServerUrl;
    private final long requestTimeoutMs;
    private final LaunchingDataProvider dataProvider;

    public LaunchingNoticeHandler(String gameServerUrl, long requestTimeoutMs, @NonNull LaunchingDataProvider dataProvider) {
        this.gameServerUrl = gameServerUrl;
        this.requestTimeoutMs = requestTimeoutMs;
        this.dataProvider = dataProvider;
    }

    public String getGameServerUrl() {
        return gameServerUrl;
    }

    public long getRequestTimeoutMs() {
        return requestTimeoutMs;
    }

    /**
     * Builds a new map on each call, so changes a caller makes to it stay out of other requests.
     */
    public Map<String, Object> getExtraParameter() {
        Map<String, Object> extra = new HashMap<>();
        extra.put("appId", dataProvider.getAppId());
        // The app version goes out under the key "clientVersion", not "appVersion", and the notice
        // time is boxed as a Long.
        extra.put("clientVersion", dataProvider.getAppVersion());
        extra.put("lastCheckedNoticeTime", dataProvider.getLastCheckedNoticeTime());
        return extra;
    }
}
