/*
 * Sends the mapping calls as retryable gateway requests and turns each reply into a listener call.
 * addMapping is addMappingWithForcingKey with no key, which picks the plain or forced API by
 * whether a key is present. Every reply goes through send, which maps a transport error, a refused
 * reply or a success to one MappingResult. The public methods then call onSuccess when the error
 * is null and onError otherwise.
 */
package com.pridalio.android.gamebase.auth.mapping;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthExceptions;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.init.InitStep;
import com.pridalio.android.gamebase.response.ApiResponse;
import com.pridalio.android.gamebase.response.HeartbeatCallback;
import com.pridalio.android.gamebase.response.RetryableRequest;

/**
 * The mapping calls over the gateway. A success reply carries the member's token and new mapping
 * list; a refusal of addMapping may carry the forcing key in its error extras.
 */
public final class AuthMappingApiImpl implements MappingApi {
    private static final String CLASS_NAME = "com.pridalio.android.gamebase.auth.mapping.AuthMappingApiImpl";

    private final GamebaseWebSocket gamebase;
    private final String serverApiVersion;
    private final String appId;

    public AuthMappingApiImpl(GamebaseWebSocket gamebase, String serverApiVersion, String appId) {
        this.gamebase = gamebase;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    @Override
    public void addMapping(String userId, String accessToken, AuthProviderConfiguration configuration,
                           AuthCredential credential, AddMappingListener listener) {
        addMappingWithForcingKey(userId, accessToken, null, configuration, credential, listener);
    }

    @Override
    public void addMappingWithForcingKey(String userId, String accessToken, @Nullable String forcingKey,
                                         AuthProviderConfiguration configuration, AuthCredential credential,
                                         final AddMappingListener listener) {
        // The key alone picks the API: with a key the same payload goes to addMappingForcibly with
        // the key as forcingMappingKey; without one that field is null.
        String api = (forcingKey == null) ? "addMapping" : "addMappingForcibly";
        // The request is addressed to the auth service and carries the member's own access token,
        // while the IdP's tokens go into the payload below.
        RetryableRequest request = new RetryableRequest("auth", api, serverApiVersion, appId, accessToken, 5);
        request.putPayload("userId", userId);
        request.putPayload("idPCode", configuration.getProviderName());
        request.putPayload("accessToken", credential.getAccessToken());
        request.putPayload("authorizationCode", credential.getAuthorizationCode());
        request.putPayload("forcingMappingKey", forcingKey);
        send(request, api, new MappingResult() {
            @Override
            public void onResult(AuthToken authToken, @Nullable GamebaseException exception) {
                if (exception == null) {
                    listener.onSuccess(authToken);
                } else {
                    // The token is passed here too, but send always gives null along with an
                    // error, so listeners get a null token on this path.
                    listener.onError(authToken, exception);
                }
            }
        });
    }

    @Override
    public void removeMapping(String providerName, String userId, String accessToken,
                              final RemoveMappingListener listener) {
        RetryableRequest request = new RetryableRequest("auth", "removeMapping", serverApiVersion, appId, accessToken, 5);
        request.putPayload("userId", userId);
        request.putPayload("idPCode", providerName);
        send(request, "removeMapping", new MappingResult() {
            @Override
            public void onResult(AuthToken authToken, @Nullable GamebaseException exception) {
                if (exception == null) {
                    listener.onSuccess(authToken);
                } else {
                    listener.onError(authToken, exception);
                }
            }
        });
    }

    /**
     * One shape for both mapping results, so send need not know which listener type is waiting.
     */
    private interface MappingResult {
        void onResult(AuthToken authToken, @Nullable GamebaseException exception);
    }

    private void send(RetryableRequest request, final String api, final MappingResult result) {
        gamebase.request(request, new HeartbeatCallback() {
            @Override
            public void onResponse(@NonNull InitStep step, @Nullable ApiResponse response, @Nullable GamebaseException exception) {
                // A transport error is checked first, and the response is read only when there was
                // none.
                if (exception != null) {
                    result.onResult(null, exception);
                } else if (!response.isSuccessful()) {
                    // A refused reply becomes an error built from the reply by AuthExceptions,
                    // tagged with this class name and the api.
                    result.onResult(null, AuthExceptions.create(CLASS_NAME, api, response));
                } else {
                    // The reply's whole JSON is parsed into AuthToken, so its token and member
                    // objects must sit at the top level.
                    result.onResult(ValueObject.fromJson(response.getJson(), AuthToken.class), null);
                }
            }
        });
    }
}
