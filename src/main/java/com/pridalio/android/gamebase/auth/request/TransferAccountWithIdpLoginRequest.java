/*
 * Builds the gateway request that moves a member onto this device with a transfer account id and
 * password. The same request logs in with this device's IdP credential.
 */
package com.pridalio.android.gamebase.auth.request;

import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.response.RetryableRequest;

/**
 * Moves the member of a transfer account to this device and logs in with this device's credential.
 */
public final class TransferAccountWithIdpLoginRequest extends RetryableRequest {
    public TransferAccountWithIdpLoginRequest(String transferAccountId, String transferAccountPassword, AuthProviderConfiguration configuration,
                                              AuthCredential credential, String serverApiVersion, String appId) {
        // No gateway token is passed, because the transfer id and password identify the member.
        super("auth", "transferAccountWithIdPLogin", serverApiVersion, appId, null, 5);
        putPayload("accountId", transferAccountId);
        putPayload("accountPassword", transferAccountPassword);
        putPayload("idPCode", configuration.getProviderName());
        // Only the IdP access token is sent; unlike IdpLoginRequest, there is no authorization
        // code and no extraParams.
        putPayload("accessToken", credential.getAccessToken());
    }
}
