/*
 * Sends four kinds of account-transfer request (ask, issue, renew, and transfer by
 * identity-provider login) through the GamebaseWebSocket held in requester, and converts each
 * reply for the caller's callback. Every method builds a request object stamped with the
 * serverApiVersion and appId from the constructor, then passes it to requester.request with an
 * anonymous HeartbeatCallback. That callback checks three cases in order: a transport error is
 * forwarded unchanged, an unsuccessful response is wrapped by AuthExceptions.create, and a
 * successful one is parsed, with any parse failure reported as INVALID_JSON_FORMAT. Only
 * renewTransferAccount checks its input before sending, through isValidRenewConfiguration.
 */
package com.pridalio.android.gamebase.auth.transfer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.auth.AuthExceptions;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.request.AskTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.IssueTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.RenewTransferAccountRequest;
import com.pridalio.android.gamebase.auth.request.TransferAccountWithIdpLoginRequest;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.init.InitStep;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthCredential;
import com.pridalio.android.gamebase.base.auth.AuthProviderConfiguration;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.response.ApiResponse;
import com.pridalio.android.gamebase.response.HeartbeatCallback;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Runs the account-transfer calls through requester.request and turns each reply into exactly one
 * callback. Every failure path passes null as the result to onError.
 */
public final class AuthTransfer implements AuthTransferApi {
    /**
     * Allowed password characters are ASCII letters, digits and the symbols ! @ # $ % ^ & * ( ) _
     * + - = ~, and matches() requires the whole string to consist of them. Because of the trailing
     * *, the empty string also matches, so an empty password passes. Example: "Abc123!" matches,
     * and "abc def" fails on the space.
     */
    public static final String ACCOUNT_PASSWORD_PATTERN = "[a-zA-Z0-9\\!@#\\$%\\^&*()_\\+\\-\\=~]*";

    /**
     * Every request from this instance goes through this one transport, which is final and never
     * replaced.
     */
    private final GamebaseWebSocket requester;
    /**
     * serverApiVersion and appId are fixed at construction and passed into every request object
     * built here, so one instance always targets the same app and API version.
     */
    private final String serverApiVersion;
    private final String appId;

    /**
     * None of the arguments is checked here.
     */
    public AuthTransfer(GamebaseWebSocket requester, String serverApiVersion, String appId) {
        this.requester = requester;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
    }

    @Override
    public void askTransferAccount(@NonNull String userId, @NonNull String accessToken, @NonNull final AskTransferCallback callback) {
        Logger.d("AuthTransfer", "askTransferAccount()");

        // The request carries the serverApiVersion and appId given to the constructor, not values read
        // elsewhere.
        AskTransferAccountRequest request = new AskTransferAccountRequest(userId, accessToken, serverApiVersion, appId);
        requester.request(request, new HeartbeatCallback() {
            @Override
            public void onResponse(@NonNull InitStep step, @Nullable ApiResponse response, @Nullable GamebaseException error) {
                // A transport-level error takes precedence, and response is not read when error is
                // set.
                if (error != null) {
                    Logger.d("AuthTransfer", "askTransferAccount failed(" + error.toString() + ").");
                    callback.onError(null, error);
                    return;
                }

                // This branch relies on response being non-null whenever error is null. A reply
                // the server marks unsuccessful becomes an error built by AuthExceptions from that
                // response.
                if (!response.isSuccessful()) {
                    Logger.v("AuthTransfer", "Request askTransferAccount failed (" + response.getJson() + ")");

                    GamebaseException reportError = AuthExceptions.create(
                            "com.pridalio.android.gamebase.auth.transfer.AuthTransfer", "getTransferAccount", response);
                    callback.onError(null, reportError);
                    return;
                }

                try {
                    // The transfer section of the reply is serialised back to a JSON string and
                    // then mapped onto TransferAccountInfo. onSuccess runs inside the same try, so
                    // an exception thrown by the caller's onSuccess also ends in the catch below
                    // and triggers onError.
                    TransferAccountInfo result = ValueObject.fromJson(JsonUtil.toJSONString(response.getTransfer()), TransferAccountInfo.class);
                    callback.onSuccess(result);
                } catch (Exception e) {
                    Logger.e("AuthTransfer", "An exception occur when try to askTransferAccount : " + e.getMessage());
                    // Any conversion failure is reported as INVALID_JSON_FORMAT, and the caught
                    // exception is passed along with it.
                    GamebaseException reportError = GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                            GamebaseError.INVALID_JSON_FORMAT, e);
                    callback.onError(null, reportError);
                }
            }
        });
    }

    @Override
    public void issueTransferAccount(@NonNull String userId, @NonNull String accessToken, @NonNull final IssueTransferCallback callback) {
        Logger.d("AuthTransfer", "issueTransferAccount()");

        // The flow matches askTransferAccount; only the request type and the log and error labels
        // differ.
        IssueTransferAccountRequest request = new IssueTransferAccountRequest(userId, accessToken, serverApiVersion, appId);
        requester.request(request, new HeartbeatCallback() {
            @Override
            public void onResponse(@NonNull InitStep step, @Nullable ApiResponse response, @Nullable GamebaseException error) {
                if (error != null) {
                    Logger.d("AuthTransfer", "issueTransferAccount failed(" + error.toString() + ").");
                    callback.onError(null, error);
                    return;
                }

                if (!response.isSuccessful()) {
                    Logger.v("AuthTransfer", "Request issueTransferAccount failed (" + response.getJson() + ")");

                    GamebaseException reportError = AuthExceptions.create(
                            "com.pridalio.android.gamebase.auth.transfer.AuthTransfer", "issueTransferAccount", response);
                    callback.onError(null, reportError);
                    return;
                }

                try {
                    TransferAccountInfo result = ValueObject.fromJson(JsonUtil.toJSONString(response.getTransfer()), TransferAccountInfo.class);
                    callback.onSuccess(result);
                } catch (Exception e) {
                    Logger.e("AuthTransfer", "An exception occur when try to issueTransferAccount : " + e.getMessage());
                    GamebaseException reportError = GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                            GamebaseError.INVALID_JSON_FORMAT, e);
                    callback.onError(null, reportError);
                }
            }
        });
    }

    /**
     * Unlike the other calls, this one validates the configuration before sending. A rejected
     * configuration reaches callback.onError with INVALID_PARAMETER, and no request is made.
     */
    @Override
    public void renewTransferAccount(final String userId, final String accessToken, final TransferAccountRenewConfiguration configuration, final RenewTransferCallback callback) {
        // All four values are read before validation, so configuration must be non-null on entry.
        RenewalModeType renewalModeType = configuration.getRenewalModeType();
        RenewalTargetType renewalTargetType = configuration.getRenewalTargetType();
        String issuedAccountId = configuration.getAccountId();
        String issuedAccountPW = configuration.getAccountPassword();

        Logger.d("AuthTransfer", "renewTransferAccount()");

        // Examples: a null password passes only in AUTO mode, and fails in any other mode. "pw#1"
        // passes in any mode, and "pw 1" fails on the space.
        if (!isValidRenewConfiguration(configuration)) {
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                    GamebaseError.INVALID_PARAMETER, "The Account Password should be alphabet or number or one of the !@#$%^&*()_+-=.");
            callback.onError(null, exception);
            return;
        }

        // After the check above, the password passed here can be null only when the mode is AUTO.
        RenewTransferAccountRequest request = new RenewTransferAccountRequest(userId, accessToken, renewalModeType, renewalTargetType, issuedAccountId, issuedAccountPW, serverApiVersion, appId);

        requester.request(request, new HeartbeatCallback() {
            @Override
            public void onResponse(@NonNull InitStep step, @Nullable ApiResponse response, @Nullable GamebaseException error) {
                if (error != null) {
                    Logger.d("AuthTransfer", "renewTransferAccount failed(" + error.toString() + ").");
                    callback.onError(null, error);
                    return;
                }

                if (!response.isSuccessful()) {
                    Logger.v("AuthTransfer", "renewTransferAccount failed.(" + response.getJson() + ").");

                    GamebaseException reportError = AuthExceptions.create(
                            "com.pridalio.android.gamebase.auth.transfer.AuthTransfer", "renewTransferAccount", response);
                    callback.onError(null, reportError);
                    return;
                }

                try {
                    TransferAccountInfo result = ValueObject.fromJson(JsonUtil.toJSONString(response.getTransfer()), TransferAccountInfo.class);
                    callback.onSuccess(result);
                } catch (Exception e) {
                    Logger.e("AuthTransfer", "An exception occurred from renewTransferAccount : " + e.getMessage());
                    GamebaseException reportError = GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                            GamebaseError.INVALID_JSON_FORMAT, e);
                    callback.onError(null, reportError);
                }
            }
        });
    }

    /**
     * Transfers an account using its id and password together with an identity-provider login. On
     * success the result is an AuthToken rather than TransferAccountInfo.
     */
    @Override
    public void requestTransferAccountWithIdpLogin(String accountId, String accountPassword, AuthProviderConfiguration authProvider, AuthCredential authCredential, final IdpLoginTransferCallback callback) {
        Logger.d("AuthTransfer", "requestTransferAccountWithIdpLogin()");

        TransferAccountWithIdpLoginRequest request =
                new TransferAccountWithIdpLoginRequest(accountId, accountPassword, authProvider, authCredential, serverApiVersion, appId);

        requester.request(request, new HeartbeatCallback() {
            @Override
            public void onResponse(@NonNull InitStep step, @Nullable ApiResponse response, @Nullable GamebaseException error) {
                if (error != null) {
                    Logger.d("AuthTransfer", "requestTransferAccountWithIdpLogin failed(" + error.toString() + ").");
                    callback.onError(null, error);
                    return;
                }

                if (!response.isSuccessful()) {
                    Logger.v("AuthTransfer", "requestTransferAccountWithIdpLogin failed.(" + response.getJson() + ").");

                    GamebaseException reportError = AuthExceptions.create(
                            "com.pridalio.android.gamebase.auth.transfer.AuthTransfer", "transferAccountWithIdPLogin", response);

                    // Attach the server's failTransferAccount details, if present, to the error
                    try {
                        // The raw reply is parsed again as a JSONObject. If that parse fails, the
                        // empty catch swallows the exception, and the error is still delivered
                        // without the extra.
                        JSONObject jsonResult = new JSONObject(response.getJson());
                        if (jsonResult.has("failTransferAccount")) {
                            // The value is stored through toString(), so a nested object arrives
                            // as its JSON text.
                            reportError.putExtra("failTransferAccount",
                                    jsonResult.get("failTransferAccount").toString());
                        }
                    } catch (Exception e) {
                    }

                    callback.onError(null, reportError);
                    return;
                }

                try {
                    // Unlike the other three methods, this one maps the whole reply JSON onto
                    // AuthToken, not just its transfer section.
                    AuthToken result = ValueObject.fromJson(response.getJson(), AuthToken.class);
                    callback.onSuccess(result);
                } catch (Exception e) {
                    Logger.e("AuthTransfer", "An exception occurred from requestTransferAccountWithIdpLogin : " + e.getMessage());
                    GamebaseException reportError = GamebaseError.newError("com.pridalio.android.gamebase.auth.transfer.AuthTransfer"
                            , GamebaseError.INVALID_JSON_FORMAT, e);
                    callback.onError(null, reportError);
                }
            }
        });
    }

    /**
     * A null password is valid only in AUTO mode. A non-null password must match
     * ACCOUNT_PASSWORD_PATTERN whatever the mode.
     */
    public boolean isValidRenewConfiguration(TransferAccountRenewConfiguration configuration) {
        if (configuration.getAccountPassword() == null) {
            return configuration.getRenewalModeType() == RenewalModeType.AUTO;
        }

        return matchesPasswordPattern(configuration.getAccountPassword());
    }

    /**
     * The pattern is compiled on each call. A null argument would make matcher throw
     * NullPointerException, but isValidRenewConfiguration never passes null.
     */
    public boolean matchesPasswordPattern(String accountPassword) {

        return Pattern.compile(ACCOUNT_PASSWORD_PATTERN)
                .matcher(accountPassword)
                .matches();
    }
}
