/*
 * Single-method interface, so callers can pass a lambda; the result comes first and the token
 * string second.
 */
package com.pridalio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The callback interface for ToastPush: the result, and the token of the push provider (null on failure).
 */
public interface RequestTokenCallback {
    void onReceive(@NonNull PushResult result, @Nullable String token);
}
