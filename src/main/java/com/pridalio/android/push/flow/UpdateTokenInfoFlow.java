/*
 * Changes the user id, locale, time zone or agreement registered for the current token by
 * re-sending a registration built from the server's current record. execute first runs a
 * QueryTokenInfoFlow, and its callback merges the caller's UpdateTokenInfoParams over the returned
 * TokenInfo in buildRequest. updateTokenInfo sends that RegisterRequest and saves the merged
 * values to PushPreferences on success. It then queries the token info again, so the callback
 * receives the record the server now holds. Each ending goes to UpdateTokenInfoCallback through
 * notifyResult.
 */
package com.pridalio.android.push.flow;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastCore;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushResultCode;
import com.pridalio.android.push.PushService;
import com.pridalio.android.push.QueryTokenInfoCallback;
import com.pridalio.android.push.ToastPushAgreement;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.TokenInfo;
import com.pridalio.android.push.UpdateTokenInfoCallback;
import com.pridalio.android.push.UpdateTokenInfoParams;
import com.pridalio.android.push.api.ApiCallback;
import com.pridalio.android.push.api.ApiClient;
import com.pridalio.android.push.ttia.RegisterRequest;
import com.pridalio.android.push.api.TokenInfoRequest;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.util.UiThreadHelper;

/**
 * {@link Flow Flow} that queries the registered token information and updates it on Toast.
 */
public final class UpdateTokenInfoFlow implements Flow {
    @NonNull
    private final Context context;
    @NonNull
    private final PushService pushService;
    @NonNull
    private final UpdateTokenInfoParams updateParams;
    @NonNull
    private final UpdateTokenInfoCallback callback;

    /**
     * @param context      {@link Context} instance.
     * @param pushService  {@link PushService} instance.
     * @param updateParams the parameter to use to update token information.
     * @param callback     {@link UpdateTokenInfoCallback} that handles the result.
     */
    public UpdateTokenInfoFlow(@NonNull Context context, @NonNull PushService pushService,
                               @NonNull UpdateTokenInfoParams updateParams,
                               @NonNull UpdateTokenInfoCallback callback) {
        this.context = context;
        this.pushService = pushService;
        this.updateParams = updateParams;
        this.callback = callback;
    }

    @AnyThread
    @Override
    public void execute() {
        queryAndUpdate();
    }

    private void queryAndUpdate() {
        // This callback is invoked from QueryTokenInfoFlow.notifyResult, so the update continues
        // from wherever UiThreadHelper runs that call.
        final QueryTokenInfoFlow queryFlow =
                new QueryTokenInfoFlow(context, pushService, new QueryTokenInfoCallback() {
                    @Override
                    public void onQuery(@NonNull PushResult result, @Nullable TokenInfo tokenInfo) {
                        // Query failures such as NOT_INITIALIZE, TOKEN_NOT_REGISTERED or
                        // API_SERVER_ERROR are forwarded unchanged. A success that carries null
                        // info is also forwarded as is, so the caller can receive a success code
                        // with no info.
                        if (result.isSuccess() && tokenInfo != null) {
                            RegisterRequest request = buildRequest(tokenInfo);
                            updateTokenInfo(tokenInfo, request);
                        } else {
                            notifyResult(result, null);
                        }
                    }
                });
        queryFlow.execute();
    }

    private void updateTokenInfo(final @NonNull TokenInfo info,
                                 final @NonNull RegisterRequest request) {
        // Preferences are read again after the query; the query already required the same key and
        // zone, so this check fails only if they changed in between.
        final PushPreferences preferences = PushPreferences.getPreferences(context);
        final String appKey = preferences.getAppKey();
        final ServiceZone serviceZone = preferences.getServiceZone();
        if (TextUtils.isEmpty(appKey) || serviceZone == null) {
            notifyResult(new PushResult(
                    PushResultCode.NOT_INITIALIZE,
                    "You must initialize the ToastPush by calling ToastPush.initialize(...).")
                    , null);
            return;
        }
        // Register a token on a Toast server
        ApiClient apiClient = new ApiClient(context, serviceZone);
        apiClient.send(appKey, request, new ApiCallback<String>() {
            @Override
            public void onSuccess(String tokenId) {
                // The saved values come from the merged request, so a field left null in the
                // params is written back with the server's value. The token is not stored, because
                // the request reuses the one the server already holds.
                preferences.putUserId(request.getUserId());
                preferences.putCountry(request.getCountry());
                preferences.putLanguage(request.getLanguage());
                preferences.putAgreement(context, info.getPushType(), request.getAgreement());
                // A second query, made with the tokenId returned by the registration, fetches the
                // updated record; the preferences above are already written even if this query
                // fails.
                TokenInfoRequest tokenRequest = new TokenInfoRequest(tokenId, info.getPushType());
                ApiClient apiClient = new ApiClient(context, serviceZone);
                apiClient.send(appKey, tokenRequest, new ApiCallback<TokenInfo>() {
                    @Override
                    public void onSuccess(TokenInfo result) {
                        notifyResult(PushResult.newSuccess(), result);
                    }

                    @Override
                    public void onFailure(@NonNull ToastPushException exception) {
                        final PushResult errorResult = new PushResult(
                                PushResultCode.API_SERVER_ERROR,
                                exception.getMessage(),
                                exception
                        );
                        notifyResult(errorResult, null);
                    }
                });
            }

            @Override
            public void onFailure(@NonNull ToastPushException exception) {
                // A failed registration reports API_SERVER_ERROR and writes nothing to the
                // preferences.
                final PushResult errorResult = new PushResult(
                        PushResultCode.API_SERVER_ERROR,
                        exception.getMessage(),
                        exception
                );
                notifyResult(errorResult, null);
            }
        });
    }

    /**
     * Each field takes the caller's value when it is non-null, otherwise the server's. Example:
     * params hold userId user-2 and nothing else, and TokenInfo has country KR, language ko and
     * time zone Asia/Seoul. The request keeps KR, ko, Asia/Seoul and the server's agreement, with
     * user-2 as the user. No old token is set, and the time zone falls back to the server's value
     * rather than the device's.
     */
    private RegisterRequest buildRequest(@NonNull TokenInfo info) {
        final String userId = updateParams.getUserId() != null
                ? updateParams.getUserId() : info.getUserId();
        final String country = updateParams.getCountry() != null
                ? updateParams.getCountry() : info.getCountry();
        final String language = updateParams.getLanguage() != null
                ? updateParams.getLanguage() : info.getLanguage();
        final String timeZone = updateParams.getTimeZone() != null
                ? updateParams.getTimeZone() : info.getTimeZone();
        final ToastPushAgreement agreement = updateParams.getAgreement() != null
                ? updateParams.getAgreement() : info.getAgreement();

        return RegisterRequest.builder(info.getToken())
                .setDeviceId(ToastCore.getInstance().getDeviceId(context))
                .setPushType(info.getPushType())
                .setUserId(userId)
                .setCountry(country)
                .setLanguage(language)
                .setTimeZone(timeZone)
                .setAgreement(agreement)
                .build();
    }

    /**
     * Posts the UpdateTokenInfoCallback call through UiThreadHelper.runOnUiThread; info is null on
     * every failure path.
     */
    private void notifyResult(@NonNull final PushResult result, @Nullable final TokenInfo info) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onUpdate(result, info);
            }
        });
    }
}
