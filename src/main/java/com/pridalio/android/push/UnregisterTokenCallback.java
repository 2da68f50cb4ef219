/*
 * Single-method interface, so callers can pass a lambda; the result comes first and the token id
 * second.
 */
package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The callback interface for ToastPush: the result, and the unregistered token (null on failure).
 */
public interface UnregisterTokenCallback {
    void onUnregister(@NonNull PushResult result, @Nullable String tokenId);
}
