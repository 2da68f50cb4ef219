/*
 * ApiClient reports each request through one of these methods: the token or TokenInfo on success,
 * or the error on failure.
 */
package com.pridalio.android.push.api;

import androidx.annotation.NonNull;

import com.pridalio.android.push.ToastPushException;

/**
 * Receives the outcome of one {@link ApiClient} request.
 */
public interface ApiCallback<T> {
    void onSuccess(T result);

    void onFailure(@NonNull ToastPushException exception);
}
