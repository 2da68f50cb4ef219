/*
 * Looks up, on the server, the information stored for this device's push token and hands it to a
 * QueryTokenInfoCallback. execute reads the app key, service zone and stored token from
 * PushPreferences. It stops early with NOT_INITIALIZE or TOKEN_NOT_REGISTERED when any of them is
 * missing, and otherwise sends a TokenInfoRequest through ApiClient. Every outcome, whether an
 * early return or an API reply, reaches the callback through notifyResult.
 */
package com.pridalio.android.push.flow;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ServiceZone;
import com.pridalio.android.ToastSdk;
import com.pridalio.android.push.PushResult;
import com.pridalio.android.push.PushResultCode;
import com.pridalio.android.push.PushService;
import com.pridalio.android.push.QueryTokenInfoCallback;
import com.pridalio.android.push.ToastPushException;
import com.pridalio.android.push.TokenInfo;
import com.pridalio.android.push.api.ApiCallback;
import com.pridalio.android.push.api.ApiClient;
import com.pridalio.android.push.api.TokenInfoRequest;
import com.pridalio.android.push.audit.PushAuditLogger;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.util.UiThreadHelper;

/**
 * {@link Flow Flow} that queries the registered token information from Toast.
 */
public final class QueryTokenInfoFlow implements Flow {
    @NonNull
    private final Context context;
    @NonNull
    private final PushService pushService;
    @NonNull
    private final QueryTokenInfoCallback callback;

    /**
     * @param context     {@link Context} instance.
     * @param pushService {@link PushService} instance.
     * @param callback    {@link QueryTokenInfoCallback} that handles the result.
     */
    public QueryTokenInfoFlow(@NonNull Context context, @NonNull PushService pushService,
                              @NonNull QueryTokenInfoCallback callback) {
        this.context = context;
        this.pushService = pushService;
        this.callback = callback;
    }

    @AnyThread
    @Override
    public void execute() {
        // Preferences are read on each execute rather than in the constructor, so a flow built
        // before initialization still sees values saved later.
        PushPreferences preferences = PushPreferences.getPreferences(context);
        final String appKey = preferences.getAppKey();
        final ServiceZone serviceZone = preferences.getServiceZone();
        // Both the key and the zone are needed to build ApiClient and send the request; an empty
        // key counts as missing, just like null.
        if (TextUtils.isEmpty(appKey) || serviceZone == null) {
            notifyResult(
                    new PushResult(
                            PushResultCode.NOT_INITIALIZE,
                            "You must initialize the ToastPush by calling ToastPush.initialize(...)."
                    ), null
            );
            return;
        }

        // The token is looked up per push type, so a token stored under another PushService's type
        // does not count here.
        final String token = preferences.getToken(context, pushService.getPushType());
        if (TextUtils.isEmpty(token)) {
            notifyResult(
                    new PushResult(
                            PushResultCode.TOKEN_NOT_REGISTERED,
                            "Token has never been registered."
                    ), null
            );
            return;
        }

        final TokenInfoRequest request = new TokenInfoRequest(token, pushService.getPushType());
        final ApiClient apiClient = new ApiClient(context, serviceZone);
        // execute does nothing after send; the result comes back only through one of these two
        // methods.
        apiClient.send(appKey, request, new ApiCallback<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo tokenInfo) {
                notifyResult(PushResult.newSuccess(), tokenInfo);
            }

            @Override
            public void onFailure(@NonNull ToastPushException exception) {
                // Any API failure is reported as API_SERVER_ERROR with the exception's message,
                // keeping the exception itself in the result; the token info passed on is null.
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
     * Posts the callback call through UiThreadHelper.runOnUiThread, so early returns and API
     * replies reach the caller by the same route; info is null on every non-success path.
     */
    private void notifyResult(@NonNull final PushResult result, @Nullable final TokenInfo info) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onQuery(result, info);
            }
        });
    }

    private void logError(@NonNull String type, @Nullable String newToken,
                          @NonNull String message) {
        PushAuditLogger.logError(context, type, pushService.getPushType(),
                ToastSdk.getUserId(), newToken, message, null);
    }
}
