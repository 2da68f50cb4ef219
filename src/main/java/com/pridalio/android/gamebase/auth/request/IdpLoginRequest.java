/*
 * Builds the gateway request that logs in with an identity provider's credential. It carries the
 * provider name, the IdP tokens and the extra parameters from the configuration.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.response.RetryableRequest;

/**
 * Logs in with an IdP credential: the gateway finds or makes the member mapped to it.
 */
public final class IdpLoginRequest extends RetryableRequest {
    public IdpLoginRequest(AuthProviderConfiguration configuration, AuthCredential credential, String serverApiVersion, String appId) {
        // No gateway access token is passed, because this login is the request that obtains one.
        super("auth", "idPLogin", serverApiVersion, appId, null, 5);
        // The provider name is sent under the key idPCode, the same key the other auth requests
        // use.
        putPayload("idPCode", configuration.getProviderName());
        putPayload("accessToken", credential.getAccessToken());
        putPayload("authorizationCode", credential.getAuthorizationCode());
        putPayload("extraParams", configuration.getExtraParams());
    }
}
