/*
 * Builds the gateway request that resumes a session with a stored gateway token.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.response.RetryableRequest;

import java.util.Map;

/**
 * Logs in again with a gateway access token that an earlier login issued.
 */
public final class TokenLoginRequest extends RetryableRequest {
    public TokenLoginRequest(String providerName, String accessToken, Map<String, Object> extraParams, String serverApiVersion, String appId) {
        // Unlike IdpLoginRequest, this passes the gateway token to the base constructor and sends
        // no IdP credential, only the provider name and extra parameters.
        super("auth", "tokenLogin", serverApiVersion, appId, accessToken, 5);
        putPayload("idPCode", providerName);
        putPayload("extraParams", extraParams);
    }
}
