/*
 * Obtains a push token from the PushService provider and registers it on the server, together with
 * the user id, agreement and locale settings. execute first checks that the app key, service zone,
 * country and language are stored. It then reads the device id and the stored token before asking
 * the provider for a token. The provider callback checks the token, builds a RegisterRequest and
 * sends it through ApiClient. Only a server success writes the token, user id and agreement back
 * to PushPreferences, and every outcome reaches RegisterTokenCallback through notifyResult.
 */
package com.pridalio.android.push.flow;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastCore;
import com.pridalio.android.logger.LogLevel;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushResultCode;
import com.pridalio.android.push.PushService;
import com.pridalio.android.push.RegisterTokenCallback;
import com.pridalio.android.push.RequestTokenCallback;
import com.pridalio.android.push.ToastPushAgreement;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.api.ApiCallback;
import com.pridalio.android.push.api.ApiClient;
import com.pridalio.android.push.ttia.RegisterRequest;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.util.TimeZoneUtil;
import com.pridalio.android.util.UiThreadHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * {@link Flow Flow} that requests a token from the {@link PushService} and registers it to Toast.
 */
public final class RegisterTokenFlow implements Flow {
    @NonNull
    private final Context context;
    @NonNull
    private final PushService pushService;
    @NonNull
    private final String userId;
    @NonNull
    private final ToastPushAgreement agreement;
    @NonNull
    private final RegisterTokenCallback callback;

    /**
     * @param context     {@link Context} instance.
     * @param pushService {@link PushService} instance.
     * @param userId      User ID of ToastPush.
     * @param agreement   ToastPush agreement.
     * @param callback    {@link RegisterTokenCallback} that handles the result.
     */
    public RegisterTokenFlow(@NonNull Context context, @NonNull PushService pushService,
                             @NonNull String userId, @NonNull ToastPushAgreement agreement,
                             @NonNull RegisterTokenCallback callback) {
        this.context = context;
        this.pushService = pushService;
        this.userId = userId;
        this.agreement = agreement;
        this.callback = callback;
    }

    @AnyThread
    @Override
    public void execute() {
        final PushPreferences preferences = PushPreferences.getPreferences(context);
        final String appKey = preferences.getAppKey();
        final ServiceZone serviceZone = preferences.getServiceZone();
        final String country = preferences.getCountry();
        final String language = preferences.getLanguage();
        // Country and language are required here as well, since both go into the RegisterRequest;
        // if any of the four values is missing, the flow stops before the provider is asked for a
        // token.
        if (TextUtils.isEmpty(appKey) || serviceZone == null
                || TextUtils.isEmpty(country) || TextUtils.isEmpty(language)) {
            notifyResult(
                    new PushResult(
                            PushResultCode.NOT_INITIALIZE,
                            "You must initialize the ToastPush by calling ToastPush.initialize(...)."
                    ), null
            );
            return;
        }

        // The device id and the stored token are captured before requestToken, so the comparison
        // below uses the token as it was when the flow started.
        final String deviceId = ToastCore.getInstance().getDeviceId(context);
        final String oldToken = preferences.getToken(context, pushService.getPushType());
        pushService.requestToken(context, new RequestTokenCallback() {
            @Override
            public void onReceive(@NonNull final PushResult result,
                                       @Nullable final String token) {
                // A provider failure is passed to the callback unchanged, result code included,
                // along with whatever token the provider returned, which may be null.
                if (result.isFailure()) {
                    logFailure("GET_TOKEN", token, "Failed to get a token with a push provider",
                            result.getMessage());
                    notifyResult(result, token);
                    return;
                }

                // A reported success without a token is turned into PROVIDER_SDK_ERROR, so the
                // request builder never receives an empty token.
                if (TextUtils.isEmpty(token)) {
                    logFailure("GET_TOKEN", token, "Failed to get a token with a push provider",
                            result.getMessage());
                    notifyResult(
                            new PushResult(
                                    PushResultCode.PROVIDER_SDK_ERROR,
                                    "Token is null or empty"
                            ), token
                    );
                    return;
                }

                // The token is saved only once the server accepts it, so after a failed
                // registration the next one still sends the stored token as the old one.
                RegisterRequest.Builder builder = RegisterRequest.builder(token)
                        .setAgreement(agreement)
                        .setCountry(country)
                        .setLanguage(language)
                        .setDeviceId(deviceId)
                        .setPushType(pushService.getPushType())
                        .setTimeZone(TimeZoneUtil.getId())
                        .setUserId(userId);
                // Example: the stored token is A and the provider returns B, so A is sent as the
                // old token and a refresh audit entry is logged. If the stored token is empty or
                // equals B, nothing is added and the request is a plain registration.
                if (!TextUtils.isEmpty(oldToken) && !token.equals(oldToken)) {
                    // Add the old token in the params if it has changed
                    logRefresh("REGISTER", token, oldToken, "Refresh a token");
                    builder.setOldToken(oldToken);
                }

                // Register a token on a Toast server
                ApiClient apiClient = new ApiClient(context, serviceZone);
                // The request carries the time zone that TimeZoneUtil gives at build time, not a
                // stored value.
                apiClient.send(appKey, builder.build(), new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String tokenId) {
                        // The token, user id and agreement are persisted only after the server
                        // accepts the registration. On failure the previously stored ones are left
                        // as they were.
                        preferences.putToken(context, pushService.getPushType(), token);
                        preferences.putUserId(userId);
                        preferences.putAgreement(context, pushService.getPushType(), agreement);
                        // The callback receives the server's token id from onSuccess, not the
                        // provider token.
                        notifyResult(PushResult.newSuccess(), tokenId);
                    }

                    @Override
                    public void onFailure(@NonNull ToastPushException exception) {
                        // Server failures become API_SERVER_ERROR with a null token and, unlike
                        // provider failures, write no audit entry.
                        PushResult errorResult = new PushResult(
                                PushResultCode.API_SERVER_ERROR,
                                exception.getMessage(),
                                exception
                        );
                        notifyResult(errorResult, null);
                    }
                });
            }
        });
    }

    /**
     * Posts the RegisterTokenCallback call through UiThreadHelper.runOnUiThread; the string is the
     * provider token on provider failures, the server token id on success, and null on server
     * failure.
     */
    private void notifyResult(@NonNull final PushResult result, @Nullable final String token) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(result, token);
            }
        });
    }

    /**
     * Writes an audit entry holding both tokens when the provider hands out a token that differs
     * from the stored one.
     */
    private void logRefresh(@NonNull String type, @Nullable String newToken,
                            @NonNull String oldToken, @NonNull String detailMessage) {
        PushAuditLogger.logWithOldToken(context, type, pushService.getPushType(), userId,
                newToken, oldToken, detailMessage);
    }

    /**
     * Wraps the provider's detail message in a map under the key detailMessage and writes an
     * ERROR-level audit entry with this flow's user id.
     */
    private void logFailure(@NonNull String type, @Nullable String newToken,
                            @NonNull String message, @NonNull String detailMessage) {
        Map<String, Object> data = new HashMap<>();
        data.put("detailMessage", detailMessage);
        PushAuditLogger.log(context, LogLevel.ERROR, type, pushService.getPushType(), userId,
                newToken, message, null, data);
    }
}
