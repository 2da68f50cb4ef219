package com.pridalio.android.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.ToastSdk;
import com.pridalio.android.push.flow.QueryTokenInfoFlow;
import com.pridalio.android.push.flow.RegisterTokenFlow;
import com.pridalio.android.push.flow.UnregisterTokenFlow;
import com.pridalio.android.push.flow.UpdateTokenInfoFlow;
import com.pridalio.android.push.internal.PushPreferences;
import com.pridalio.android.push.listener.OnReceiveMessageListener;
import com.pridalio.android.push.listener.PushListener;
import com.pridalio.android.push.listener.PushListenerManager;
import com.pridalio.android.util.UiThreadHelper;

/**
 * A class for push management.
 *
 */
public final class ToastPush {
    /**
     * Static state shared by every caller. initialize and isInitialized hold the class lock, but
     * the other methods read these fields without it, so they are volatile.
     */
    private static volatile boolean initialized = false;
    private static volatile boolean tokenRegistered = false;
    private static volatile PushService service = null;

    private ToastPush() {
        // ignore constructor
    }

    /**
     * Initialize ToastPush with the user's settings.
     *
     * @param pushType      The push type.
     * @param configuration The configuration of the ToastPush project.
     */
    @AnyThread
    public static synchronized void initialize(@NonNull String pushType, @NonNull ToastPushConfiguration configuration) {
        // Cleared first, so if any step below throws, the class still reports not initialized.
        initialized = false;

        PushPreferences preferences = PushPreferences.getPreferences(configuration.getContext());
        preferences.putAppKey(configuration.getAppKey());
        preferences.putServiceZone(configuration.getServiceZone());
        preferences.putCountry(configuration.getCountry());
        preferences.putLanguage(configuration.getLanguage());

        Context context = configuration.getContext();
        Context applicationContext = context.getApplicationContext();
        // Prefers the application context so the service does not hold on to an Activity. Uses the
        // given context when getApplicationContext() returns null.
        service = PushServiceFactory.create(applicationContext != null ? applicationContext : context, pushType);
        // tokenRegistered is not reset here, so a registration made before re-initializing still
        // allows updateTokenInfo.
        initialized = true;
    }

    @Deprecated
    @AnyThread
    public static synchronized void initialize(@NonNull PushProvider pushProvider, @NonNull ToastPushConfiguration configuration) {
        // Kept for older callers; it just delegates with the provider's push type.
        initialize(pushProvider.getPushType(), configuration);
    }

    /**
     * Check if ToastPush has been initialized.
     *
     * @return Initialized state.
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Register push token to the Toast.
     *
     * @param context   The application context.
     * @param agreement The agreement of the push.
     * @param callback  The callback will be called when the token registration is completed.
     */
    @AnyThread
    public static void registerToken(@NonNull final Context context, @NonNull final ToastPushAgreement agreement,
                                     @NonNull final RegisterTokenCallback callback) {
        // Early failures go to the callback on the UI thread with a null token, and no flow is
        // started.
        if (!initialized) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onRegister(PushResult.newNotInitialize(), null);
                }
            });
            return;
        }

        String userId = ToastSdk.getUserId();
        // The user ID comes from ToastSdk. Null or empty fails with USER_ID_NOT_REGISTERED before
        // any request is made.
        if (TextUtils.isEmpty(userId)) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onRegister(PushResult.newUserInvalid(), null);
                }
            });
            return;
        }

        RegisterTokenFlow flow = new RegisterTokenFlow(context, service, userId, agreement,
                new RegisterTokenCallback() {
                    @Override
                    public void onRegister(@NonNull PushResult result, @Nullable String token) {
                        // Records only the latest registration outcome. A failed re-registration
                        // clears the flag and blocks updateTokenInfo.
                        tokenRegistered = result.isSuccess();
                        callback.onRegister(result, token);
                    }
                });
        flow.execute();
    }

    /**
     * Query push token information to the Toast.
     *
     * @param context  The application context.
     * @param callback The callback to call when query request is completed.
     */
    @AnyThread
    public static void queryTokenInfo(@NonNull Context context, @NonNull final QueryTokenInfoCallback callback) {
        if (!initialized) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onQuery(PushResult.newNotInitialize(), null);
                }
            });
            return;
        }

        // Only initialization is checked here; no user ID is required for a query.
        QueryTokenInfoFlow flow = new QueryTokenInfoFlow(context, service, callback);
        flow.execute();
    }

    /**
     * Unregister push token from the Toast.
     *
     * @param context  The application context.
     * @param callback The callback will be called when the token unregistration is completed.
     */
    @AnyThread
    public static void unregisterToken(@NonNull Context context, @NonNull final UnregisterTokenCallback callback) {
        if (!initialized) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onUnregister(PushResult.newNotInitialize(), null);
                }
            });
            return;
        }

        // A successful unregistration clears tokenRegistered, so updateTokenInfo needs a new
        // registerToken.
        UnregisterTokenFlow flow = new UnregisterTokenFlow(context, service,
                new UnregisterTokenCallback() {
                    @Override
                    public void onUnregister(@NonNull PushResult result, @Nullable String tokenId) {
                        if (result.isSuccess()) {
                            tokenRegistered = false;
                        }
                        callback.onUnregister(result, tokenId);
                    }
                });
        flow.execute();
    }

    /**
     * Update push token information to the Toast.
     *
     * @param context  The application context.
     * @param params   The params to be updated.
     * @param callback The callback will be called when the update is completed.
     */
    @AnyThread
    public static void updateTokenInfo(@NonNull Context context, @NonNull final UpdateTokenInfoParams params,
                                       @NonNull final UpdateTokenInfoCallback callback) {
        if (!initialized) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onUpdate(PushResult.newNotInitialize(), null);
                }
            });
            return;
        }

        // Update needs a successful registerToken in this process. The flag lives only in memory,
        // so after a restart it is false until registration succeeds again.
        if (!tokenRegistered) {
            UiThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onUpdate(new PushResult(PushResultCode.TOKEN_NOT_REGISTERED,
                            "Available after register token."), null);
                }
            });
            return;
        }

        UpdateTokenInfoFlow flow = new UpdateTokenInfoFlow(context, service, params, callback);
        flow.execute();
    }

    public static void setOnReceiveMessageListener(@Nullable OnReceiveMessageListener listener) {
        // Null is accepted and passed to the listener manager as is.
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_MESSAGE, listener);
    }
}
