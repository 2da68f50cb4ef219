package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The callback interface for ToastPush.
 *
 *
 * @see ToastPush#updateTokenInfo(Context, UpdateTokenInfoParams, UpdateTokenInfoCallback)
 */
public interface UpdateTokenInfoCallback {
    /**
     * Invoked when the action was completed.
     *
     * @param result    The result of the action. For more information, please refer to {@link PushResultCode}.
     * @param tokenInfo The updated push token information.
     *                  If the value of `result` is a value other than {@link PushResultCode#OK},
     *                  this parameter is null.
     */
    void onUpdate(@NonNull PushResult result, @Nullable TokenInfo tokenInfo);
}
