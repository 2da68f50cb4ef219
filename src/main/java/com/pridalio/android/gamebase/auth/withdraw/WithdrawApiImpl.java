/*
 * Sends the withdraw request over the shared gateway socket and turns the reply into exactly one
 * listener call. A transport exception or an unsuccessful response becomes onWithdrawFailure;
 * anything else becomes onWithdrawSuccess. The socket, API version and app id are fixed at
 * construction and reused for every call.
 */
package com.pridalio.android.gamebase.auth.withdraw;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthExceptions;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.init.InitStep;
import com.pridalio.android.gamebase.response.ApiResponse;
import com.pridalio.android.gamebase.response.HeartbeatCallback;
import com.pridalio.android.gamebase.response.RetryableRequest;

/**
 * The withdraw call over the gateway.
 */
public final class WithdrawApiImpl implements WithdrawApi {
    /**
     * Used as the domain of exceptions built from an unsuccessful gateway response.
     */
    private static final String CLASS_NAME = "com.pridalio.android.gamebase.auth.withdraw.WithdrawApiImpl";

    private final GamebaseWebSocket gamebase;
    private final String serverApiVersion;
    private final String appId;

    public WithdrawApiImpl(GamebaseWebSocket gamebase, String serverApiVersion, String appId) {
        this.gamebase = gamebase;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    @Override
    public void withdraw(String userId, String accessToken, final WithdrawResultListener listener) {
        // Built directly from RetryableRequest with the member's token, in the same form as the
        // auth request classes.
        RetryableRequest request = new RetryableRequest("auth", "withdraw", serverApiVersion, appId, accessToken, 5);
        request.putPayload("userId", userId);
        gamebase.request(request, new HeartbeatCallback() {
            @Override
            public void onResponse(@NonNull InitStep step, @Nullable ApiResponse response, @Nullable GamebaseException exception) {
                // The exception is checked first, because response is nullable. On this path the
                // response is never read.
                if (exception != null) {
                    listener.onWithdrawFailure(exception);
                } else if (!response.isSuccessful()) {
                    // A reply that arrived but reports failure becomes an exception built from
                    // that response, with CLASS_NAME as its domain.
                    listener.onWithdrawFailure(AuthExceptions.create(CLASS_NAME, "withdraw", response));
                } else {
                    listener.onWithdrawSuccess();
                }
            }
        });
    }
}
