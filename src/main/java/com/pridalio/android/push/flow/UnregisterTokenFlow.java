/*
 * Removes this device's push token registration from the server and deletes the locally stored
 * token. execute checks that the app key, service zone, country and language are stored. It then
 * sends an UnregisterRequest with the stored token for this PushService's push type. The local
 * token is deleted only in the success callback, so after a failed call a later unregister sends
 * the same token again. Results reach UnregisterTokenCallback through notifyResult.
 */
package com.pridalio.android.push.flow;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushResultCode;
import com.pridalio.android.push.PushService;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.UnregisterTokenCallback;
import com.pridalio.android.push.api.ApiCallback;
import com.pridalio.android.push.api.ApiClient;
import com.pridalio.android.push.ttia.UnregisterRequest;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.util.UiThreadHelper;

/**
 * {@link Flow Flow} that unregisters the token from Toast.
 */
public final class UnregisterTokenFlow implements Flow {
    @NonNull
    private final Context context;
    @NonNull
    private final PushService pushService;
    @NonNull
    private final UnregisterTokenCallback callback;

    /**
     * @param context {@link Context} instance.
     * @param pushService {@link PushService} instance.
     * @param callback    {@link UnregisterTokenCallback} that handles the result.
     */
    public UnregisterTokenFlow(@NonNull Context context, @NonNull PushService pushService,
                               @NonNull UnregisterTokenCallback callback) {
        this.context = context;
        this.pushService = pushService;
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
        // Country and language are not part of the unregister request, but a missing value for
        // either still stops the flow with NOT_INITIALIZE.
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

        final String pushType = pushService.getPushType();
        final String token = preferences.getToken(context, pushService.getPushType());
        // A missing stored token is treated as already unregistered: the callback gets OK with a
        // null token id and no server call is made, so unregistering twice does not report a
        // failure.
        if (TextUtils.isEmpty(token)) {
            notifyResult(
                    new PushResult(PushResultCode.OK, "Already a token has been unregistered."),
                    null
            );
            return;
        }

        final UnregisterRequest request = new UnregisterRequest(pushType, token);
        final ApiClient apiClient = new ApiClient(context, serviceZone);
        apiClient.send(appKey, request, new ApiCallback<String>() {
            @Override
            public void onSuccess(String tokenId) {
                // Only removeToken is called here; this flow leaves the stored user id, agreement
                // and locale untouched.
                preferences.removeToken(context, pushType);
                notifyResult(PushResult.newSuccess(), tokenId);
            }

            @Override
            public void onFailure(@NonNull ToastPushException exception) {
                // Server failures report API_SERVER_ERROR and leave the stored token in place.
                PushResult errorResult = new PushResult(
                        PushResultCode.API_SERVER_ERROR,
                        exception.getMessage(),
                        exception
                );
                notifyResult(errorResult, null);
            }
        });
    }

    /**
     * Posts the callback call through UiThreadHelper.runOnUiThread; tokenId is the server's reply
     * on success and null otherwise.
     */
    private void notifyResult(@NonNull final PushResult result, @Nullable final String tokenId) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onUnregister(result, tokenId);
            }
        });
    }

    private void logError(@NonNull String type, @Nullable String userId, @Nullable String newToken,
                          @NonNull String message) {
        PushAuditLogger.logError(context, type, pushService.getPushType(),
                userId, newToken, message, null);
    }
}
