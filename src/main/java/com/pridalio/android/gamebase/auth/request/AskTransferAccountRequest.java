/*
 * Builds the gateway request that reads the transfer account already issued for the given user id.
 * The request is sent with the member's access token.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.response.RetryableRequest;

/**
 * Asks for the member's issued transfer account.
 */
public final class AskTransferAccountRequest extends RetryableRequest {
    public AskTransferAccountRequest(String userId, String accessToken, String serverApiVersion, String appId) {
        super("auth", "getTransferAccount", serverApiVersion, appId, accessToken, 5);
        putPayload("userId", userId);
    }
}
