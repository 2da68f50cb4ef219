/*
 * Sends token-based and IdP-credential login requests to the server over GamebaseWebSocket and
 * turns each reply into listener calls. Both methods validate their input and build a request
 * stamped with the stored API version and app id. Each reply is handled in the same order: first
 * parse an AuthToken from the response JSON, then report a transport exception, then a server-side
 * failure, then success. On a server-side failure, the response's "ban" object is attached to the
 * exception when present. Only token login also tells the listener whether the stored auth token
 * and last-used provider should be reset.
 */
package com.pridalio.android.gamebase.auth.login;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthExceptions;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.IdpLoginRequest;
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.init.InitStep;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.response.ApiResponse;
import com.pridalio.android.gamebase.response.HeartbeatCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * 게임베이스 서버에 로그인을 요청하는 기능을 처리하는 모듈입니다.
 */
public final class AuthLogin implements LoginListeners {
    public static final String TAG = "AuthLogin";
    public static final String CLASS_NAME = "com.pridalio.android.gamebase.auth.login.AuthLogin";

    public static final boolean ENABLED = true;
    public static final boolean DISABLED = false;

    /**
     * The server API version and app id are given once here and passed into every request this
     * class builds.
     */
    private final GamebaseWebSocket gamebase;
    private final String serverApiVersion;
    private final String appId;

    /**
     * The constructor stores its arguments without checks. A bad API version or app id only shows
     * up in the requests built later.
     */
    public AuthLogin(final GamebaseWebSocket gamebase, final String serverApiVersion, final String appId) {
        this.gamebase = gamebase;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    /**
     * An empty provider name or access token fails in Validate before any request is sent.
     */
    @Override
    public void loginWithToken(final @NonNull String providerName,
                                    final @NonNull String accessToken,
                                    final @Nullable Map<String, Object> parameters,
                                    final @NonNull TokenResultListener listener) {
        Logger.d(TAG, "requestTokenLogin()");

        Validate.checkNotEmpty(providerName, "providerName");
        Validate.checkNotEmpty(accessToken, "accessToken");

        final TokenLoginRequest request = new TokenLoginRequest(providerName, accessToken, parameters, serverApiVersion, appId);
        gamebase.request(request, new HeartbeatCallback() {
            @Override
            public void onResponse(@NonNull InitStep step, @Nullable final ApiResponse response, @Nullable final GamebaseException exception) {
                // The token is parsed before any error check, so failure listeners still get
                // whatever token the body held. A null response or unparsable JSON throws inside
                // the try, is logged, and leaves authToken null.
                AuthToken authToken = null;
                try {
                    authToken = ValueObject.fromJson(response.getJson(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                if (exception != null) {
                    // A transport error asks the listener to reset the auth token but keep the
                    // last logged-in provider.
                    listener.onFailure(authToken, exception, true, false);
                    return;
                }

                // This is reached only when no exception was passed, so a null response fails
                // validation here instead of being reported to the listener.
                Validate.checkNotNull(response, "response");

                if (!response.isSuccessful()) {
                    Logger.v(TAG, "Request tokenLogin failed (" + response.getJson() + ")");

                    // Both flags stay false unless the server response asks for that reset.
                    boolean resetAuthToken = false;
                    boolean resetLastLoggedInProvider = false;
                    if (response.isResetAuthToken()) {
                        resetAuthToken = true;
                    }
                    if (response.isResetLastLoggedInProvider()) {
                        resetLastLoggedInProvider = true;
                    }

                    // The error code and message come from the failed response through
                    // AuthExceptions.
                    GamebaseException gamebaseException = AuthExceptions.create(CLASS_NAME, "tokenLogin", response);
                    // Invalid JSON or a missing "ban" key leaves the exception without the extra,
                    // and the failure is still reported.
                    try {
                        final JSONObject responseJson = new JSONObject(response.getJson());
                        if (responseJson.has("ban")) {
                            // The ban object is stored as its JSON text, so a reader must parse it
                            // again.
                            gamebaseException.putExtra("ban", responseJson.get("ban").toString());
                        }
                    } catch (Exception e) {
                        // Do nothing
                    }
                    listener.onFailure(authToken, gamebaseException, resetAuthToken, resetLastLoggedInProvider);
                    return;
                }

                Logger.d(TAG, "Request tokenLogin successful");
                Logger.i(TAG, "authToken received");
                // Success is reported even if parsing failed earlier, in which case authToken is
                // null.
                listener.onSuccess(authToken);
            }
        });
    }

    @Override
    public void loginWithIdpCredential(final @NonNull AuthProviderConfiguration authProviderConfiguration,
                                       final @NonNull AuthCredential authProviderCredential,
                                       final @NonNull IdpResultListener listener) {
        Logger.d(TAG, "requestLoginWithIdPCredential()");

        // The IdP path checks only that both arguments are non-null, not their contents.
        Validate.checkNotNull(authProviderConfiguration, "authProviderConfiguration");
        Validate.checkNotNull(authProviderCredential, "authProviderCredential");

        final IdpLoginRequest request = new IdpLoginRequest(authProviderConfiguration, authProviderCredential, serverApiVersion, appId);
        gamebase.request(request, new HeartbeatCallback() {
            @Override
            public void onResponse(@NonNull InitStep step, @Nullable final ApiResponse response, @Nullable final GamebaseException exception) {
                // The same parse-first order as token login, so a failed parse leaves a null token
                // for whichever listener method runs.
                AuthToken authToken = null;
                try {
                    authToken = ValueObject.fromJson(response.getJson(), AuthToken.class);
                } catch (Exception e) {
                    Logger.v(TAG, e.getMessage());
                }

                if (exception != null) {
                    // Unlike token login, IdP failures carry no reset flags, only the token and
                    // the exception.
                    listener.onFailure(authToken, exception);
                    return;
                }

                Validate.checkNotNull(response, "response");

                if (!response.isSuccessful()) {
                    Logger.v(TAG, "Request idpLogin failed (" + response.getJson() + ")");

                    GamebaseException gamebaseException = AuthExceptions.create(CLASS_NAME, "idpLogin", response);
                    try {
                        final JSONObject responseJson = new JSONObject(response.getJson());
                        if (responseJson.has("ban")) {
                            // Here too the ban data is attached as JSON text, so callers can read
                            // ban details from the exception of either login type.
                            gamebaseException.putExtra("ban", responseJson.get("ban").toString());
                        }
                    } catch (Exception e) {
                        // Do nothing
                    }
                    listener.onFailure(authToken, gamebaseException);
                    return;
                }

                Logger.d(TAG, "Request idpLogin successful");
                Logger.i(TAG, "authToken received");
                // The listener receives the parsed token, which may be null if the body did not
                // parse.
                listener.onSuccess(authToken);
            }
        });
    }
}
