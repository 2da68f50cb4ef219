package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The callback interface for ToastPush.
 *
 *
 * @see ToastPush#registerToken(Context, ToastPushAgreement, RegisterTokenCallback)
 */
public interface RegisterTokenCallback {
    /**
     * Invoked when the action was completed.
     *
     * @param result The result of the action. For more information, please refer to {@link PushResultCode},
     * @param token  The push token of the push provider.
     *               If the value of `result` is a value other than {@link PushResultCode#OK},
     *               this parameter is null.
     */
    void onRegister(@NonNull PushResult result, @Nullable String token);
}
