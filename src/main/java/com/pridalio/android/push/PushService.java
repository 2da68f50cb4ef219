/*
 * A push provider that reports its type name and delivers the device token through a
 * RequestTokenCallback.
 */
package com.pridalio.android.push;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A push provider that issues the device's token, such as FCM.
 */
public interface PushService {
    @NonNull
    String getPushType();

    void requestToken(@NonNull Context context, @NonNull RequestTokenCallback callback);
}
