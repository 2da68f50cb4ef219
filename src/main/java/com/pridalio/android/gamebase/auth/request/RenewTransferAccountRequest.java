/*
 * Builds the gateway request that renews the member's transfer account. It sends the renewal mode
 * and target, plus an optional new id and password.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.response.RetryableRequest;

/**
 * Renews the member's transfer account with given or generated values.
 */
public final class RenewTransferAccountRequest extends RetryableRequest {
    public RenewTransferAccountRequest(String userId, String accessToken, RenewalModeType renewalModeType, RenewalTargetType renewalTargetType,
                                       String accountId, String accountPassword, String serverApiVersion, String appId) {
        super("auth", "renewTransferAccount", serverApiVersion, appId, accessToken, 5);
        putPayload("userId", userId);
        // Both enums go out by constant name, for example MANUAL and ID_PASSWORD, so renaming a
        // constant changes the wire value. A null mode or target throws NullPointerException here,
        // before anything is sent.
        putPayload("renewalModeType", renewalModeType.name());
        putPayload("renewalTargetType", renewalTargetType.name());
        putPayload("accountId", accountId);
        putPayload("accountPassword", accountPassword);
    }
}
