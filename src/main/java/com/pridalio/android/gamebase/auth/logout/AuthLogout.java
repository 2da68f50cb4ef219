/*
 * Sends a logout request for a user id and access token over GamebaseWebSocket and reports the
 * outcome to a listener. Inputs are checked for emptiness, then a LogoutRequest is built with the
 * API version and app id given to the constructor. The reply is handled in order: a transport
 * exception, then a response marked unsuccessful, and otherwise success. Each reply results in
 * exactly one listener call.
 */
package com.pridalio.android.gamebase.auth.logout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthExceptions;
import com.pridalio.android.gamebase.auth.request.LogoutRequest;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.init.InitStep;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.response.ApiResponse;
import com.pridalio.android.gamebase.response.HeartbeatCallback;

/**
 * Auth Logout 요청을 처리하는 Logout 모듈입니다.
 */
public class AuthLogout implements LogoutListeners {
    public static final String TAG = "AuthLogout";
    public static final String CLASS_NAME = "com.pridalio.android.gamebase.auth.logout.AuthLogout";

    private final GamebaseWebSocket gamebase;
    private final String serverApiVersion;
    private final String appId;

    public AuthLogout(final GamebaseWebSocket gamebase, final String serverApiVersion, final String appId) {
        this.gamebase = gamebase;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    @Override
    public void logout(final @NonNull String userId,
                       final @NonNull String accessToken,
                       final @NonNull LogoutResultListener listener) {
        Logger.d(TAG, "requestLogout()");
        // Empty ids or tokens fail in Validate before anything is sent, so the listener is not
        // called in that case.
        Validate.checkNotEmpty(userId, "userId");
        Validate.checkNotEmpty(accessToken, "accessToken");

        final LogoutRequest request = new LogoutRequest(userId, accessToken, serverApiVersion, appId);
        gamebase.request(request, new HeartbeatCallback() {
            @Override
            public void onResponse(@NonNull InitStep step, @Nullable final ApiResponse response, @Nullable final GamebaseException exception) {
                // A transport exception is passed to the listener as it is, without inspecting the
                // response.
                if (exception != null) {
                    listener.onLogoutFailure(exception);
                    return;
                }

                // A null response with no exception fails validation here and never reaches the
                // listener.
                Validate.checkNotNull(response, "response");

                if (!response.isSuccessful()) {
                    Logger.v(TAG, "Request logout failed (" + response.getJson() + ")");
                    // The error code and message come from the failed response through
                    // AuthExceptions.
                    GamebaseException gamebaseException = AuthExceptions.create(CLASS_NAME, "logout", response);
                    listener.onLogoutFailure(gamebaseException);
                    return;
                }

                Logger.d(TAG, "Request logout successful");
                // Success carries no data. The server's response body is not read on this path.
                listener.onLogoutSuccess();
            }
        });
    }
}
