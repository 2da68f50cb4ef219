/*
 * Builds the gateway request that asks for a new transfer account for the given user id. It is
 * sent with the member's access token.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.response.RetryableRequest;

/**
 * Issues a transfer account for the member.
 */
public final class IssueTransferAccountRequest extends RetryableRequest {
    public IssueTransferAccountRequest(String userId, String accessToken, String serverApiVersion, String appId) {
        super("auth", "issueTransferAccount", serverApiVersion, appId, accessToken, 5);
        putPayload("userId", userId);
    }
}
