/*
 * Declares how a second identity-provider account is linked to the logged-in member and how a link
 * is removed. Each call answers later through a listener whose success and error callbacks both
 * receive an AuthToken. A refused link can be retried with addMappingWithForcingKey.
 */
package com.pridalio.android.gamebase.auth.mapping;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;

/**
 * Maps another IdP account to the logged-in member, or removes a mapping.
 */
public interface MappingApi {
    void addMapping(String userId, String accessToken, AuthProviderConfiguration configuration,
                    AuthCredential credential, AddMappingListener listener);

    /**
     * Maps an IdP account that another member holds, with the key that the refused addMapping
     * gave.
     */
    void addMappingWithForcingKey(String userId, String accessToken, String forcingKey,
                                  AuthProviderConfiguration configuration, AuthCredential credential,
                                  AddMappingListener listener);

    /**
     * Unlike addMapping, this names the IdP by its provider name alone and takes no configuration
     * or credential.
     */
    void removeMapping(String providerName, String userId, String accessToken, RemoveMappingListener listener);

    interface AddMappingListener {
        void onSuccess(AuthToken authToken);

        /**
         * The error callback also receives an AuthToken, so a caller can read token data alongside
         * the failure.
         */
        void onError(AuthToken authToken, GamebaseException exception);
    }

    interface RemoveMappingListener {
        void onSuccess(AuthToken authToken);

        void onError(AuthToken authToken, GamebaseException exception);
    }
}
