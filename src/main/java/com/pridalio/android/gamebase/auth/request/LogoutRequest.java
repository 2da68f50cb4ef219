/*
 * Builds the gateway request that ends the given user's session. It is sent with the member's
 * access token.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.response.RetryableRequest;

/**
 * Ends the member's gateway session.
 */
public final class LogoutRequest extends RetryableRequest {
    public LogoutRequest(String userId, String accessToken, String serverApiVersion, String appId) {
        super("auth", "logout", serverApiVersion, appId, accessToken, 5);
        putPayload("userId", userId);
    }
}
