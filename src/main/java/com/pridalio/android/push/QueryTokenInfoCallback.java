/*
 * Single-method interface, so callers can pass a lambda; the result comes first and the token
 * information second.
 */
package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The callback interface for ToastPush: the result, and the token information (null on failure).
 */
public interface QueryTokenInfoCallback {
    void onQuery(@NonNull PushResult result, @Nullable TokenInfo tokenInfo);
}
